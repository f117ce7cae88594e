/*
 * Turns gardening info items into rows for a SimpleAdapter. newInstance builds one map per item,
 * holding the resolved title text under NAME and the image asset path under IMAGE. The constructor
 * then maps those keys onto the row's views.
 */
package com.sysara.gardeninginfo;

import android.content.Context;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.sysara.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GardeningInfoListAdapter extends SimpleAdapter {

    /**
     * FROM and TO pair by index: NAME fills gardening_info_name and IMAGE fills
     * gardening_info_image. Both arrays must keep the same order and length.
     */
    private static final String[] FROM = {ListItems.ListItem.NAME, ListItems.ListItem.IMAGE};
    private static final int[] TO = { R.id.gardening_info_name, R.id.gardening_info_image};

    /**
     * Prepares the GardeningInfoListAdapter for the gardening info list.
     *
     * @param ctx the application context
     * @return the prepared adapter
     */
    public static GardeningInfoListAdapter newInstance(Context ctx, List<ListItems.ListItem> listItems) {

        List<Map<String,String>> data = new ArrayList<>();

        if(listItems != null) {
            for (ListItems.ListItem listItem : listItems) {
                Map<String, String> listItemData = new HashMap<>();

                listItemData.put(ListItems.ListItem.NAME, ctx.getString(listItem.getNameResourceId()));
                listItemData.put(ListItems.ListItem.IMAGE, listItem.getImagePath());

                data.add(listItemData);
            }
        } else {
            // A null list shows a short toast, yet an adapter over an empty list is still
            // returned, so callers never get null.
            Toast.makeText(ctx, "Prislo je do napake, poizkusite ponovno.", Toast.LENGTH_SHORT).show();
        }

        return new GardeningInfoListAdapter(ctx, data);
    }

    public GardeningInfoListAdapter(Context ctx, List<Map<String,String>> listItems) {
        super(ctx, listItems, R.layout.gardening_info_list_row, FROM, TO);
    }
}
