/*
 * Spinner adapter over a country array using the platform dropdown layout; getView sets the
 * collapsed view's left padding to zero and keeps the other three sides.
 */
package com.sysara.seeds_exchange;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

public class CountryAdapter extends ArrayAdapter {
    public CountryAdapter(Context context,CountryModel[] countryModels) {
        super(context, android.R.layout.simple_spinner_dropdown_item, countryModels);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        view.setPadding(0, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
        return view;
    }

}
