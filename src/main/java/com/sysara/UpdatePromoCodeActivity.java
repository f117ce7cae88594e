/*
 * Lets a user enter a promo code and checks it at "/user/promo-info". A code with an offer leads
 * to SubscribeActivity with the offer id and the code; any other outcome shows a toast naming the
 * problem. When opened with a "code" extra, the screen fills in the code and submits it at once,
 * and first reports a nonzero "id" extra to "/user/lead-notification". Each request goes through a
 * RestNetworkDAO whose listener receives the JSON reply, a Volley error or an auth failure. No
 * request is made when ScreenUtils reports no connection.
 */
package com.sysara;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.sysara.rest.RestNetworkDAO;
import com.sysara.rest.RestNetworkDaoObjectListener;
import com.sysara.utils.LocaleHelper;
import com.sysara.utils.ScreenUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class implements activity with promo code input.
 * Results of user input depend on promo code.
 */

public class UpdatePromoCodeActivity extends AppCompatActivity {
    private final static String LOG_TAG = "UpdatePromoCodeActivity";
    @BindView(R.id.enterBtn)
    protected Button enterBtn;

    @BindView(R.id.promoCodeEditText)
    protected EditText promoCodeEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_promo_code);

        // Binds enterBtn and promoCodeEditText, which the click listener and submitCode read.
        ButterKnife.bind(this);

        //adding toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(R.string.app_title);
            setSupportActionBar(toolbar);
        }
        // Shows the up arrow, whose android.R.id.home tap onOptionsItemSelected handles.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        enterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitCode();
            }
        });


        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The default "" means a missing or empty code skips the automatic submit path.
            String code = extras.getString("code", "");
            if (!code.equals("")) {
                long notificationId = extras.getLong("id", 0);
                // 0 is the value returned when "id" is absent, so no confirmation is sent then.
                if (notificationId != 0) {
                    confirmNotificationOpen(notificationId);
                }

                // setText has to come before submitCode, because submitCode reads the code from
                // this field.
                promoCodeEditText.setText(code);
                submitCode();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes back and finishes the activity. The method returns true for every item, not
        // just home.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
            finish();
        }
        return true;
    }

    /**
     * Reports the opened notification to the server. The reply and any error are ignored and only
     * an auth failure is logged. Nothing is sent while offline.
     */
    private void confirmNotificationOpen(long notificationId) {
        if (ScreenUtils.isInternetConnected(this)) {
            RestNetworkDAO nl = new RestNetworkDAO(new RestNetworkDaoObjectListener() {
                @Override
                public void onNetworkDAOSuccess(JSONObject jsonObject) throws JSONException {

                }

                @Override
                public void onNetworkDAOError(VolleyError volleyError) {

                }

                @Override
                public void onAuthFail() {
                    Log.e(LOG_TAG, "onAuthFail");
                }
            });
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", notificationId);
                // Any exception while building or sending the request is printed and swallowed.
                nl.getJsonObject(getApplicationContext(), getString(R.string.api_end_point) + "/user/lead-notification", jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the field's current text. On a device with no connection, a long unknown_error toast
     * is shown instead.
     */
    private void submitCode() {
        if (ScreenUtils.isInternetConnected(this)) {
            RestNetworkDAO nl = new RestNetworkDAO(new RestNetworkDaoObjectListener() {
                @Override
                public void onNetworkDAOSuccess(JSONObject jsonObject) throws JSONException {
                    // JSONObject.isNull is true both for a missing key and for a JSON null, so
                    // either case counts as a wrong code.
                    String offerId = jsonObject.isNull("offerId") ? null : jsonObject.getString("offerId");
                    if (offerId == null) {
                        Toast.makeText(getApplicationContext(), getString(R.string.wrong_promo_code), Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(UpdatePromoCodeActivity.this, SubscribeActivity.class);
                        intent.putExtra("offerId", offerId);
                        // The code is read from the field when the reply arrives, not when the
                        // request was sent.
                        intent.putExtra("discountCode", promoCodeEditText.getText().toString());
                        startActivity(intent);
                        // finish removes this screen, so going back from SubscribeActivity does
                        // not return here.
                        finish();
                    }
                }

                @Override
                public void onNetworkDAOError(VolleyError error) {

                    // Stays "" when there is no response body, for example when networkResponse is
                    // null. The caught exception then leads to the default unknown_error toast.
                    String response = "";
                    try {
                        response = new String(error.networkResponse.data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The server's plain-text body picks the message: "Code not valid" gives
                    // wrong_promo_code, "already activated" or "reached its limit" give
                    // promo_code_used, and "Code expired" gives promo_code_expired. The match is
                    // exact and case-sensitive, and any other text gives unknown_error.
                    switch (response) {
                        case "Code not valid":
                            Toast.makeText(getApplicationContext(), getString(R.string.wrong_promo_code), Toast.LENGTH_SHORT).show();
                            break;
                        case "Promo code already activated":
                        case "Promo code reached its limit":
                            Toast.makeText(getApplicationContext(), getString(R.string.promo_code_used), Toast.LENGTH_SHORT).show();
                            break;
                        case "Code expired":
                            Toast.makeText(getApplicationContext(), getString(R.string.promo_code_expired), Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            Toast.makeText(getApplicationContext(), getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onAuthFail() {
                    Log.e(LOG_TAG, "onAuthFail");
                }
            });
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", promoCodeEditText.getText().toString());
                nl.getJsonObject(getApplicationContext(), getString(R.string.api_end_point) + "/user/promo-info", jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Sends the field's code to "/user/activate-promo-code". A reply with success set to true
     * shows ok_promo_code; success false leaves the screen unchanged.
     */
    private void setPromoCode() {
        if (ScreenUtils.isInternetConnected(this)) {
            RestNetworkDAO nl = new RestNetworkDAO(new RestNetworkDaoObjectListener() {
                @Override
                public void onNetworkDAOSuccess(JSONObject jsonObject) throws JSONException {
                    boolean res = jsonObject.getBoolean("success");
                    if (res) {
                        Toast.makeText(getApplicationContext(), getString(R.string.ok_promo_code), Toast.LENGTH_SHORT).show();

                        // After the success toast, opens MainActivity and closes this screen.
                        Intent intent = new Intent(getApplication(), MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }

                @Override
                public void onNetworkDAOError(VolleyError error) {

                    String response = "";
                    try {
                        response = new String(error.networkResponse.data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    // Maps error bodies to toasts exactly as submitCode does.
                    switch (response) {
                        case "Code not valid":
                            Toast.makeText(getApplicationContext(), getString(R.string.wrong_promo_code), Toast.LENGTH_SHORT).show();
                            break;
                        case "Promo code already activated":
                        case "Promo code reached its limit":
                            Toast.makeText(getApplicationContext(), getString(R.string.promo_code_used), Toast.LENGTH_SHORT).show();
                            break;
                        case "Code expired":
                            Toast.makeText(getApplicationContext(), getString(R.string.promo_code_expired), Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            Toast.makeText(getApplicationContext(), getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onAuthFail() {
                    Log.e(LOG_TAG, "onAuthFail");
                }
            });
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", promoCodeEditText.getText().toString());
                nl.getJsonObject(getApplicationContext(), getString(R.string.api_end_point) + "/user/activate-promo-code", jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The activity's resources and strings come from the context that LocaleHelper.onAttach
        // returns in place of newBase.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
