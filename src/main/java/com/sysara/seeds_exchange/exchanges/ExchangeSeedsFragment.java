/*
 * Base fragment with the shared parsing helpers for the exchange tabs. fetchSection reads one
 * array from a response, getExchangeDetails turns one item into a model and marks whether it
 * belongs to the signed-in user, and formatLabelText renders a section label with a count.
 * getExchangeDetails needs the account manager that onViewCreated sets up.
 */
package com.sysara.seeds_exchange.exchanges;

import android.accounts.AccountManager;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.sysara.auth.SysaraAccountManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeSeedsFragment extends Fragment{

    /**
     * Set only in onViewCreated; getExchangeDetails dereferences it, so it must not be called
     * before the view is created.
     */
    private SysaraAccountManager mSysaraAccountManager;

    /**
     * Returns an empty array when the key is absent or JSON null, or when the value is not an
     * array, so callers can always loop over the result.
     */
    protected JSONArray fetchSection(JSONObject jsonObject, String section){
        JSONArray serviceResponses = new JSONArray();
        try {
            if (!jsonObject.isNull(section))
                serviceResponses = jsonObject.getJSONArray(section);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            // any other failure yields an empty section
        }
        return serviceResponses;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AccountManager mAccountManager = AccountManager.get(getActivity());
        mSysaraAccountManager = new SysaraAccountManager(getActivity(), mAccountManager);
    }

    protected ExchangeDetailsModel getExchangeDetails(JSONObject response) {
        ExchangeDetailsModel exchangeDetails = new ExchangeDetailsModel();
        exchangeDetails.populateFromJSON(response);
        if (mSysaraAccountManager.getUsername() != null && exchangeDetails.getUserModel().getUserEmail().toLowerCase().equals(mSysaraAccountManager.getUsername().toLowerCase())) {
            exchangeDetails.setMine(true);
        }
        return exchangeDetails;
    }

    Spanned formatLabelText(CharSequence charSequence, int size){
        String string =  charSequence.toString();

        // Cuts any earlier " (n)" suffix so repeated loads replace the count instead of stacking
        // it: "Canceled (2)" becomes "Canceled", then the result is a bold "Canceled" followed by
        // " (7)".
        if(string.contains(" (")){
            string = string.substring(0, string.indexOf(" ("));
        }
        return Html.fromHtml("<b>" +string+"</b>"+" ("+size+")");
    }

}
