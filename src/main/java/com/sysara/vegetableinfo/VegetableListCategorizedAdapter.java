/*
 * Feeds an expandable list in which each category is a group and its vegetables are the children.
 * The constructor splits the flat child list into one list per group, in group order. Group and
 * child positions therefore index straight into mGroupItems and mChildItemsPerGroup. Group rows
 * show the category name. Child rows use the same row layout as the alphabetical list and are
 * filled here with name, asset image, Thun icon and pro badge.
 */
package com.sysara.vegetableinfo;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysara.R;
import com.sysara.biodynamiccalendar.gardeningactivity.GardeningActivityType;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Adapts a list of {@link ListItems.ListItem} with information about vegetables.
 */
public class VegetableListCategorizedAdapter extends BaseExpandableListAdapter {

    private static final String LOG_TAG = VegetableListCategorizedAdapter.class.getName();

    /**
     * Taken from the activity once and used to inflate every group and child row.
     */
    private LayoutInflater mLayoutInflater;
    private List<ListItems.CategoryListItem> mGroupItems = null;
    /**
     * Runs parallel to mGroupItems: entry i holds the children of group i.
     */
    private List<List<ListItems.ListItem>> mChildItemsPerGroup = null;
    

    public VegetableListCategorizedAdapter(Activity activity,
                                           List<ListItems.CategoryListItem> groupItems,
                                           List<ListItems.ListItem> childItems) {

        this.mLayoutInflater = activity.getLayoutInflater();
        this.mGroupItems = groupItems;

        this.mChildItemsPerGroup = new ArrayList<>();
        // Each group makes one pass over all children, so the cost grows with groups times
        // children; children keep their input order.
        for (Iterator<ListItems.CategoryListItem> I = mGroupItems.iterator(); I.hasNext(); ) {
            int categoryId = I.next().getId();

            this.mChildItemsPerGroup.add(getMenuItemsForCategory(categoryId, childItems));
        }
    }

    private static List<ListItems.ListItem> getMenuItemsForCategory(int categoryId, List<ListItems.ListItem> childItems) {
        List<ListItems.ListItem> items = new ArrayList<>();
        for (Iterator<ListItems.ListItem> I = childItems.iterator(); I.hasNext(); ) {
            ListItems.ListItem item = I.next();

            // An item whose category matches no group lands in no list and is never shown; if two
            // groups share an ID, the item appears under both.
            if (item.getCategoryId() == categoryId) {
                items.add(item);
            }
        }

        return items;
    }

    @Override
    public int getGroupCount() {
        return mGroupItems.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mChildItemsPerGroup.get(groupPosition).size();
    }

    @Override
    public ListItems.CategoryListItem getGroup(int groupPosition) {
        return mGroupItems.get(groupPosition);
    }

    @Override
    public ListItems.ListItem getChild(int groupPosition, int childPosition) {
        return mChildItemsPerGroup.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The category ID serves as the group ID.
        return mGroupItems.get(groupPosition).getId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child ID is the item's hash code; hasStableIds reports false, so the list does not
        // rely on these IDs staying the same.
        return mChildItemsPerGroup.get(groupPosition).get(childPosition).hashCode();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        ListItems.CategoryListItem listItem = getGroup(groupPosition);

        // A recycled row is reused as it is; a new row, inflated without a parent, is made only
        // when convertView is null.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.vegetable_info_list_grouprow, null);
        }

        TextView itemName = (TextView) convertView.findViewById(R.id.vegetable_info_category_name);
        // setText with a resource ID resolves the string through the view's context.
        itemName.setText(listItem.getNameResourceId());

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        ListItems.ListItem item = mChildItemsPerGroup.get(groupPosition).get(childPosition);

        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.vegetable_info_list_row, null);
        }

        TextView itemName = (TextView) convertView.findViewById(R.id.vegetable_info_name);
        itemName.setText(item.getNameResourceId());

        ImageView itemImage = (ImageView) convertView.findViewById(R.id.vegetable_info_image);

        ImageView itemThunType = (ImageView) convertView.findViewById(R.id.vegetable_info_thun_type);
        ImageView showPro = (ImageView) convertView.findViewById(R.id.pro_only);

        // The image, Thun icon and badge are set on every call, because convertView may carry an
        // earlier child's values.
        VegetableListCategorizedAdapter.this.loadVegetableIcon(itemImage, item.getImagePath());
        VegetableListCategorizedAdapter.this.loadThunIcon(itemThunType, item.getThunType());

        VegetableListCategorizedAdapter.this.togglePro(showPro, item.getCategoryId());

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child can be selected, so clicks on vegetables reach the list's child click
        // listener.
        return true;
    }


    private void loadVegetableIcon(ImageView view, String fileName) {
        // The outer catch covers failures in both opening and closing the stream; on failure the
        // error is only logged.
        try {
            Log.d(LOG_TAG, "Opening vegetable image: " + fileName);

            try (InputStream stream = view.getContext().getAssets().open(fileName)) {
                Drawable thumbnail = Drawable.createFromStream(stream, null);
                view.setImageDrawable(thumbnail);
            }
        } catch (IOException ex) {
            Log.e(LOG_TAG, "Failed to load the vegetable image: " + ex.getMessage(), ex);
        }
    }

    private void loadThunIcon(ImageView view, String thunType) {

        // Unlike the alphabetical binder, this never changes visibility: an empty or unknown type
        // shows the no-Thun icon and logs an error.
        if (GardeningActivityType.FLOWER.equals(thunType)) {
            view.setImageResource(R.drawable.ic_thun_flower_empty);

        } else if (GardeningActivityType.FRUIT.equals(thunType)) {
            view.setImageResource(R.drawable.ic_thun_fruit_empty);

        } else if (GardeningActivityType.LEAF.equals(thunType)) {
            view.setImageResource(R.drawable.ic_thun_leaf_empty);

        } else if (GardeningActivityType.TUBER.equals(thunType)) {
            view.setImageResource(R.drawable.ic_thun_tuber_empty);

        } else {
            view.setImageResource(R.drawable.ic_thun_nothun_empty);
            Log.e(LOG_TAG, "Undefined Thun type: " + thunType);
        }
    }

    private void togglePro(ImageView view, int categoryId) {

        // Compares the numeric category with the spice category's ID; only spice items show the
        // badge.
        if (categoryId == ListItems.CategoryType.SPICES.getId()) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }
}
