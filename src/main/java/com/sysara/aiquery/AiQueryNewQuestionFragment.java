/*
 * Runs the ask-a-question screen: the user types a question, submits it to the server, sees the
 * returned question and answer, and can then grade it from one to five or flag it. A successful
 * submit stores the returned id in queryId. After that, each grade tap or checkbox change sends
 * the rating and flag to that id through updateQuery. initView resets the form and shows the
 * remaining allowance, which it reads from the home fragment; the submit success handler also
 * increases that fragment's counters. The views must be bound before initView runs, and the home
 * fragment must already be registered under its tag.
 */
package com.sysara.aiquery;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.sysara.R;
import com.sysara.SubscribeActivity;
import com.sysara.rest.RestNetworkDAO;
import com.sysara.rest.RestNetworkDaoObjectListener;

import org.json.JSONException;
import org.json.JSONObject;

public class AiQueryNewQuestionFragment extends Fragment {
    @BindView(R.id.question)
    protected LinearLayout llQuestion;
    @BindView(R.id.text_question)
    protected TextView questionTextView;
    @BindView(R.id.text_answer)
    protected TextView answerTextView;
    @BindView(R.id.text_grade1)
    protected TextView grade1TextView;
    @BindView(R.id.text_grade2)
    protected TextView grade2TextView;
    @BindView(R.id.text_grade3)
    protected TextView grade3TextView;
    @BindView(R.id.text_grade4)
    protected TextView grade4TextView;
    @BindView(R.id.text_grade5)
    protected TextView grade5TextView;
    @BindView(R.id.checkbox_inappropriate)
    protected CheckBox inappropriateCheckBox;
    @BindView(R.id.btn_new)
    protected Button newButton;
    @BindView(R.id.btn_history)
    protected Button historyButton;
    @BindView(R.id.result)
    protected LinearLayout llResult;
    @BindView(R.id.edit_question)
    protected EditText questionEditText;
    @BindView(R.id.text_counter)
    protected TextView counterTextView;
    @BindView(R.id.text_available)
    protected TextView availableTextView;
    @BindView(R.id.btn_submit)
    protected Button submitButton;
    @BindView(R.id.text_topup)
    protected TextView textTopup;
    @BindView(R.id.text_gopro)
    protected TextView textGopro;
    @BindView(R.id.text_pro_price)
    protected TextView textProPrice;
    /**
     * Found by tag in onCreateView. initView, the submit success handler and the history button
     * all dereference it, so it must be present when this view is created.
     */
    AiQueryHomeFragment mHomeFragment;
    ProgressDialog progressDialog;
    /**
     * Server id of the last successfully submitted question. It is null while the question form is
     * shown, and then updateQuery sends nothing.
     */
    Integer queryId;
    /**
     * Stays null until a grade is tapped, and initView clears it. Both markSelected and the
     * checkbox send whatever value it holds.
     */
    Integer rating;

    /**
     * Creates the fragment with an empty argument bundle, so no state is passed in.
     */
    public static AiQueryNewQuestionFragment newInstance() {

        Bundle args = new Bundle();

        AiQueryNewQuestionFragment fragment = new AiQueryNewQuestionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ai_query_new_question, container, false);
        // Views are bound before anything else because initView and every listener below use the
        // bound fields.
        ButterKnife.bind(this, rootView);
        // Looks up the home fragment by tag in the activity's fragment manager. It supplies the
        // allowance, the counters, the pro flag and the parse and history helpers.
        mHomeFragment = (AiQueryHomeFragment) getActivity().getSupportFragmentManager().findFragmentByTag(AiQueryHomeFragment.TAG);

        // On later calls to initView the listeners are attached, but queryId is cleared first, so
        // the checkbox reset and markSelected(0) still send nothing.
        initView();

