/*
 * List adapter that shows a mixed list of database entities as rows, choosing icon and text by
 * runtime type: Note, CheatsheetActivity, or anything else treated as VoActivity. Data arrives
 * through updateData and is emptied by invalidate. The pro flag given to the constructor decides
 * whether VoActivity content is shown or replaced by a prompt that opens SubscribeActivity when
 * tapped.
 */
package com.sysara.biodynamiccalendar.note;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysara.R;
import com.sysara.SubscribeActivity;
import com.sysara.db.DbEntity;
import com.sysara.db.model.CheatsheetActivity;
import com.sysara.db.model.Note;
import com.sysara.db.model.VoActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.joda.time.LocalDateTime;

public class NoteAdapter extends BaseAdapter {

    private static final String LOG_TAG = NoteAdapter.class.getCanonicalName();
    private LayoutInflater mInflater;
    private List<DbEntity> mNotes;
    private Activity mActivity;
    private boolean isPro;

    public NoteAdapter(Activity activity, boolean is_pro) {
        mNotes = new ArrayList<DbEntity>();
        mActivity = activity;
        mInflater = activity.getLayoutInflater();
        isPro = is_pro;
    }

    /**
     * Converts dp to pixels, truncating: 8 dp at density 2.0 gives 16.
     */
    private int dpVal(int dp) {
        float density = mActivity.getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    @Override
    public int getCount() {
        return mNotes.size();
    }

    @Override
    public DbEntity getItem(int position) {
        return mNotes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mNotes.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final DbEntity note = getItem(position);
        View v = convertView;

        // Inflates a row only when there is no recycled view to reuse.
        if (v == null) {
            LayoutInflater inflater = mInflater;
            v = inflater.inflate(R.layout.notes_row, null);
        }

        ImageView iconView = (ImageView) v.findViewById(R.id.noteIcon);
        TextView contentView = (TextView) v.findViewById(R.id.notes_content);
        // Cleared because a recycled row may still carry the subscribe listener from an earlier
        // VoActivity row.
        contentView.setOnClickListener(null);
        contentView.setClickable(false);

        if (note instanceof Note) {
            Note my_note = (Note) note;
            // The alarm icon is shown only for an alarm strictly later than now; a past or missing
            // alarm gets the editable icon.
            if (my_note.getAlarm() != null && my_note.getAlarm().isAfter(LocalDateTime.now())) {
                Log.d(LOG_TAG, "Alarm nastavljen ob: " + my_note.getAlarm().toString());
                iconView.setImageResource(R.drawable.ic_note_alarm);
            } else {
                iconView.setImageResource(R.drawable.ic_editable);
            }
            contentView.setText(my_note.getContent());
        } else if (note instanceof CheatsheetActivity) {
            CheatsheetActivity activity = (CheatsheetActivity) note;
            iconView.setImageResource(R.drawable.ic_sysara_icon);
            // Chooses text by the default locale's language code; any language other than these
            // four shows empty text.
            if (Locale.getDefault().getLanguage().equals("sl")) {
                contentView.setText(activity.getContentSi());
            } else if (Locale.getDefault().getLanguage().equals("en")) {
                contentView.setText(activity.getContentEn());
            } else if (Locale.getDefault().getLanguage().equals("it")) {
                contentView.setText(activity.getContentIt());
            } else if (Locale.getDefault().getLanguage().equals("de")) {
                contentView.setText(activity.getContentDe());
            } else {
                contentView.setText("");
            }
        } else {
            // Every entity that is neither a Note nor a CheatsheetActivity is cast here, so the
            // list may hold only these three types.
            VoActivity activity = (VoActivity) note;
            iconView.setImageResource(R.drawable.ic_vo_icon_text);
            if (isPro) {
                contentView.setText(activity.getContent());
            } else {
                String html = mActivity.getString(R.string.vo_notes_pro_only);
                // Uses the two-argument fromHtml with FROM_HTML_MODE_LEGACY on API 24 (N) and
                // later, and the one-argument form on older versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    contentView.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    contentView.setText(Html.fromHtml(html));
                }
                // Setting a listener makes the view clickable again, undoing the reset above.
                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mActivity.startActivity(new Intent(mActivity, SubscribeActivity.class));
                    }
                });
            }
        }

        return v;
    }

    /**
     * Keeps the given list by reference and sends no change notification here.
     */
    public void updateData(List<DbEntity> notes) {
        mNotes = notes;
    }

    /**
     * Empties the list and notifies observers that the data is invalidated, so the list view drops
     * its rows.
     */
    public void invalidate() {
        Log.d(LOG_TAG, "Invalidating biodynamic calendar adapter.");
        mNotes = new ArrayList<DbEntity>();
        notifyDataSetInvalidated();
    }
}
