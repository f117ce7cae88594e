/*
 * Binds the image column of the gardening info list. For the image view it opens the text value as
 * an asset path, decodes it into a drawable and sets it on the view. Every other view is left to
 * SimpleAdapter's default binding.
 */
package com.sysara.gardeninginfo;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.sysara.R;

import java.io.IOException;
import java.io.InputStream;

public class GardeningInfoListViewBinder implements SimpleAdapter.ViewBinder {

    private static final String LOG_TAG = GardeningInfoListViewBinder.class.getName();

    @Override
    public boolean setViewValue(View view, Object data, String textRepresentation) {
        // Returning false lets SimpleAdapter bind the view itself, which is how the name text gets
        // set.
        if(view.getId() != R.id.gardening_info_image) {
            return false;
        }

        loadGardeningInfoImage(view, textRepresentation);

        return true;
    }

    /**
     * Loads the image provided as a textual reference.
     *
     * @param view    The image view
     * @param imgName The name of the image
     */
    private void loadGardeningInfoImage(View view, String imgName) {
        try {
            Log.d(LOG_TAG, "Opening gardening info image: " + imgName);

            try (InputStream is = view.getContext().getAssets().open(imgName)) {
                Drawable image = Drawable.createFromStream(is, null);

                ((ImageView) view).setImageDrawable(image);
            }
        } catch(IOException ex) {
            // A missing or unreadable asset is only logged and the row is still shown.
            Log.e(LOG_TAG, "Failed to load the gardening info image: " + ex.getMessage(), ex);
        }
    }
}
