/*
 * Shows one seed listed by another user and lets the current user ask for it as an exchange or as
 * a gift, or go back to browsing. initView starts a background fetch of the my-seeds list, whose
 * reply sets haveOwnSeeds when any listed seed is available; the exchange button reads that flag
 * later to pick between the confirm dialog and the no-seeds dialog. Each request button checks
 * registration, availability, ownership and exchanging state again at click time, then a confirm
 * dialog calls requestSeedExchangeRequest with the gift flag. The server reply either opens the
 * new exchange over this screen or, on status 402, leads the user to add an offer.
 */
package com.sysara.seeds_exchange.browse_diversity;

import android.accounts.AccountManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;

import com.android.volley.VolleyError;
import com.sysara.ApplicationController;
import com.sysara.R;
import com.sysara.auth.PreLoginActivity;
import com.sysara.auth.SysaraAccountManager;
import com.sysara.rest.RestNetworkDAO;
import com.sysara.rest.RestNetworkDaoObjectListener;
import com.sysara.seeds_exchange.RegistrationFragment;
import com.sysara.seeds_exchange.SeedModel;
import com.sysara.seeds_exchange.SeedsExchangeHomeFragment;
import com.sysara.seeds_exchange.exchanges.SingleExchangeFragment;
import com.sysara.seeds_exchange.my_profile.AddOfferFragment;
import com.sysara.utils.ScreenUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingleSeedFragment extends SeedFragment {

    /**
     * The fully qualified class name, so it does not clash with other fragment tags in the same
     * manager.
     */
    public static final String TAG = SingleSeedFragment.class.getName();
    protected static final String LOG_TAG = TAG;

    @BindView(R.id.cancel_button)TextView cancelButton;
    @BindView(R.id.save_button)Button requestExchangeButton;
    @BindView(R.id.request_gift_button)TextView requestGiftButton;

    /**
     * Creates the fragment with the seed stored in its arguments rather than in a constructor, so
     * the framework can rebuild it after recreation.
     */
    public static SingleSeedFragment newInstance(SeedModel seedModel) {

        SingleSeedFragment singleSeedFrag = new SingleSeedFragment();

        Bundle bundle = new Bundle();
        // The key "seed_model" must match the key used when the arguments are read back.
        bundle.putSerializable("seed_model", seedModel);
        singleSeedFrag.setArguments(bundle);

        return singleSeedFrag;
    }

    @Override
    public void initView() {
        // The base setup must run first, because the checks below read seedModelEdit and the bound
        // buttons.
        super.initView();

        // The call returns before the reply arrives, so haveOwnSeeds stays at its current value
        // until the success callback runs.
        getOwnSeedsInfo();

        accountManager = AccountManager.get(getActivity());
        sysaraAccountManager = new SysaraAccountManager(getActivity(), accountManager);

        // Buttons are only greyed here and stay clickable; the listeners below repeat the checks
        // and show a toast or dialog instead. Greying happens if the seed is unavailable, is
        // listed under the current account's email (compared ignoring case), is already being
        // exchanged, or the user has not registered.
        if( !this.seedModelEdit.isAvailable() || this.seedModelEdit.getUserModel().getUserEmail().equalsIgnoreCase(sysaraAccountManager.getUsername()) || this.seedModelEdit.isExchanging() || !ApplicationController.getInstance().getTommapoPreferencesManager().getRegisterSEstate()){
            requestExchangeButton.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.alert_text_grey_color));
            requestGiftButton.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.alert_text_grey_color));
        }

        requestExchangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in this order: registration, then whether the user has an available
                // seed to offer, then the seed's own state. A seed listed by the user themselves
                // therefore gets the no-seeds dialog first if they have nothing available.
                if(ApplicationController.getInstance().getTommapoPreferencesManager().getRegisterSEstate()){
                    if( haveOwnSeeds ) {
                        if (seedModelEdit.isAvailable() && !seedModelEdit.getUserModel().getUserEmail().equalsIgnoreCase(sysaraAccountManager.getUsername()) && !seedModelEdit.isExchanging()) {
                            showAlertDialog();
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.request_exchange_unavailable), Toast.LENGTH_LONG).show();
                        }
                    }
                    else{
                        showNoSeedsAlertDialog();
                    }
                }
                else{
                    openRegisterAlertDialog();
                }
            }
        });

        requestGiftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ApplicationController.getInstance().getTommapoPreferencesManager().getRegisterSEstate()){
                    // A gift does not require the user to have seeds of their own, but the seed
                    // owner must have allowed gifting through getWillGift.
                    if (seedModelEdit.isAvailable() && !seedModelEdit.getUserModel().getUserEmail().equalsIgnoreCase(sysaraAccountManager.getUsername()) && !seedModelEdit.isExchanging() && seedModelEdit.getWillGift()) {
                        showGiftAlertDialog();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.request_exchange_unavailable), Toast.LENGTH_LONG).show();
                    }
                }
                else{
                    openRegisterAlertDialog();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //FRAG MANAGER
                FragmentManager fragMan = getActivity().getSupportFragmentManager();
                // Reuses the existing browse container if the manager still holds one under its
                // tag, so its state is kept; a new one is created only when none is found.
                Fragment browseDiFrag = fragMan.findFragmentByTag(BrowseDiversityContainerFragment.TAG);
                if ( browseDiFrag==null ) {
                    browseDiFrag = new BrowseDiversityContainerFragment();
                }

                // commitAllowingStateLoss lets the switch go through even after the activity has
                // saved its state, at the cost of the change being lost if that state is restored.
                fragMan.beginTransaction()
                        .replace(R.id.frag_container, browseDiFrag, BrowseDiversityContainerFragment.TAG)
                        .commitAllowingStateLoss();
            }
        });
    }

    //GET MY SEEDS LIST
    private void getOwnSeedsInfo() {

        RestNetworkDAO restNetworkDAO = new RestNetworkDAO(new RestNetworkDaoObjectListener() {
            @Override
            public void onNetworkDAOSuccess(JSONObject result) {
                try {
                    //STATUS
                    if(result.isNull("status") || !result.getBoolean("status")){
                        return;
                    }

                    if(!result.isNull("seeds")){
                        JSONArray seeds = result.getJSONArray("seeds");

                        JSONObject aSeedModel;
                        // Stops at the first available seed. For example, with seeds
                        // [{isAvailable:false},{isAvailable:true}] the loop sets haveOwnSeeds to
                        // true at i = 1 and returns. A seed without "isAvailable" makes getBoolean
                        // throw, which the catch below swallows, so the scan ends there.
                        for(int i=0; i<seeds.length(); i++) {
                            aSeedModel = seeds.getJSONObject(i);
                            if(aSeedModel.getBoolean("isAvailable")){
                                haveOwnSeeds = true;
                                return;
                            }
                        }
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Errors and auth failures are ignored, so a failed fetch leaves haveOwnSeeds as it
            // was.
            @Override
            public void onNetworkDAOError(VolleyError error) throws JSONException {
            }

            @Override
            public void onAuthFail() {

            }
        });

        try {
            // Only page 1 of the list is requested, so haveOwnSeeds reflects just the seeds
            // returned on that page.
            String targetUrl = getString(R.string.api_end_point)+getString(R.string.api_my_seeds_list)+"?page="+Integer.toString(1);
            restNetworkDAO.getJsonObject(getActivity(), targetUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the request for seedModelEdit with gift true for a gift or false for an exchange,
     * shows a progress dialog and handles the reply. Each callback other than onAuthFail hides the
     * progress dialog first.
     */
    public void requestSeedExchangeRequest(final boolean gift) {
        //PROGRESS DIALOG
        ScreenUtils.showProgressDialog(getActivity(), getString(R.string.requesting_exchange), false);

        RestNetworkDaoObjectListener listener = new RestNetworkDaoObjectListener() {
            @Override
            public void onNetworkDAOSuccess(JSONObject result) {
                //DISMISS PROGRESS DIALOG
                ScreenUtils.hideProgressDialog();

                try {
                    //TOAST LONG
                    Toast.makeText(getActivity(), getString(R.string.request_exchange_success),Toast.LENGTH_LONG).show();

                    // The toast is shown even when the reply has no "id"; only with an id does the
                    // user move on to the new exchange.
                    if(!result.isNull("id")){
                        String exchangeId = result.getString("id");

                        // Uses add rather than replace, so this fragment stays under the exchange
                        // view in the same container.
                        getActivity().getSupportFragmentManager()
                                .beginTransaction()
                                .add(R.id.frag_container,SingleExchangeFragment.newInstance(exchangeId,Integer.parseInt("1")),SingleExchangeFragment.TAG)
                                .commitAllowingStateLoss();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onNetworkDAOError(VolleyError error) throws JSONException {
                //DISMISS PROGRESS DIALOG
                ScreenUtils.hideProgressDialog();
                //ERROR
                if (error.networkResponse != null && error.networkResponse.statusCode == 402){
                    showNoSeedsAlertDialog();
                }
                else{
                    //UNKNOWN ERROR
                    Toast.makeText(getActivity(), getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
                }
            }

            // Auth failures are not handled, so the progress dialog stays up in that case.
            @Override
            public void onAuthFail() {}
        };

        RestNetworkDAO restNetworkDAO = new RestNetworkDAO(listener);
        JSONObject jsonObject = new JSONObject();

        try {
            // The request body is {"seed_id": <id of this seed>, "gift": true|false}.
            jsonObject.put("seed_id", seedModelEdit.getSeedId());
            jsonObject.put("gift", gift);


            // Any exception while building or sending the request is only printed, and the
            // progress dialog shown above is not hidden on that path.
            restNetworkDAO.getJsonObject(getActivity(), getString(R.string.api_end_point) + getString(R.string.api_request_exchange), jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // GIFT ALERT DIALOG
    private void showGiftAlertDialog() {

        // The builder is final so the button listeners can reach it.
        final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.alert_body_custom, null);

        alert.setView(dialogLayout);

        TextView alertContent = dialogLayout.findViewById(R.id.alert_content);

        alert.setTitle(getString(R.string.gift_ethics));
        alertContent.setText(getString(R.string.gift_ethics_message));
        alert.setPositiveButton(getActivity().getString(R.string.confirm_label), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Confirming the gift ethics sends the request with gift set to true.
                requestSeedExchangeRequest(true);
            }
        });

        alert.setNegativeButton(getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                alert.create().dismiss();
            }
        });
        alert.show();
    }

    // OFFER EXCHANGE ALERT DIALOG
    private void showAlertDialog() {

        final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.alert_body_custom, null);

        alert.setView(dialogLayout);

        TextView alertContent = dialogLayout.findViewById(R.id.alert_content);

        alert.setTitle(getString(R.string.exchange_etics));
        alertContent.setText(getString(R.string.exchange_etics_message));
        alert.setPositiveButton(getActivity().getString(R.string.confirm_label), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Confirming the exchange ethics sends the request with gift set to false.
                requestSeedExchangeRequest(false);
            }
        });

        alert.setNegativeButton(getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                alert.create().dismiss();
            }
        });
        alert.show();
    }

    // NO SEEDS AVAILABLE
    private void showNoSeedsAlertDialog() {

        final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.alert_body_custom, null);

        alert.setView(dialogLayout);

        TextView alertContent = dialogLayout.findViewById(R.id.alert_content);

        alert.setTitle(getString(R.string.noseeds_title));
        alertContent.setText(getString(R.string.noseeds_message));
        alert.setPositiveButton(getActivity().getString(R.string.noseeds_insert), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                alert.create().dismiss();

                // Marks the profile tab as selected in the home fragment before showing the
                // add-offer form. The cast assumes the fragment under
                // SeedsExchangeHomeFragment.TAG is of that type; if none is found, homeFragment is
                // null and setMenuActive throws.
                SeedsExchangeHomeFragment homeFragment = (SeedsExchangeHomeFragment) getActivity().getSupportFragmentManager().findFragmentByTag(SeedsExchangeHomeFragment.TAG);
                homeFragment.setMenuActive(R.id.navigation_profile);

                //FRAG MANAGER
                final FragmentManager fragMan = getActivity().getSupportFragmentManager();

                fragMan.beginTransaction()
                        .replace(R.id.frag_container, AddOfferFragment.newInstance(true,null), "ADD_OFFER_FRAG")
                        .commitAllowingStateLoss();
            }
        });

        alert.setNegativeButton(getActivity().getString(R.string.not_now), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                alert.create().dismiss();
            }
        });

        // The dialog is built and shown here, not with alert.show(), because getButton returns
        // null until the dialog has been shown, and the styling below needs the buttons.
        AlertDialog dialog = alert.create();
        dialog.show();

        Button noButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        noButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.sysara_alternative_color));
        // Padding and margin values are in pixels, not dp, so their visible size depends on screen
        // density.
        noButton.setPadding(30, 0, 30, 0);

        Button yesButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        yesButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.sysara_alternative_color));
        yesButton.setTextColor(Color.WHITE);
        yesButton.setPadding(30, 0, 30, 0);

        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Both buttons share one params object, which gives each a 10 px bottom margin.
        param.setMargins(0, 0, 0, 10);
        noButton.setLayoutParams(param);
        yesButton.setLayoutParams(param);
    }

    private void openRegisterAlertDialog() {

        final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

        alert.setTitle(getString(R.string.not_registered));
        alert.setMessage(getString(R.string.registration_is_needed));
        alert.setPositiveButton(R.string.register_button_text, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                AccountManager accountManager = AccountManager.get(getActivity());
                SysaraAccountManager sysaraAccountManager = new SysaraAccountManager(getActivity(), accountManager);

                // With no stored username (null or empty), the user is sent to PreLoginActivity
                // and this activity is closed. Otherwise the user is logged in but unregistered
                // and gets the registration form.
                if(sysaraAccountManager.getUsername()==null || sysaraAccountManager.getUsername().equals("")){
                    startActivity(new Intent(getActivity(), PreLoginActivity.class));
                    getActivity().finish();
                }
                else{
                    // Replaces R.id.container, not R.id.frag_container, which is the container
                    // used for the other screens in this file.
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, new RegistrationFragment())
                            .commitAllowingStateLoss();
                }
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                alert.create().dismiss();
            }
        });

        alert.show();
    }

}
