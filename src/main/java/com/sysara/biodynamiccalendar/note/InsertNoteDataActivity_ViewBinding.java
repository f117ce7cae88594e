/*
 * Binds the EditText with id content to InsertNoteDataActivity's mViewContent, looking in the
 * window's decor view by default, and clears that field on unbind.
 */
package com.sysara.biodynamiccalendar.note;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sysara.R;

public class InsertNoteDataActivity_ViewBinding implements Unbinder {
  private InsertNoteDataActivity target;

  public InsertNoteDataActivity_ViewBinding(InsertNoteDataActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public InsertNoteDataActivity_ViewBinding(InsertNoteDataActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the view is missing or is not an EditText.
    target.mViewContent = Utils.findRequiredViewAsType(source, R.id.content, "field 'mViewContent'", EditText.class);
  }

  @Override
  public void unbind() {
    InsertNoteDataActivity target = this.target;
    // A second unbind throws; target is cleared before the field so the binding keeps no reference
    // to the activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewContent = null;
  }
}
