/*
 * Lists seeds by variety name and puts a check mark on the row at the selected position, leaving
 * all rows unchecked when that position matches none. Tapping a row makes it the selected position
 * and redraws every row so the old mark clears. The tap then reports the seed and its position to
 * the OnSeedSelectListener given at construction, which also supplies the initial selection.
 */
package com.sysara.seeds_exchange.exchanges;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sysara.R;
import com.sysara.seeds_exchange.SeedModel;

import java.util.List;

public class MySeedsSelectAdapter extends RecyclerView.Adapter<MySeedsSelectAdapter.MyBHView> {
    private Context mContext;
    private List<SeedModel> seedModelList;
    private OnSeedSelectListener mOnSeedSelectListener;
    /**
     * Index of the checked row; updated on every click.
     */
    private int mSelectedPosition;

    public MySeedsSelectAdapter(List<SeedModel> seedModelList, int selectedPosition, OnSeedSelectListener listener, Context context) {
        this.seedModelList = seedModelList;
        this.mContext = context;
        this.mSelectedPosition = selectedPosition;
        this.mOnSeedSelectListener = listener;
    }

    @Override
    public MyBHView onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.my_seed_row, parent, false);

        return new MyBHView(itemView);

    }

    @Override
    public void onBindViewHolder(final MyBHView holder, int position) {

        final SeedModel seedModel = seedModelList.get(position);

        holder.name.setText(seedModel.getVarietyName());

        if (position == mSelectedPosition) {
            holder.flag.setImageResource(R.drawable.checked_item_image);
        } else {
            holder.flag.setImageResource(R.drawable.unchecked_item_image);

        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getAdapterPosition gives the row's current index, which can differ from the
                // bind-time position if items moved, while the seed passed on is still the one
                // captured when the row was bound.
                mSelectedPosition = holder.getAdapterPosition();
                // A full refresh is needed because both the previously selected row and the new
                // one change image.
                notifyDataSetChanged();
                Log.e("SELECTED_POSITION_A", "" + mSelectedPosition);
                mOnSeedSelectListener.onSeedSelected(seedModel, mSelectedPosition);
            }
        });

    }

    /**
     * Ids equal positions, so an item's id changes when it moves.
     */
    public long getItemId(int position) {
        return position;
    }

    // Each position gets its own view type
    public int getItemViewType(int position) {
        // Because no two positions share a type, RecyclerView only reuses a holder for the same
        // position.
        return position;
    }

    @Override
    public int getItemCount() {
        return seedModelList.size();
    }

    public class MyBHView extends RecyclerView.ViewHolder {

        private TextView name;
        private ImageView flag;
        private TextView description;

        MyBHView(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            flag = (ImageView) itemView.findViewById(R.id.flag);

        }
    }
}
