/*
 * Binds the five views that NoteDetailsActivity displays to its fields and clears them again. The
 * constructor looks up each view by id under the given root and casts it to the expected widget
 * type, failing if one is absent. unbind drops the references, and calling it a second time
 * throws.
 */
package com.sysara.biodynamiccalendar.note;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sysara.R;

public class NoteDetailsActivity_ViewBinding implements Unbinder {
  private NoteDetailsActivity target;

  /**
   * Uses the window's decor view as the search root, so every id must be present in the activity's
   * inflated content.
   */
  public NoteDetailsActivity_ViewBinding(NoteDetailsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public NoteDetailsActivity_ViewBinding(NoteDetailsActivity target, View source) {
    this.target = target;

    // The quoted field name goes into the error raised when the id is missing or holds a view of
    // another type.
    target.mViewContent = Utils.findRequiredViewAsType(source, R.id.content, "field 'mViewContent'", TextView.class);
    target.mViewDate = Utils.findRequiredViewAsType(source, R.id.date, "field 'mViewDate'", TextView.class);
    target.mViewAlarm = Utils.findRequiredViewAsType(source, R.id.alarm, "field 'mViewAlarm'", TextView.class);
    target.mViewNotePhoto = Utils.findRequiredViewAsType(source, R.id.note_photo, "field " +
            "'mViewNotePhoto'", ImageView.class);
    target.mRemovePhotoButton = Utils.findRequiredViewAsType(source, R.id.remove_photo_button_placeholder, "field " +
            "'mRemovePhotoButton'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    NoteDetailsActivity target = this.target;
    // Clearing target first makes a repeated unbind fail at once instead of nulling the fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewContent = null;
    target.mViewDate = null;
    target.mViewAlarm = null;
    target.mViewNotePhoto = null;
    target.mRemovePhotoButton = null;
  }
}
