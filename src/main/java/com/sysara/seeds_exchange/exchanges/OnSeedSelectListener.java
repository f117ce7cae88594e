/*
 * Callback through which MySeedsSelectAdapter reports the tapped seed and its position.
 */
package com.sysara.seeds_exchange.exchanges;

import com.sysara.seeds_exchange.SeedModel;

public interface OnSeedSelectListener {

    public void onSeedSelected(SeedModel seedModel, int selectedPos);
}
