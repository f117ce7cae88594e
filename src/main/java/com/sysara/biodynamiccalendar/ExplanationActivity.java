/*
 * Shows the explanation layout under its title, with an Up arrow that closes the screen; its
 * resources come from the context that LocaleHelper.onAttach returns.
 */
package com.sysara.biodynamiccalendar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.sysara.R;
import com.sysara.utils.LocaleHelper;

/**
 * Explains the calendar's symbols: moon phases, gardening days, note markers and weather icons.
 */
public class ExplanationActivity extends AppCompatActivity {

    /**
     * The screen needs no extras, so the intent only names the class.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, ExplanationActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explanation);
        setTitle(R.string.day_explanation_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Finishing returns to the screen that opened this one instead of starting a new parent
        // screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Applied before onCreate, so the layout and title are loaded in the app's language.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
