/*
 * Lists seeds in a RecyclerView, with each row showing the common name, variety name, owner name
 * and one picture. onCreateViewHolder inflates the row layout and MyBHView caches its four views.
 * onBindViewHolder takes the seed at that position from the shared list, and populateHolder writes
 * it into the row.
 */
package com.sysara.seeds_exchange.browse_diversity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sysara.R;
import com.sysara.seeds_exchange.SeedModel;
import com.sysara.utils.LocaleHelper;

import java.util.List;

public class SeedsAdapter extends RecyclerView.Adapter<SeedsAdapter.MyBHView> {
    /**
     * Shared with the caller and read at bind time; it must be non-null because getItemCount calls
     * size on it.
     */
    protected List<SeedModel> mySeedsList;
    protected FragmentActivity mContext;

    public SeedsAdapter(List<SeedModel> mySeedsList, FragmentActivity mContext) {
        this.mySeedsList = mySeedsList;
        this.mContext = mContext;
    }

    @Override
    public SeedsAdapter.MyBHView onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_seed_item_browse, parent, false);

        return new MyBHView(view);
    }

    protected void populateHolder(final MyBHView holder, SeedModel model) {
        holder.titleName.setText(model.getCommonName());
        holder.titleVarietyName.setText(model.getVarietyName());
        // A seed without a user model or seed info shows no name.
        holder.userName.setText(BrowseSeedsFragment.SeedListComparator.firstNameOf(model));

        // Shows the first non-empty picture in the order seed, plant, edible part; with none of
        // them, or no images object, the image view is left as it was.
        if(model.getImages() != null) {
            if(model.getImages().getSeedImage() != null && !model.getImages().getSeedImage().equals("")) {
                LocaleHelper.loadSeedImageBrowse(model.getImages().getSeedImage(), holder.seedImage, mContext);
            } else if(model.getImages().getPlantImage() != null && !model.getImages().getPlantImage().equals("")) {
                LocaleHelper.loadSeedImageBrowse(model.getImages().getPlantImage(), holder.seedImage, mContext);
            } else if(model.getImages().getEdiblePartImage() != null && !model.getImages().getEdiblePartImage().equals("")) {
                LocaleHelper.loadSeedImageBrowse(model.getImages().getEdiblePartImage(), holder.seedImage, mContext);
            }
        }
    }

    @Override
    public void onBindViewHolder(SeedsAdapter.MyBHView holder, int position) {
        SeedModel seedModel = mySeedsList.get(position);
        populateHolder(holder, seedModel);
    }

    /**
     * Asks the manager to save the state of each non-null, visible fragment; returns null in every
     * case.
     */
    protected Fragment saveVisibleFragmentsState(FragmentManager fm) {
        List<Fragment> fragments = fm.getFragments();

        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isVisible()) {
                    fm.saveFragmentInstanceState(fragment);
                }
            }
        }

        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Returning the position gives each row its own view type, so RecyclerView only reuses a
     * holder at the position it was created for.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return mySeedsList.size();
    }

    /**
     * Holds the row's views, looked up once when the holder is created so that binding needs no
     * further findViewById calls.
     */
    public class MyBHView extends RecyclerView.ViewHolder {

        private TextView titleName;
        private TextView titleVarietyName;
        private ImageView seedImage;
        private TextView userName;

        MyBHView(View itemView) {
            super(itemView);

            titleName = itemView.findViewById(R.id.title_name);
            titleVarietyName = itemView.findViewById(R.id.title_variety_name);
            seedImage = itemView.findViewById(R.id.seed_image);
            userName = itemView.findViewById(R.id.user_name);
        }
    }
}
