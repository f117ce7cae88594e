/*
 * Displays one user's profile from a UserModel passed in the fragment arguments. It fills the text
 * fields, a "seed saver since" label and a picture, and wires the call, SMS and email buttons to
 * whatever apps on the device handle dial, messaging and mail intents. newInstance stores the
 * model under PROFILE_DATA. onCreateView binds the views, then calls initView, which first loads
 * the model through setUserData and then attaches listeners. Last, onCreateView builds the
 * ActivityTrackingClient in atc, so trackUserActivity can only work once onCreateView has
 * finished.
 */
package com.sysara.seeds_exchange.exchanges;

import android.accounts.AccountManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sysara.R;
import com.sysara.auth.SysaraAccountManager;
import com.sysara.rest.clients.ActivityTrackingClient;
import com.sysara.rest.model.ActivityRecord;
import com.sysara.seeds_exchange.UserModel;
import com.sysara.utils.FeaturesUtils;
import com.sysara.utils.LocaleHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ProfileDetailFragment extends Fragment {

    private static final String LOG_TAG = ProfileDetailFragment.class.getName();
    /**
     * Bundle key shared by newInstance and setUserData; the two must agree or setUserData reads
     * null.
     */
    private static final String PROFILE_DATA = "profile_model";
    public static final String TAG = ProfileDetailFragment.class.getName();
    /**
     * Assigned only at the end of onCreateView, from account credentials when an account exists
     * and otherwise from the partner user id; it is null before that.
     */
    ActivityTrackingClient atc;

    @BindView(R.id.profile_image)
    ImageView profileImage;
    @BindView(R.id.edit_name)
    protected EditText editName;
    @BindView(R.id.edit_surname)
    protected EditText editSurname;
    @BindView(R.id.edit_phone_number)
    protected EditText editPhoneNumber;
    @BindView(R.id.edit_city)
    protected EditText editCity;
    @BindView(R.id.edit_country)
    protected EditText editCountry;
    @BindView(R.id.edit_email)
    protected EditText editEmail;
    @BindView(R.id.edit_zip_code)
    protected EditText editZipcode;
    @BindView(R.id.edit_street)
    protected EditText editStreet;
    @BindView(R.id.seed_saver_since)
    TextView seedSaverSinceLabel;
    @BindView(R.id.seed_exchange_call_user)
    Button callUserButton;
    @BindView(R.id.seed_exchange_sms_user)
    Button textUserButton;
    @BindView(R.id.seed_exchange_email_user)
    Button emailUserButton;
    /**
     * This placeholder is always overwritten in setUserData, and becomes null if the argument is
     * absent.
     */
    UserModel profileData= new UserModel();
    /**
     * The 'T' and 'Z' are quoted literals, so the trailing Z is matched as text and not read as a
     * time zone; parsing uses the default zone and locale.
     */
    SimpleDateFormat simpleDateFormatDefault = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    /**
     * Output pattern: two-digit day, two-digit month and four-digit year, separated by dots.
     */
    SimpleDateFormat simpleDateFormatTarget = new SimpleDateFormat("dd.MM.yyyy");

    public static ProfileDetailFragment newInstance(UserModel model) {
        Bundle args = new Bundle();
        args.putSerializable(PROFILE_DATA, model); // pass the serializable object
        ProfileDetailFragment fragment = new ProfileDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views must be bound before initView runs, because setUserData writes straight into
        // the bound fields.
        View view = inflater.inflate(R.layout.fragment_profile_data, container, false);
        ButterKnife.bind(this, view);
        initView();
        String credentials = getUserCredentials();
        if (credentials == null) {
            atc = new ActivityTrackingClient(getActivity().getString(R.string.api_end_point), FeaturesUtils.getPartnerUserId(getContext()));
        } else {
            // The split uses limit 2, so only the first colon separates the parts; for
            // "user:pa:ss" the name is "user" and the password is "pa:ss".
            atc = new ActivityTrackingClient(getActivity().getString(R.string.api_end_point),
                    credentials.split(":", 2)[0],
                    credentials.split(":", 2)[1]);
        }
        return view;
    }

    /**
     * Without profile data, no listener is set and the buttons are left as they are.
     */
    public void initView() {
        setUserData();
        if (profileData != null) {
            // Only an exact empty string counts as no phone; it disables both the call and SMS
            // buttons.
            if (!"".equals(profileData.getSeedInfoModel().getPhone())) {
                callUserButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        callIntent.setData(Uri.parse("tel:" + profileData.getSeedInfoModel().getPhone()));
                        // If no installed app handles the intent, nothing happens, so
                        // startActivity never gets an intent it cannot resolve.
                        if (callIntent.resolveActivity(getContext().getPackageManager()) != null) {
                            startActivity(callIntent);
                        }
                    }
                });

                textUserButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // SENDTO with an smsto: URI opens a messaging app addressed to the number,
                        // without sending anything.
                        Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
                        smsIntent.setData(Uri.parse("smsto:" + profileData.getSeedInfoModel().getPhone()));
                        if (smsIntent.resolveActivity(getContext().getPackageManager()) != null) {
                            startActivity(smsIntent);
                        }
                    }
                });
            } else {
                callUserButton.setEnabled(false);
                textUserButton.setEnabled(false);
            }
            // The email button is wired whenever the model exists, even when the email is empty.
            emailUserButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                    emailIntent.setData(Uri.parse("mailto:" + profileData.getUserEmail()));
                    if (emailIntent.resolveActivity(getContext().getPackageManager()) != null) {
                        startActivity(emailIntent);
                    }
                }
            });
        }

    }

    public void setUserData() {
        // Stores the argument in the field so the click listeners later read the same model.
        profileData = (UserModel) getArguments().getSerializable(PROFILE_DATA);
        if (profileData!= null) {
            editName.setText(profileData.getSeedInfoModel().getFirstName());
            editSurname.setText(profileData.getSeedInfoModel().getLastName());
            editPhoneNumber.setText(profileData.getSeedInfoModel().getPhone());
            editCity.setText(profileData.getSeedInfoModel().getCity());
            editCountry.setText(profileData.getSeedInfoModel().getCountry());
            editEmail.setText(profileData.getUserEmail());
            editZipcode.setText(profileData.getSeedInfoModel().getZip());
            editStreet.setText(profileData.getSeedInfoModel().getStreet());
            // If the timestamp cannot be parsed, the label ends in the prefix and a space, with no
            // date after it.
            seedSaverSinceLabel.setText(getString(R.string.seed_saver_since) + " " + getParsedDate(profileData.getSeedInfoModel().getCreatedAt()));
            loadProfilePicture();
        }
    }

    /**
     * Converts the server timestamp to the display pattern. Any exception, including from null or
     * malformed input, is printed and yields "".
     */
    public String getParsedDate(String stringDate){
        try {
            Date date = simpleDateFormatDefault.parse(stringDate);
            return simpleDateFormatTarget.format(date);
        } catch (Exception e){
            e.printStackTrace();
            return "";
        }
    }

    public void loadProfilePicture() {
        // Shows the placeholder drawable through LocaleHelper when no image is available.
        LocaleHelper.loadProfileImage(profileData.getSeedInfoModel().getImage(), profileImage, getActivity(), R.drawable.user_placeholder);
    }

    private void trackUserActivity(ActivityRecord.ActivityObjects object, ActivityRecord.ActivityTypes type, String objectId) {
        ActivityRecord ar = new ActivityRecord(object, type, objectId);
        atc.postActivity(ar);
    }

    /**
     * Returns "username:password" for the stored account, or null when no username exists, which
     * onCreateView uses to choose the partner-id client.
     */
    private String getUserCredentials() {
        AccountManager accountManager = AccountManager.get(getActivity());
        SysaraAccountManager sysaraAccountManager = new SysaraAccountManager(getActivity(), accountManager);
        String username = sysaraAccountManager.getUsername();
        if (username != null) {
            return username + ":" + sysaraAccountManager.getPassword();
        } else {
            return null;
        }
    }
}
