/*
 * ArrayAdapter that draws every drawer row from one shared layout holding both a header title and
 * an item row, showing one and hiding the other for each item. isHeader, which tests for a
 * non-null title, decides both how getView draws a row and whether isEnabled lets it be tapped, so
 * the two always agree.
 */
package com.sysara.drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sysara.R;

import info.androidhive.fontawesome.FontDrawable;

import java.util.List;

/**
 * Drawer rows over R.layout.navigation_drawer_item: a section header (an item with a title) shows
 * only its title; any other item shows its Font Awesome icon and its name. Headers are not
 * enabled, since tapping them does nothing.
 */
public class CustomDrawerAdapter extends ArrayAdapter<DrawerItem> {

    private final int mLayoutResId;

    public CustomDrawerAdapter(Context context, int layoutResourceId, List<DrawerItem> items) {
        super(context, layoutResourceId, items);
        mLayoutResId = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, and only inflated when the list has none to offer.
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(mLayoutResId, parent, false);
        }
        DrawerItem item = getItem(position);
        TextView headerTitle = view.findViewById(R.id.drawer_header_title);
        View itemRow = view.findViewById(R.id.drawer_item_row);

        // Both visibilities are set every time, because a recycled row may last have shown the
        // other kind.
        if (isHeader(item)) {
            headerTitle.setText(item.getTitle());
            headerTitle.setVisibility(View.VISIBLE);
            itemRow.setVisibility(View.GONE);
        } else {
            headerTitle.setVisibility(View.GONE);
            itemRow.setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.drawer_item_name)).setText(item.getItemName());
            // The icon drawable is built anew on each bind, tinted with the base colour and sized
            // 20.
            FontDrawable icon = new FontDrawable(getContext(), item.getFaIcon(), true, false);
            icon.setTextColor(ContextCompat.getColor(getContext(), R.color.sysara_base_color));
            icon.setTextSize(20);
            ((ImageView) view.findViewById(R.id.drawer_item_icon)).setImageDrawable(icon);
        }
        return view;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list ask isEnabled for each position instead of treating every
        // row as tappable.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isHeader(getItem(position));
    }

    private static boolean isHeader(DrawerItem item) {
        return item.getTitle() != null;
    }
}
