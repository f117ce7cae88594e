/*
 * Screen for writing or editing a note attached to a calendar day. Callers build the Intent with
 * newInstance, passing the day and optionally an existing note. onCreate either fills the text
 * field from that note or creates a new unsynchronised note with a random global id for the day.
 * Pressing OK copies the text into the note and returns it in the result Intent under ARG_NOTE,
 * while Up finishes without setting a result.
 */
package com.sysara.biodynamiccalendar.note;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sysara.R;
import com.sysara.db.model.CalendarDay;
import com.sysara.db.model.Note;
import com.sysara.utils.LocaleHelper;

import java.util.UUID;

public class InsertNoteDataActivity extends AppCompatActivity {
    /**
     * Request codes for telling new notes from edited ones; nothing in this class reads them.
     */
    public static final int REQUEST_NEW_NOTE = 1;
    public static final int REQUEST_UPDATE_NOTE = 2;
    private static final String LOG_TAG = InsertNoteDataActivity.class.getCanonicalName();
    public static final String ARG_CALENDAR_DAY = "calendar_day";
    public static final String ARG_NOTE = "note";

    @BindView(R.id.content)
    protected EditText mViewContent;

    private CalendarDay mCalendarDay;
    private Note mNote;
    private Toolbar toolbar;

    public static Intent newInstance(Context context, CalendarDay calendarDay) {
        return InsertNoteDataActivity.newInstance(context, calendarDay, null);
    }

    /**
     * Both objects go in as extras; a null note is what makes onCreate start a new one.
     */
    public static Intent newInstance(Context context, CalendarDay calendarDay, Note note) {
        Log.i(LOG_TAG, "Displaying node data insertion activity.");

        Intent insertNoteDataIntent = new Intent(context, InsertNoteDataActivity.class);
        insertNoteDataIntent.putExtra(ARG_CALENDAR_DAY, calendarDay);
        insertNoteDataIntent.putExtra(ARG_NOTE, note);

        return insertNoteDataIntent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insert_note_data);
        ButterKnife.bind(this);

        mCalendarDay = getIntent().getParcelableExtra(ARG_CALENDAR_DAY);
        mNote = (Note) getIntent().getParcelableExtra(ARG_NOTE);

        // The new-note path needs the calendar day extra, because the day's id becomes the note's
        // calendar day id.
        if (mNote == null) {
            mNote = new Note();
            mNote.setCalendarDayId(mCalendarDay.getId());
            mNote.setGlobalNoteId(UUID.randomUUID());
            mNote.setIsSynchronized(false);
        } else {
            mViewContent.setText(mNote.getContent());
        }

        // Keeps the soft keyboard visible when the screen opens.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        toolbar = findViewById(R.id.toolbar);
        if(toolbar != null) {
            toolbar.setTitle(R.string.app_title);
            setSupportActionBar(toolbar);
        }

        setupActionBar();
    }

    private void setupActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); //Show back button
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Finishing without setResult gives the caller RESULT_CANCELED; the event is still passed
        // on to super.
        if (id == android.R.id.home) {
            // This ID represents the Home or Up button.
            finish();

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Its public signature with a View parameter fits an onClick attribute in the layout. The
     * note's content is overwritten with the field's current text even if it is unchanged.
     */
    public void onOkClicked(View view) {
        mNote.setContent(mViewContent.getText().toString());

        Intent resultIntent = new Intent();
        resultIntent.putExtra(ARG_NOTE, mNote);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Replaces the base context with what LocaleHelper.onAttach returns; this runs before
        // onCreate.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