        // Each grade view passes its number to markSelected, which restyles all five and sends the
        // rating once a query id exists.
        grade1TextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                markSelected(1);
            }
        });


        grade2TextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                markSelected(2);
            }
        });


        grade3TextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                markSelected(3);
            }
        });

        grade4TextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                markSelected(4);
            }
        });

        grade5TextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                markSelected(5);
            }
        });

        // Every change of the flag, including the reset in initView, goes through updateQuery,
        // which sends only when a query id is stored.
        inappropriateCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateQuery();
            }
        });

        // Resets the form before handing over to the home fragment's history view.
        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initView();
                mHomeFragment.viewHistory();
            }
        });

        newButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initView();
            }
        });

        questionEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the current length against 600, e.g. "42/600". The listener only displays
                // the count and does not shorten the text.
                counterTextView.setText(questionEditText.getText().length() + "/600");
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is closed in both the success and the error callback.
                showProgressDialog();

                RestNetworkDAO restNetworkDAO = new RestNetworkDAO(new RestNetworkDaoObjectListener() {
                    @Override
                    public void onNetworkDAOSuccess(JSONObject jsonObject) throws JSONException {
                        hideProgressDialog();
                        // The home fragment parses the response into an AiQuery and refreshes its
                        // history list before the counters change.
                        AiQuery response = mHomeFragment.parseSingleQuery(jsonObject);
                        mHomeFragment.updateHistoryAdapter();

                        // Both counters grow by one. initView subtracts currentYear from
                        // allowance, so the "available" text only reflects this question the next
                        // time initView runs.
                        mHomeFragment.total++;
                        mHomeFragment.currentYear++;
                        mHomeFragment.updateTabTitles();

                        llQuestion.setVisibility(View.GONE);
                        llResult.setVisibility(View.VISIBLE);

                        // Storing the id here enables rating and flag updates for this answer.
                        queryId = jsonObject.getInt("id");
                        // Question and answer get bold italic labels from string resources and are
                        // rendered as HTML, so any markup in the response text is interpreted as
                        // well.
                        questionTextView.setText(Html.fromHtml("<b><i>" + getString(R.string.ai_q) + "</i></b> " + response.getQuestion()));
                        answerTextView.setText(Html.fromHtml("<b><i>" + getString(R.string.ai_a) + "</i></b> " + response.getAnswer()));
                    }

                    @Override
                    public void onNetworkDAOError(VolleyError cerror) throws JSONException {
                        hideProgressDialog();

                        // A network failure only shows a generic toast, and the form stays on the
                        // question panel with its text.
                        Toast.makeText(getActivity(), getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onAuthFail() {

                    }
                });

                JSONObject param = new JSONObject();

                try {
                    // The question is the only body field. An exception while building or sending
                    // is printed and otherwise ignored.
                    param.put("question", questionEditText.getText());
                    restNetworkDAO.getJsonObject(getActivity(), getString(R.string.api_end_point) + "/ai/query/", param, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        textTopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces the activity's container with the purchase fragment.
                // commitAllowingStateLoss lets the commit run even after the activity has saved
                // its state.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, new AiQueryPurchaseFragment(), AiQueryPurchaseFragment.TAG)
                        .commitAllowingStateLoss();
            }
        });

        textGopro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goPro();
            }
        });

        return rootView;
    }


    /**
     * Styles one grade view: white text on a solid oval when selected, otherwise the alternative
     * color on an outlined oval.
     */
    public void markSingleSelected(TextView selected, boolean markBlue) {
        if (markBlue) {
            selected.setTextColor(getResources().getColor(android.R.color.white));
            selected.setBackground(getResources().getDrawable(R.drawable.oval_secondary));
        } else {
            selected.setTextColor(getResources().getColor(R.color.sysara_alternative_color));
            selected.setBackground(getResources().getDrawable(R.drawable.oval_secondary_nonsolid));
        }
    }


    /**
     * Stores the grade, restyles all five so only the matching one is filled, and sends the
     * update. A value outside 1 to 5, such as 0, leaves every grade unfilled.
     */
    public void markSelected(int no) {
        rating = no;
        markSingleSelected(grade1TextView, no == 1);
        markSingleSelected(grade2TextView, no == 2);
        markSingleSelected(grade3TextView, no == 3);
        markSingleSelected(grade4TextView, no == 4);
        markSingleSelected(grade5TextView, no == 5);

        updateQuery();
    }

    public void showProgressDialog() {
        // Each call creates a new dialog and overwrites the reference, so hideProgressDialog only
        // reaches the latest one.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.ai_submitting));
        progressDialog.show();
    }

    public void hideProgressDialog() {
        // The null check makes extra calls harmless, and clearing the field keeps a second call
        // from touching a dismissed dialog.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.hide();
            progressDialog = null;
        }
    }

    /**
     * Sends a PUT to /ai/query/<queryId> with the current rating and the checkbox state. Without
     * a queryId (initView clearing the form) nothing is sent.
     */
    public void updateQuery() {
        if (queryId == null) return;
        RestNetworkDAO restNetworkDAO = new RestNetworkDAO(new RestNetworkDaoObjectListener() {
            @Override
            public void onNetworkDAOSuccess(JSONObject jsonObject) {
                Toast.makeText(getActivity(), getString(R.string.ai_updated), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onNetworkDAOError(VolleyError cerror) throws JSONException {
                hideProgressDialog();

                Toast.makeText(getActivity(), "", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onAuthFail() {

            }
        });

        JSONObject param = new JSONObject();

        try {
            // rating can be null, e.g. when the flag is toggled before any grade is tapped.
            // JSONObject.put with a null value removes the key, so the body then holds only the
            // flag.
            param.put("rating", rating);
            param.put("inappropriate", inappropriateCheckBox.isChecked());
            // Sends a PUT to the query's own path, e.g. /ai/query/57 for id 57.
            restNetworkDAO.getJsonObject(getActivity(), getString(R.string.api_end_point) + "/ai/query/" + queryId, param, Request.Method.PUT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initView() {
        // queryId must be cleared before markSelected(0); otherwise that call would send a rating
        // of 0 for the old query.
        queryId = null;
        markSelected(0);
        // markSelected(0) only served to unfill every grade. rating is then set back to null so no
        // stale grade is sent.
        rating = null;
        inappropriateCheckBox.setChecked(false);
        questionEditText.setText("");
        llQuestion.setVisibility(View.VISIBLE);
        llResult.setVisibility(View.GONE);
        // The upgrade link and its price are shown only to non-pro users.
        if (mHomeFragment.isPro) {
            textGopro.setVisibility(View.GONE);
            textProPrice.setVisibility(View.GONE);
        } else {
            textGopro.setVisibility(View.VISIBLE);
            textProPrice.setVisibility(View.VISIBLE);
        }

        // Remaining questions are allowance minus currentYear. For example, 10 allowed and 10
        // asked gives 0, so submit is disabled and greyed.
        if (mHomeFragment.allowance-mHomeFragment.currentYear < 1) {
            submitButton.setEnabled(false);
            submitButton.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
        } else {
            submitButton.setEnabled(true);
        }

        // Shows the same difference after the label, e.g. 10 minus 7 is shown as "3".
        availableTextView.setText(getString(R.string.ai_num_available) + " " + (mHomeFragment.allowance-mHomeFragment.currentYear));
    }

    public void goPro() {
        // Opens the subscription activity.
        Intent intent = new Intent(getContext(), SubscribeActivity.class);
        startActivity(intent);
    }
}
