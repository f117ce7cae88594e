/*
 * Binds each seed row through the parent's populateHolder and makes a tap open a
 * SingleSeedFragment for that seed. The detail fragment is added on top of whatever already sits
 * in frag_container rather than replacing it, after saveVisibleFragmentsState has been called with
 * the same fragment manager.
 */
package com.sysara.seeds_exchange.browse_diversity;

import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.sysara.R;
import com.sysara.seeds_exchange.SeedModel;

import java.util.List;

public class BrowseDiversityAdapter extends SeedsAdapter {

    public BrowseDiversityAdapter(List<SeedModel> seedsList, FragmentActivity activity) {
        super(seedsList, activity);
    }

    @Override
    public void onBindViewHolder(final SeedsAdapter.MyBHView holder, final int i) {
        // The seed is captured as a final local so the click listener opens the seed bound at this
        // moment, not whatever a recycled holder shows later.
        final SeedModel seedModel = mySeedsList.get(i);
        populateHolder(holder, seedModel);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("ON_CLICK-adapter", "TRUE");

                final FragmentManager fragmentManager = mContext.getSupportFragmentManager();
                saveVisibleFragmentsState(fragmentManager);

                fragmentManager.beginTransaction()
                        .add(R.id.frag_container,
                                SingleSeedFragment.newInstance(seedModel),
                                SingleSeedFragment.TAG)
                        .commitAllowingStateLoss();
                Log.e("ON_CLICK-adapter11", "TRUE");
            }
        });
    }
}
