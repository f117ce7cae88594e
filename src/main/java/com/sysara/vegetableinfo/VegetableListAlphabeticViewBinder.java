/*
 * Binds the image, Thun icon and pro badge of a vegetable list row for a SimpleAdapter, turning
 * each row's string values into image and visibility changes. Views it does not handle, such as
 * the name text, fall back to SimpleAdapter's own binding.
 */
package com.sysara.vegetableinfo;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.sysara.R;
import com.sysara.biodynamiccalendar.gardeningactivity.GardeningActivityType;

import java.io.IOException;
import java.io.InputStream;

public class VegetableListAlphabeticViewBinder implements SimpleAdapter.ViewBinder {

    private static final String LOG_TAG = VegetableListAlphabeticViewBinder.class.getName();

    @Override
    public boolean setViewValue(View view, Object data, String textRepresentation) {

        // Returning true tells SimpleAdapter this view is handled; false lets it apply its default
        // binding.
        switch (view.getId()) {
            case R.id.vegetable_info_image:
                // For this view the text value is an asset path to the picture.
                loadVegetableInfoImage((ImageView) view, textRepresentation);
                return true;

            case R.id.vegetable_info_thun_type:
                loadThunIcon((ImageView) view, textRepresentation);
                return true;
            case R.id.pro_only:
                togglePro((ImageView) view, textRepresentation);
                return true;

            default:
                return false;
        }
    }

    private void loadVegetableInfoImage(ImageView view, String fileName) {
        Log.d(LOG_TAG, "Opening vegetable info image: " + fileName);
        // try-with-resources closes the asset stream whether decoding works or not; a missing file
        // is only logged, and the view keeps whatever image it had.
        try (InputStream stream = view.getContext().getAssets().open(fileName)) {
            Drawable thumbnail = Drawable.createFromStream(stream, null);
            view.setImageDrawable(thumbnail);
        } catch (IOException ex) {
            Log.e(LOG_TAG, "Failed to load the vegetable info image: " + ex.getMessage(), ex);
        }
    }

    private void loadThunIcon(ImageView view, String thunType) {
        // Visibility is reset first because rows are reused, and an earlier empty type may have
        // hidden this view.
        view.setVisibility(View.VISIBLE);

        if (GardeningActivityType.FLOWER.equals(thunType)) {
            view.setImageResource(R.drawable.ic_thun_flower_empty);

        } else if (GardeningActivityType.FRUIT.equals(thunType)) {
            view.setImageResource(R.drawable.ic_thun_fruit_empty);

        } else if (GardeningActivityType.LEAF.equals(thunType)) {
            view.setImageResource(R.drawable.ic_thun_leaf_empty);

        } else if (GardeningActivityType.TUBER.equals(thunType)) {
            view.setImageResource(R.drawable.ic_thun_tuber_empty);
        } else if ("".equals(thunType)) {
            view.setVisibility(View.GONE);
        } else {
            // Any other unmatched value still shows the no-Thun icon and logs an error.
            view.setImageResource(R.drawable.ic_thun_nothun_empty);
            Log.e(LOG_TAG, "Undefined Thun type: " + thunType);
        }
    }

    private void togglePro(ImageView view, String categoryId) {

        // Only the exact value "pro" shows the badge; the adapter writes "pro" for spice items and
        // "regular" for all others.
        if (categoryId.equals("pro")) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }
}
