/*
 * Lists the user's own seed offers in a RecyclerView, each row showing variety and common name, an
 * availability checkbox and an image. Tapping a row opens the add-offer fragment for that seed,
 * passing false; tapping the checkbox area sends an availability toggle request to the server. The
 * request shows a progress dialog, and on success updates both the SeedModel and the checkbox,
 * while on error it shows a toast and sets the checkbox to the opposite of the requested value.
 * The list and activity passed in are held as given and shared with the caller.
 */
package com.sysara.seeds_exchange;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.sysara.R;
import com.sysara.rest.RestNetworkDAO;
import com.sysara.rest.RestNetworkDaoObjectListener;
import com.sysara.seeds_exchange.my_profile.AddOfferFragment;
import com.sysara.utils.LocaleHelper;
import com.sysara.utils.ScreenUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyOfferSeedsAdapter extends RecyclerView.Adapter<MyOfferSeedsAdapter.MyBHView> {

    private List<SeedModel> mySeedsList;
    private FragmentActivity mContext;

    public MyOfferSeedsAdapter(List<SeedModel> list, FragmentActivity context) {
        mySeedsList = list;
        mContext = context;
    }

    @Override
    public MyBHView onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_seed_item, parent, false);
        MyBHView myBHView = new MyBHView(view);
        return myBHView;
    }

    @Override
    public void onBindViewHolder(final MyBHView holder, int position) {

        final SeedModel seedModel = mySeedsList.get(position);
        holder.titleVarietyName.setText(seedModel.getVarietyName());
        holder.titleName.setText(seedModel.getCommonName());
        // The checkbox shows the model's stored state; it changes only through the request
        // callbacks or the dialog's cancel path.
        holder.checkBoxEditAvailable.setChecked(seedModel.isAvailable);

        // Picks the first non-empty of seed, plant and edible-part image; with none set, the
        // ImageView is left as inflated. Since each position has its own view type, a holder is
        // only reused for the same position, so another seed's image cannot carry over.
        if (seedModel.getImages() != null) {
            if (seedModel.getImages().getSeedImage() != null && !seedModel.getImages().getSeedImage().equals("")) {
                LocaleHelper.loadSeedImage(seedModel.getImages().getSeedImage(), holder.seedImage, mContext);
            } else if (seedModel.getImages().getPlantImage() != null && !seedModel.getImages().getPlantImage().equals("")) {
                LocaleHelper.loadSeedImage(seedModel.getImages().getPlantImage(), holder.seedImage, mContext);
            } else if (seedModel.getImages().getEdiblePartImage() != null && !seedModel.getImages().getEdiblePartImage().equals("")) {
                LocaleHelper.loadSeedImage(seedModel.getImages().getEdiblePartImage(), holder.seedImage, mContext);
            }
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.getSupportFragmentManager().beginTransaction().replace(R.id.frag_container, AddOfferFragment.newInstance(false, seedModel), "ADD_OFFER_FRAG").commitAllowingStateLoss();
            }
        });

        // The current checkbox state decides the request: unchecked asks for available, checked
        // asks for unavailable. Passing null for the dialog builder sends the request at once,
        // without confirmation.
        holder.checkBoxHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!holder.checkBoxEditAvailable.isChecked()) {
                    changeSeedAvailibilityRequest(seedModel, true, null, holder.checkBoxEditAvailable);
                } else {
                    changeSeedAvailibilityRequest(seedModel, false, null, holder.checkBoxEditAvailable);
                }

            }
        });

    }

    /**
     * Builds a confirmation dialog with a custom body view; confirm sends the availability
     * request, cancel sets the checkbox to the opposite of the requested value.
     */
    private void showAlertDialog(String title, String content, SeedModel seedModel, boolean availability, CheckBox checkBoxAvailibilty) {
        final AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
        View view = mContext.getLayoutInflater().inflate(R.layout.alert_body_custom, null);
        alert.setView(view);
        TextView contentText = view.findViewById(R.id.alert_content);
        alert.setTitle(title);
        contentText.setText(content);

        alert.setPositiveButton(mContext.getString(R.string.confirm_label), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                changeSeedAvailibilityRequest(seedModel, availability, alert, checkBoxAvailibilty);
            }
        });

        alert.setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alert.create().dismiss();
                checkBoxAvailibilty.setChecked(!availability);
            }
        });

        alert.show();
    }

    public void changeSeedAvailibilityRequest(final SeedModel seedModel, final boolean availability, AlertDialog.Builder b, CheckBox checkBoxAvailibilty) {
        ScreenUtils.showProgressDialog(mContext, mContext.getString(R.string.sending_request), false);

        RestNetworkDAO rest = new RestNetworkDAO(new RestNetworkDaoObjectListener() {
            @Override
            public void onNetworkDAOSuccess(JSONObject jsonObject) {
                ScreenUtils.hideProgressDialog();
                try {

                    // Only an explicit true success flag counts; a missing, null or false flag
                    // leaves model and checkbox unchanged with no message. Exceptions while
                    // reading the response are printed and swallowed.
                    if (!jsonObject.isNull("success") && jsonObject.getBoolean("success")) {
                        Toast.makeText(mContext, mContext.getString(R.string.change_availability_success), Toast.LENGTH_LONG).show();
                        seedModel.setAvailable(availability);
                        checkBoxAvailibilty.setChecked(availability);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNetworkDAOError(VolleyError error) throws JSONException {
                ScreenUtils.hideProgressDialog();
                Toast.makeText(mContext, mContext.getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
                // Since availability was chosen as the opposite of the checkbox state at click
                // time, setting it to !availability puts back the state from before the request.
                checkBoxAvailibilty.setChecked(!availability);
            }

            @Override
            public void onAuthFail() {

            }
        });
        try {

            JSONObject jMain = new JSONObject();
            jMain.put("checked", availability);
            // The URL is the endpoint, the seed-edit path, the seed id and "/availability/toggle",
            // so seed id 42 ends in "42/availability/toggle"; the body is {"checked":
            // availability}. A failure while building the body is printed and no request is sent.
            rest.getJsonObject(mContext, mContext.getString(R.string.api_end_point) + mContext.getString(R.string.api_seed_edit) + seedModel.getSeedId() + "/availability/toggle", jMain);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public long getItemId(int position) {
        //if you do setHasStableIds(true) in your adapter, then you can use the ID from adapter.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        //each position gets its own view type, so holders are not shared between items
        return position;
    }

    @Override
    public int getItemCount() {
        return mySeedsList.size();
    }

    /**
     * Looks up the row's views by id once from my_seed_item, so binding reuses these references
     * instead of searching the layout each time.
     */
    class MyBHView extends RecyclerView.ViewHolder {
        private TextView titleVarietyName;
        private TextView titleName;
        private CheckBox checkBoxEditAvailable;
        private ImageView seedImage;
        private LinearLayout checkBoxHolder;

        MyBHView(View itemView) {
            super(itemView);

            this.titleName = itemView.findViewById(R.id.title_name);
            this.titleVarietyName = itemView.findViewById(R.id.title_variety_name);
            this.checkBoxEditAvailable = itemView.findViewById(R.id.checkbox_available);

            this.seedImage = itemView.findViewById(R.id.seed_image);
            this.checkBoxHolder = itemView.findViewById(R.id.checkbox_container);
        }
    }
}
