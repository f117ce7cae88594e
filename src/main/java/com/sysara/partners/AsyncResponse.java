/*
 * Single-method callback through which a finished piece of work hands over one PromotivityJson.
 */
package com.sysara.partners;

import com.sysara.rest.model.PromotivityJson;

public interface AsyncResponse {
    void processFinish(PromotivityJson promotivity);
}
