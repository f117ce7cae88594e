package com.sysara.seeds_exchange.exchanges;

import android.accounts.AccountManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.sysara.ApplicationController;
import com.sysara.R;
import com.sysara.auth.SysaraAccountManager;
import com.sysara.rest.RestNetworkDAO;
import com.sysara.rest.RestNetworkDaoObjectListener;
import com.sysara.rest.clients.ActivityTrackingClient;
import com.sysara.rest.model.ActivityRecord;
import com.sysara.seeds_exchange.SeedImages;
import com.sysara.seeds_exchange.SeedInfoModel;
import com.sysara.seeds_exchange.SeedModel;
import com.sysara.seeds_exchange.SeedsExchangeHomeFragment;
import com.sysara.seeds_exchange.UserModel;
import com.sysara.utils.FeaturesUtils;
import com.sysara.utils.LocaleHelper;
import com.sysara.utils.ScreenUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingleExchangeFragment extends Fragment implements OnSeedSelectListener{

    private static final String LOG_TAG = SingleExchangeFragment.class.getCanonicalName();
    public static final String TAG = LOG_TAG;

    private static final String EXCHANGE_ID = "EXCHANGE_ID";
    private static final String EXCHANGE_STEP = "exchange_step";

    @BindView(R.id.error_container) LinearLayout errorContainer;
    @BindView(R.id.loading_container) LinearLayout loadingContainer;
    @BindView(R.id.profile_container) LinearLayout profileContainer;
    @BindView(R.id.giving_container) LinearLayout givingContainer;
    @BindView(R.id.receiving_container) LinearLayout receivingContainer;
    @BindView(R.id.seed_image_giving) ImageView givingImage;
    @BindView(R.id.seed_image_receive) ImageView receivingImage;
    @BindView(R.id.giving_label) TextView givingLabel;
    @BindView(R.id.receiving_label) TextView receivingLabel;
    @BindView(R.id.exchanging_with_label) TextView exchangingWithLabel;
    @BindView(R.id.profile_image) ImageView profileImage;
    @BindView(R.id.sent_request) LinearLayout sentRequestSection;
    @BindView(R.id.incoming_request) LinearLayout incomingRequestSection;
    @BindView(R.id.exchange_finished) LinearLayout exchangeFinishedSection;
    @BindView(R.id.exchange_canceled) LinearLayout exchangeCanceledSection;
    @BindView(R.id.exchange_declined) LinearLayout exchangeDeclinedSection;
    @BindView(R.id.exchange_declined_text_1) TextView exchangeDeclinedText1;
    @BindView(R.id.exchange_declined_text_2) TextView exchangeDeclinedText2;
    @BindView(R.id.rate_exchange) LinearLayout rateExchangeSection;
    @BindView(R.id.scroll_view_container) ScrollView scrollViewContainer;
    @BindView(R.id.cancel) LinearLayout cancelSection;
    @BindView(R.id.decline_accept) LinearLayout declineAcceptSection;
    @BindView(R.id.cancel_button) Button cancelButton;
    @BindView(R.id.decline_button) Button declineButton;
    @BindView(R.id.accept_button) Button acceptButton;
    @BindView(R.id.finished_button) Button finishedButton;
    @BindView(R.id.close_button) Button closeButton;
    @BindView(R.id.try_again_button) Button tryAgainButton;
    @BindView(R.id.view_button) Button viewButton;
    @BindView(R.id.rating_user) RatingBar ratingUser;
    @BindView(R.id.rating_seed) RatingBar ratingSeed;
    @BindView(R.id.rating_seed_container) LinearLayout ratingSeedContainer;
    @BindView(R.id.checkbox_noexchange) AppCompatCheckBox noexchangeCheckbox;
    @BindView(R.id.last_change) TextView lastChangeLabel;

    private ExchangeDetailsModel exchangeDetailsModel;

    private String exchangeId;

    private static final int STEP_REQUESTED = 1;
    private static final int STEP_ACCEPTED = 2;
    private static final int STEP_DECLINED = 3;

    private static final int STEP_COMPLETED = 4;
    private static final int STEP_CANCELED = 5;
    private static final int STEP_CONFIRMED_DECLINED = 6;
    private static final int STEP_DIDNTHAPPEN = 7;
    private static final int STEP_CONFIRMED_COMPLETED = 8;

    private int exchangeStep = STEP_REQUESTED;

    int mSelectedSeed = -1;
    int mSelectedSeedTemp = 0;
    int amount = 1;
    int offerAmount = 1;
    int offerSeedId = 0;

    ActivityTrackingClient atc;

    public static SingleExchangeFragment newInstance(String exchangeId, int exchangeStep) {

        Bundle arguments = new Bundle();
        arguments.putString(EXCHANGE_ID, exchangeId);
        arguments.putInt(EXCHANGE_STEP, exchangeStep);
        SingleExchangeFragment singleExchangeFragment = new SingleExchangeFragment();
        singleExchangeFragment.setArguments(arguments);

        return singleExchangeFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_single_exchange, container, false);

        ButterKnife.bind(this, view);

        String userCreds = getUserCredentials();
        if (userCreds == null) {

            atc = new ActivityTrackingClient(getString(R.string.api_end_point), FeaturesUtils.getPartnerUserId(getContext()));
        } else {

            // getUserCredentials joins username and password with ":", so this splits them back.
            // Without a stored account, tracking falls back to the partner user id.
            atc = new ActivityTrackingClient(getString(R.string.api_end_point), userCreds.split(":", 2)[0], userCreds.split(":", 2)[1]);
        }

        // Arguments set in newInstance are read here, so the fragment must be created through
        // newInstance. The id and step are also stored in preferences as the selected exchange.
        exchangeId = getArguments().getString(EXCHANGE_ID);
        exchangeStep = getArguments().getInt(EXCHANGE_STEP);

        ApplicationController.getInstance().getTommapoPreferencesManager().setSelectedExchangeId(exchangeId);
        ApplicationController.getInstance().getTommapoPreferencesManager().setSelectedExchangeStep(exchangeStep);
        ScreenUtils.setToolbarTitle(getActivity(), true);

        initView();

        fetchExchangeDataRequest();

        return view;
    }

    private void initView(){

        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                fetchExchangeDataRequest();
            }
        });

        profileContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showProfileDetails();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showCancelDialog();
            }
        });
    }

    public void showProfileDetails(){

        // Only accepted and completed exchanges show the other user's profile. Steps below 4
        // (requested, declined) get a "not accepted yet" message. Steps 5 to 8 get "completed, no
        // user info".
        if (exchangeStep != STEP_ACCEPTED && exchangeStep != STEP_COMPLETED){

            if (exchangeStep < 4) {

                Toast.makeText(getActivity(), getString(R.string.exchange_not_accepted_yet), Toast.LENGTH_LONG).show();
            } else {

                Toast.makeText(getActivity(), getString(R.string.exchange_completed_no_user_info), Toast.LENGTH_LONG).show();
            }
            return;
        }

        // isMine picks the other party: the receiver when the current user sent the request,
        // otherwise the sender.
        UserModel userModel = exchangeDetailsModel.isMine() ? exchangeDetailsModel.getUserModelReceiver() : exchangeDetailsModel.getUserModel();

        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.frag_container, ProfileDetailFragment.newInstance(userModel), ProfileDetailFragment.TAG).commitAllowingStateLoss();
    }

    public void setSeedImage(ImageView seedImageView, SeedModel seedModel){

        if (seedModel.getImages() != null){

            // Image priority is seed image, then plant image, then edible part image. Empty
            // strings are skipped. With none available, the view keeps whatever it already shows.
            if (seedModel.getImages().getSeedImage() != null && !seedModel.getImages().getSeedImage().equals("")) {

                LocaleHelper.loadSeedImageBrowse(seedModel.getImages().getSeedImage(), seedImageView, getActivity());

            } else if (seedModel.getImages().getPlantImage() != null && !seedModel.getImages().getPlantImage().equals("")){

                LocaleHelper.loadSeedImageBrowse(seedModel.getImages().getPlantImage(), seedImageView, getActivity());

            } else if (seedModel.getImages().getEdiblePartImage() != null && !seedModel.getImages().getEdiblePartImage().equals("")){

                LocaleHelper.loadSeedImageBrowse(seedModel.getImages().getEdiblePartImage(), seedImageView, getActivity());
            }
        }

    }

    public void setReceiving(SeedModel seedModel, SeedInfoModel seedInfoModel, boolean isGift, boolean isMine){

        if (seedModel != null) {

            receivingLabel.setText(seedModel.getCommonName());
            setSeedImage(receivingImage, seedModel);

        } else {

            // When the sender has no seed to receive yet, the receiving view keeps its layout
            // defaults.
            if (isMine){

                return;
            }

            if (isGift){

                receivingLabel.setText(getString(R.string.gift_description));
                receivingImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.gratitude));
            } else {

                receivingLabel.setText(getString(R.string.tap_to_see, seedInfoModel.getFirstName()));
            }
        }
    }

    public void setGiving(SeedModel seedModel, SeedInfoModel seedInfoModel, boolean isGift, boolean isMine){

        if (seedModel != null){

            givingLabel.setText(seedModel.getCommonName());
            setSeedImage(givingImage, seedModel);

        } else if (isMine) {
            if (isGift) {

                givingLabel.setText(getString(R.string.gift_description));
                givingImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.gratitude));
            } else {

                givingLabel.setText(getString(R.string.will_select, seedInfoModel.getFirstName()));
            }
        }
    }

    public void setExchangingWith(SeedInfoModel seedInfoModel){

        exchangingWithLabel.setText(seedInfoModel.getFullName() + ", " + seedInfoModel.getCity());

        // The literal string "null" is treated as no image, the same as a Java null, and the
        // placeholder-loading call is skipped.
        if (seedInfoModel.getImage() == null || "null".equals(seedInfoModel.getImage())){

            return;
        }

        LocaleHelper.loadProfileImage(seedInfoModel.getImage(), profileImage, getActivity(), R.drawable.profile_image_placeholder);
    }

    public void initExchangeData(){

        handleStepsStatus();

        boolean isGift = exchangeDetailsModel.isGift();

        SeedModel receiveSeedModel = exchangeDetailsModel.getSeedModel();
        SeedModel giveSeedModel = exchangeDetailsModel.getSeedModelOffer();
        SeedInfoModel senderSeedInfoModel = exchangeDetailsModel.getUserModel().getSeedInfoModel();
        SeedInfoModel receiverSeedInfoModel = exchangeDetailsModel.getUserModelReceiver().getSeedInfoModel();

        // The roles swap depending on who sent the request. For the sender, "receiving" is the
        // requested seed and "giving" is the offered seed. For the receiver it is the reverse.
        if (exchangeDetailsModel.isMine()) {

            setReceiving(receiveSeedModel, senderSeedInfoModel, isGift, true);
            setGiving(giveSeedModel, receiverSeedInfoModel, isGift, true);

        } else {

            setReceiving(giveSeedModel, senderSeedInfoModel, isGift, false);
            setGiving(receiveSeedModel, receiverSeedInfoModel, isGift, false);
        }

        if (exchangeDetailsModel.isMine()){

            setExchangingWith(receiverSeedInfoModel);
        } else {

            setExchangingWith(senderSeedInfoModel);
        }

        receivingContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the receiver of a still-requested exchange can open the requester's seeds
                // to choose a seed in return. This is blocked when the requested seed is marked
                // willGift and the exchange is a gift, since nothing is owed back.
                if (exchangeStep == STEP_REQUESTED && !exchangeDetailsModel.isMine()) {

                    if (exchangeDetailsModel.getSeedModel().getWillGift() && exchangeDetailsModel.isGift()){

                        return;
                    } else {

                        browseUserOffer();
                    }
                }
            }
        });
    }

    @Override
    public void onSeedSelected(SeedModel seed, int selected){

        // The seed id must be numeric; a non-numeric id makes parseInt throw
        // NumberFormatException.
        offerSeedId = Integer.parseInt(seed.getSeedId());
        mSelectedSeedTemp = selected;
    }

    public void fetchExchangeDataRequest(){

        // The loading state is shown before the request, and each callback swaps it for either
        // content or the error container.
        loadingContainer.setVisibility(View.VISIBLE);
        errorContainer.setVisibility(View.GONE);
        scrollViewContainer.setVisibility(View.GONE);
        RestNetworkDAO restNetworkDAO = new RestNetworkDAO(new RestNetworkDaoObjectListener() {
            @Override
            public void onNetworkDAOSuccess(JSONObject response) {

                try {

                    if (response.isNull("exchange")){

                        return;
                    }

                    exchangeDetailsModel = new ExchangeDetailsModel();

                    JSONObject exchangeJson = response.getJSONObject("exchange");

                    exchangeDetailsModel.populateFromJSON(exchangeJson);

                    if (!response.isNull("seeds")) {

                        JSONArray jsonArray = response.getJSONArray("seeds");
                        List<SeedModel> seeds = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject seedJson = jsonArray.getJSONObject(i);
                            SeedModel seedObject = new SeedModel();

                            if (seedJson.has("id")) {

                                seedObject.setSeedId(seedJson.getString("id"));
                            }

                            if (exchangeDetailsModel.getOfferSeedId() != null && !exchangeDetailsModel.equals("null")
                                    && exchangeDetailsModel.getOfferSeedId().equals(seedObject.getSeedId())) {

                                // mSelectedSeed becomes the index in the seeds list of the seed
                                // already offered, and stays -1 when none matches.
                                mSelectedSeed = i;
                            }

                            if (seedJson.has("commonName")) {

                                // A commonName that is not a string, such as JSON null, is stored
                                // as an empty string rather than its text form.
                                if (seedJson.get("commonName") instanceof String) {

                                    seedObject.setCommonName(seedJson.getString("commonName"));
                                } else {

                                    seedObject.setCommonName("");
                                }
                            }

                            if (seedJson.has("latinName")) {

                                if (seedJson.get("latinName") instanceof String) {

                                    seedObject.setLatinName(seedJson.getString("latinName"));
                                } else {

                                    seedObject.setLatinName("");
                                }
                            }

                            if (seedJson.has("varietyName")) {

                                if (seedJson.get("varietyName") instanceof String) {

                                    seedObject.setVarietyName(seedJson.getString("varietyName"));
                                } else {

                                    seedObject.setVarietyName("");
                                }
                            }

                            // Missing or null image keys leave those SeedImages fields unset, and
                            // setSeedImage then skips them.
                            if(!seedJson.isNull("images")) {

                                JSONObject seedImages = seedJson.getJSONObject("images");
                                SeedImages seedImagesObject = new SeedImages();

                                if (!seedImages.isNull("seed_img")) {

                                    seedImagesObject.setSeedImage(seedImages.getString("seed_img"));
                                }

                                if (!seedImages.isNull("plant_img")) {

                                    seedImagesObject.setPlantImage(seedImages.getString("plant_img"));
                                }

                                if (!seedImages.isNull("edible_part_img")) {

                                    seedImagesObject.setEdiblePartImage(seedImages.getString("edible_part_img"));
                                }

                                seedObject.setImages(seedImagesObject);
                            }

                            seeds.add(seedObject);
                        }

                        exchangeDetailsModel.setMySeeds(seeds);
                    }

                    loadingContainer.setVisibility(View.GONE);
                    errorContainer.setVisibility(View.GONE);
                    scrollViewContainer.setVisibility(View.VISIBLE);

                    initExchangeData();

                } catch (Exception e) {

                    e.printStackTrace();
                    loadingContainer.setVisibility(View.GONE);
                    errorContainer.setVisibility(View.VISIBLE);
                    scrollViewContainer.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNetworkDAOError(VolleyError error) throws JSONException {

                loadingContainer.setVisibility(View.GONE);
                errorContainer.setVisibility(View.VISIBLE);
                scrollViewContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAuthFail() {

            }
        });
        try {

            // The exchange is fetched by id from the exchanges request path, with "/" between path
            // and id.
            restNetworkDAO.getJsonObject(getActivity(), getString(R.string.api_end_point) + getString(R.string.api_exchanges_request) + "/" + exchangeId);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public void handleStepsStatus(){

        // Every section is hidden before the switch so that a re-run after accept or complete
        // leaves only the current step's sections visible.
        sentRequestSection.setVisibility(View.GONE);
        incomingRequestSection.setVisibility(View.GONE);
        exchangeFinishedSection.setVisibility(View.GONE);
        rateExchangeSection.setVisibility(View.GONE);
        exchangeCanceledSection.setVisibility(View.GONE);
        exchangeDeclinedSection.setVisibility(View.GONE);
        cancelSection.setVisibility(View.GONE);
        declineAcceptSection.setVisibility(View.GONE);

        switch (exchangeStep){

            case STEP_REQUESTED:

                if (exchangeDetailsModel.isMine()) {

                    //requested by me
                    ScreenUtils.setToolbarTitle(getActivity(), true, getString(R.string.sent_request));
                    sentRequestSection.setVisibility(View.VISIBLE);
                    cancelSection.setVisibility(View.VISIBLE);

                } else {

                    //requested from someone else;
                    ScreenUtils.setToolbarTitle(getActivity(), true, getString(R.string.incoming_request));
                    declineButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            showDeclineDialog();
                        }
                    });

                    //if there is no offered seed and it isn't a gift
                    if (exchangeDetailsModel.getSeedModelOffer() == null && !exchangeDetailsModel.isGift()){

                        acceptButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.alert_text_grey_color));

                    } else {

                        acceptButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.sysara_alternative_color));

                        acceptButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                acceptRequest();
                            }
                        });
                    }

                    incomingRequestSection.setVisibility(View.VISIBLE);
                    declineAcceptSection.setVisibility(View.VISIBLE);
                }

                break;

            case STEP_ACCEPTED:

                ScreenUtils.setToolbarTitle(getActivity(), true, getString(R.string.accepted_requests));
                exchangeFinishedSection.setVisibility(View.VISIBLE);

                finishedButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        confirmRequestCompleted();
                    }
                });

                break;

            case STEP_CANCELED:

                ScreenUtils.setToolbarTitle(getActivity(), true, getString(R.string.exchange_canceled));
                exchangeCanceledSection.setVisibility(View.VISIBLE);

                break;

            case STEP_COMPLETED:
            case STEP_DIDNTHAPPEN:
            case STEP_CONFIRMED_COMPLETED:

                ScreenUtils.setToolbarTitle(getActivity(), true, getString(R.string.exchange_completed));

                rateExchangeSection.setVisibility(View.VISIBLE);

                if (exchangeDetailsModel.getRatingsModel() != null) {

                    // The "didn't happen" checkbox can only be changed while the step is 4 or 7.
                    // At step 8 it is disabled, and for 7 it starts checked with the seed rating
                    // hidden.
                    if (exchangeStep == STEP_COMPLETED || exchangeStep == STEP_DIDNTHAPPEN) {

                        if (exchangeStep == STEP_DIDNTHAPPEN){

                            noexchangeCheckbox.setChecked(true);
                            ratingSeedContainer.setVisibility(View.INVISIBLE);
                        }

                        noexchangeCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                                if (b) {

                                    ratingSeedContainer.setVisibility(View.INVISIBLE);
                                } else {

                                    ratingSeedContainer.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    } else {

                        noexchangeCheckbox.setEnabled(false);
                    }

                    // The current user's earlier rating is shown: the sender's rating if they made
                    // the request, otherwise the receiver's.
                    if (exchangeDetailsModel.isMine() && exchangeDetailsModel.getRatingsModel().getSenderRating() != null) {

                        ratingUser.setRating(exchangeDetailsModel.getRatingsModel().getSenderRating().getUserRating());
                        ratingSeed.setRating(exchangeDetailsModel.getRatingsModel().getSenderRating().getSeedRating());

                    } else if (!exchangeDetailsModel.isMine() && exchangeDetailsModel.getRatingsModel().getReceiverRating() != null) {

                        ratingUser.setRating(exchangeDetailsModel.getRatingsModel().getReceiverRating().getUserRating());
                        ratingSeed.setRating(exchangeDetailsModel.getRatingsModel().getReceiverRating().getSeedRating());
                    }
                }

                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        submitRating();
                    }
                });
                break;

            case STEP_CONFIRMED_DECLINED:
            case STEP_DECLINED:

                ScreenUtils.setToolbarTitle(getActivity(), true, getString(R.string.request_declined));
                exchangeDeclinedSection.setVisibility(View.VISIBLE);

                // Only the requester gets the second text and the view button. The declining side
                // sees a single message.
                if (!exchangeDetailsModel.isMine()){

                    exchangeDeclinedText1.setText(getString(R.string.exchange_declined_text0));
                    exchangeDeclinedText2.setVisibility(View.GONE);
                    viewButton.setVisibility(View.GONE);

                } else {

                    viewButton.setVisibility(View.VISIBLE);

                    // At step 3 the requester first confirms the decline, moving it to step 6,
                    // before browsing. At step 6 the button only switches to browsing.
                    if (exchangeStep == STEP_DECLINED) {

                        viewButton.setText(getString(R.string.finish_view_all_offers));
                        viewButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                confirmRequestDeclined();
                            }
                        });

                    } else {

                        viewButton.setText(getString(R.string.view_all_offers));
                        viewButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                browse();
                            }
                        });
                    }
                }

                break;
        }

        // The se_last_change string is the prefix, with ": " and the date appended.
        String lastChangeLbl = getString(R.string.se_last_change) + ": " + getChangeDate();
        lastChangeLabel.setText(lastChangeLbl);
    }

    public String getChangeDate(){

        // The 'Z' is quoted, so it is matched as a literal and the time is read in the default
        // time zone. Output is day, month and year separated by ". ".
        SimpleDateFormat mRawFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        SimpleDateFormat mShortFormat = new SimpleDateFormat("dd. MM. yyyy");

        Date date;

        String changeDate = exchangeDetailsModel.getUpdated_at();

        // When the exchange has never been updated, the creation time is shown instead.
        if (changeDate == null){

            changeDate = exchangeDetailsModel.getCreated_at();
        }

        try {

            date = mRawFormat.parse(changeDate);
        } catch (ParseException e){

            e.printStackTrace();
            // An unparseable timestamp gives an empty date after the label.
            return "";
        }

        return mShortFormat.format(date);
    }

    public void showCancelDialog(){

        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();

        alertDialog.setTitle(getString(R.string.cancel_request));

        View view = getActivity().getLayoutInflater().inflate(R.layout.alert_cancel_request, null);

        Button noButton = view.findViewById(R.id.no_button);
        Button yesButton = view.findViewById(R.id.yes_button);

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertDialog.dismiss();
            }
        });

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                cancelRequest(alertDialog);
            }
        });
        alertDialog.setView(view);
        alertDialog.show();
    }

    public void showDeclineDialog(){

        AlertDialog.Builder declineDialogBuilder = new AlertDialog.Builder(getActivity());
        declineDialogBuilder.setTitle(R.string.decline_exchange);
        declineDialogBuilder.setMessage(R.string.are_you_sure);

        final AlertDialog declineDialog = declineDialogBuilder.create();

        declineDialogBuilder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                declineRequest(declineDialog);
            }
        });

        declineDialogBuilder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                declineDialog.dismiss();
            }
        });

        declineDialogBuilder.show();
    }

    private void trackUserActivity(ActivityRecord.ActivityObjects objectName, ActivityRecord.ActivityTypes actionType, String objectId) {

        ActivityRecord ar = new ActivityRecord(objectName, actionType, objectId);
        // Records a tracking activity through the client built in onCreateView, so this must not
        // run before then.
        atc.postActivity(ar);
    }

    private String getUserCredentials() {

        AccountManager manager = AccountManager.get(getActivity());
        SysaraAccountManager sysaraAccountManager = new SysaraAccountManager(getActivity(), manager);

        String username = sysaraAccountManager.getUsername();

        if (username != null) {

            // Returns null when no account username is stored. The caller treats null as "no
            // logged-in account".
            return username + ":" + sysaraAccountManager.getPassword();
        }

        return null;
    }

    public void confirmRequestDeclined(){

        ScreenUtils.showProgressDialog(getActivity(), getString(R.string.sending_request_generic), false);

        RestNetworkDAO restNetworkDAO = new RestNetworkDAO(new RestNetworkDaoObjectListener() {
            @Override
            public void onNetworkDAOSuccess(JSONObject response) {

                // The user is sent to browsing after both success and error.
                ScreenUtils.hideProgressDialog();
                Toast.makeText(getActivity(), getString(R.string.request_success_generic), Toast.LENGTH_LONG).show();

                //switch to browsing
                browse();
            }

            @Override
            public void onNetworkDAOError(VolleyError error) throws JSONException {

                ScreenUtils.hideProgressDialog();
                Toast.makeText(getActivity(), getString(R.string.unknown_error), Toast.LENGTH_LONG).show();

                //switch to browsing
                browse();
            }

            @Override
            public void onAuthFail() {

            }
        });

        upgradeStep(restNetworkDAO, 6);
    }

    public void declineRequest(final AlertDialog alertDialog){

        ScreenUtils.showProgressDialog(getActivity(), getString(R.string.sending_request_generic), false);

        RestNetworkDAO restNetworkDAO = new RestNetworkDAO(new RestNetworkDaoObjectListener() {
            @Override
            public void onNetworkDAOSuccess(JSONObject response) {

                ScreenUtils.hideProgressDialog();
                // The confirmation dialog is only dismissed on success. On error it stays open so
                // the user can retry.
                alertDialog.dismiss();
                Toast.makeText(getActivity(), getString(R.string.request_declined), Toast.LENGTH_LONG).show();
                //return to previous screen
                goBack(ExchangeSeedsOngoingFragment.TAG);
            }

            @Override
            public void onNetworkDAOError(VolleyError error) throws JSONException {

                ScreenUtils.hideProgressDialog();
                Toast.makeText(getActivity(), getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onAuthFail() {

            }
        });

        upgradeStep(restNetworkDAO, 3);
    }

    public void acceptRequest(){

        ScreenUtils.showProgressDialog(getActivity(), getString(R.string.sending_request_generic), false);

        RestNetworkDAO restNetworkDAO = new RestNetworkDAO(new RestNetworkDaoObjectListener() {
            @Override
            public void onNetworkDAOSuccess(JSONObject response) {

                ScreenUtils.hideProgressDialog();
                Toast.makeText(getActivity(), getString(R.string.request_accepted), Toast.LENGTH_LONG).show();
                // After acceptance the step is set locally and the sections are redrawn without
                // refetching. The ongoing list is refreshed as well.
                exchangeStep = STEP_ACCEPTED;
                handleStepsStatus();
                refreshItems(ExchangeSeedsOngoingFragment.TAG);
            }

            @Override
            public void onNetworkDAOError(VolleyError error) throws JSONException {

                ScreenUtils.hideProgressDialog();
                Toast.makeText(getActivity(), getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onAuthFail() {

            }
        });

        upgradeStep(restNetworkDAO, 2);
    }

    public void cancelRequest(final AlertDialog alertDialog){

        ScreenUtils.showProgressDialog(getActivity(), getString(R.string.sending_request_generic), false);

        RestNetworkDAO restNetworkDAO = new RestNetworkDAO(new RestNetworkDaoObjectListener() {
            @Override
            public void onNetworkDAOSuccess(JSONObject response) {

                ScreenUtils.hideProgressDialog();
                alertDialog.dismiss();
                Toast.makeText(getActivity(), getString(R.string.request_canceled), Toast.LENGTH_LONG).show();
                //return to previous screen
                goBack(ExchangeSeedsOngoingFragment.TAG);
            }

            @Override
            public void onNetworkDAOError(VolleyError error) throws JSONException {

                ScreenUtils.hideProgressDialog();
                Toast.makeText(getActivity(), getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onAuthFail() {

            }
        });

        upgradeStep(restNetworkDAO, 5);
    }

    public void submitRating(){

        ScreenUtils.showProgressDialog(getActivity(), getString(R.string.sending_request_generic), false);

        // The rating is posted first, and this same listener then receives the upgrade-step
        // response. firstPass tells the two apart, so the second success only finishes the flow
        // and never posts another step.
        class NestableDaoListener implements RestNetworkDaoObjectListener {

            private RestNetworkDAO restNetworkDAO;
            private boolean firstPass = true;

            public void setDAO(RestNetworkDAO restNetworkDAO) {

                this.restNetworkDAO = restNetworkDAO;
            }

            @Override
            public void onNetworkDAOSuccess(JSONObject response) {

                if (firstPass) {

                    firstPass = false;
                    if (noexchangeCheckbox.isChecked()) {

                        // getStep() is compared as a string, so "7" here matches STEP_DIDNTHAPPEN.
                        // If the exchange already has the target step, the upgrade call is skipped
                        // and the flow finishes after the rating alone.
                        if (exchangeDetailsModel.getStep().equals(String.valueOf(7))) {

                            ScreenUtils.hideProgressDialog();
                            Toast.makeText(getActivity(), getString(R.string.request_success_generic), Toast.LENGTH_LONG).show();
                            goBack(ExchangeSeedsCompletedFragment.TAG);
                        } else {

                            // This reuses the DAO whose listener is this object. Its response
                            // comes back through onNetworkDAOSuccess with firstPass already false.
                            upgradeStep(restNetworkDAO, 7);
                        }

                    } else {

                        if (exchangeDetailsModel.getStep().equals(String.valueOf(8))) {

                            ScreenUtils.hideProgressDialog();
                            Toast.makeText(getActivity(), getString(R.string.request_success_generic), Toast.LENGTH_LONG).show();
                            goBack(ExchangeSeedsCompletedFragment.TAG);
                        } else {

                            upgradeStep(restNetworkDAO, 8);
                        }
                    }
                } else {

                    ScreenUtils.hideProgressDialog();
                    Toast.makeText(getActivity(), getString(R.string.request_success_generic), Toast.LENGTH_LONG).show();
                    //return to previous screen
                    goBack(ExchangeSeedsCompletedFragment.TAG);
                }
            }

            @Override
            public void onNetworkDAOError(VolleyError error) throws JSONException {

                ScreenUtils.hideProgressDialog();
                Toast.makeText(getActivity(), getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onAuthFail() {

            }
        }

        NestableDaoListener nestableDOA = new NestableDaoListener();

        RestNetworkDAO restNetworkDAO = new RestNetworkDAO(nestableDOA);

        nestableDOA.setDAO(restNetworkDAO);

        JSONObject params;

        try {

            params = new JSONObject();
            // When the exchange is marked as not having happened, only the user rating is sent.
            // The seed rating is left out, matching the hidden seed rating row.
            if (!noexchangeCheckbox.isChecked()) {

                params.put("seed", ratingSeed.getRating());
            }

            params.put("user", ratingUser.getRating());

            restNetworkDAO.getJsonObject(getActivity(), getString(R.string.api_end_point) + getString(R.string.api_exchanges_update) + exchangeId + "/rating", params);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public void confirmRequestCompleted(){

        ScreenUtils.showProgressDialog(getActivity(), getString(R.string.sending_request_generic), false);

        RestNetworkDAO restNetworkDAO = new RestNetworkDAO(new RestNetworkDaoObjectListener() {
            @Override
            public void onNetworkDAOSuccess(JSONObject response) {

                ScreenUtils.hideProgressDialog();
                Toast.makeText(getActivity(), getString(R.string.request_success_generic), Toast.LENGTH_LONG).show();

                // A completed exchange switches to the rating section in place, and the ongoing
                // list is refreshed.
                exchangeStep = STEP_COMPLETED;
                handleStepsStatus();
                refreshItems(ExchangeSeedsOngoingFragment.TAG);
            }

            @Override
            public void onNetworkDAOError(VolleyError error) throws JSONException {

                ScreenUtils.hideProgressDialog();
                Toast.makeText(getActivity(), getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onAuthFail() {

            }
        });

        upgradeStep(restNetworkDAO, 4);
    }

    /**
     * stage is one of the STEP_ values, passed as a literal by each caller: 2 accept, 3 decline, 4
     * completed, 5 cancel, 6 confirmed decline, 7 didn't happen, 8 confirmed completed. The update
     * path string is joined straight to the id with no separator added.
     */
    private void upgradeStep(RestNetworkDAO restNetworkDAO, int stage){

        JSONObject params;

        try {

            params = new JSONObject();
            params.put("step", stage);

            restNetworkDAO.getJsonObject(getActivity(), getString(R.string.api_end_point) + getString(R.string.api_exchanges_update) + exchangeId + "/upgrade-step", params);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    private void browse(){

        // Browsing only switches if the home fragment is present; otherwise nothing happens.
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(SeedsExchangeHomeFragment.TAG);
        if (fragment != null){
            ((SeedsExchangeHomeFragment)fragment).setBrowsing();
        }
    }

    private void browseUserOffer(){

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

        String otherUserId = exchangeDetailsModel.getUserModel().getSeedInfoModel().getUserId();
        String other = exchangeDetailsModel.getUserModel().getSeedInfoModel().getFirstName();

        Fragment browseUserSeedsFragment = new BrowseUserSeedsFragment(exchangeId, otherUserId, other);

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // This is added with a back stack entry, so back returns to this exchange.
        fragmentTransaction.add(R.id.frag_container, browseUserSeedsFragment, BrowseUserSeedsFragment.TAG).addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void goBack(String whichFragment){

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

        Fragment exchangeSeedsContainerFragment = fragmentManager.findFragmentByTag(ExchangeSeedsContainerFragment.TAG);
        if (exchangeSeedsContainerFragment == null){

            // When no container fragment exists, a new one replaces this screen. Otherwise the
            // existing one is refreshed on the given tab and shown again.
            fragmentManager.beginTransaction().replace(R.id.frag_container, new ExchangeSeedsContainerFragment()).commitAllowingStateLoss();

        } else {

            ((ExchangeSeedsContainerFragment)exchangeSeedsContainerFragment).refresh(whichFragment, true);
            // commitAllowingStateLoss lets this run from network callbacks even after the activity
            // state has been saved, at the cost of the transaction possibly being lost.
            fragmentManager.beginTransaction().replace(R.id.frag_container, exchangeSeedsContainerFragment, ExchangeSeedsContainerFragment.TAG).commitAllowingStateLoss();
        }
    }

    private void refreshItems(String whichFragment){

        ExchangeSeedsContainerFragment exchangeSeedsContainerFragment = (ExchangeSeedsContainerFragment)getActivity().getSupportFragmentManager().findFragmentByTag(ExchangeSeedsContainerFragment.TAG);
        if (exchangeSeedsContainerFragment != null) {
            // The list is refreshed only if the container fragment exists. It passes false where
            // goBack passes true.
            exchangeSeedsContainerFragment.refresh(whichFragment, false);
        }
    }
}
