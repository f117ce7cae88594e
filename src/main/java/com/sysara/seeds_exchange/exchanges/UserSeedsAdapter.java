/*
 * Binds seed rows for one exchange and opens a seed's detail screen when an available seed is
 * tapped. Row content comes from the inherited populateHolder, and the click handler uses the
 * inherited activity and fragment helpers to add a UserSeedFragment built from the stored exchange
 * id and the tapped seed, or shows a long toast when the seed is unavailable.
 */
package com.sysara.seeds_exchange.exchanges;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.sysara.R;
import com.sysara.seeds_exchange.SeedModel;
import com.sysara.seeds_exchange.browse_diversity.SeedsAdapter;

import java.util.List;

public class UserSeedsAdapter extends SeedsAdapter {
    private String exchangeId;

    public UserSeedsAdapter(String exchangeId, List<SeedModel> mySeedList, FragmentActivity myContext) {
        super(mySeedList, myContext);
        this.exchangeId = exchangeId;
    }

    @Override public void onBindViewHolder(MyBHView holder, int position) {

        // Captured by the listener below, so a tap acts on the seed this row was last bound to.
        final SeedModel seedModel = mySeedsList.get(position);
        populateHolder(holder, seedModel);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (seedModel.isAvailable()) {
                    Log.e("ON_CLICK-adapter", "TRUE");
                    FragmentManager fragmentManager = mContext.getSupportFragmentManager();
                    saveVisibleFragmentsState(fragmentManager);
                    // Adds on top of frag_container instead of replacing, so the list's fragment
                    // stays underneath, and commitAllowingStateLoss lets the commit run even after
                    // the activity has saved its state.
                    fragmentManager
                            .beginTransaction()
                            .add(R.id.frag_container, UserSeedFragment.newInstance(exchangeId, seedModel), UserSeedFragment.TAG)
                            .commitAllowingStateLoss();
                    Log.e("ON_CLICK-adapter11", "TRUE");
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.seed_not_available), Toast.LENGTH_LONG).show();
                }
            }
        });

    }
}
