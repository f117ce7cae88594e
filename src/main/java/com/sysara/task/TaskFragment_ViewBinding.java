/*
 * ButterKnife binding for TaskFragment. The constructor looks up each of the six @BindView views
 * by id in the inflated root, checks its type and assigns it to the fragment field. unbind sets
 * those fields back to null and may be called once. A second call throws, because the target
 * reference has been cleared.
 */
package com.sysara.task;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sysara.R;

public class TaskFragment_ViewBinding implements Unbinder {
  private TaskFragment target;

  public TaskFragment_ViewBinding(TaskFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type; the text
    // names the field in that error.
    target.mWholeList = Utils.findRequiredViewAsType(source, R.id.listWhole, "field 'mWholeList'", RecyclerView.class);
    target.mStartList = Utils.findRequiredViewAsType(source, R.id.listStart, "field 'mStartList'", RecyclerView.class);
    target.mEndList = Utils.findRequiredViewAsType(source, R.id.listEnd, "field 'mEndList'", RecyclerView.class);
    target.mWholeEmpty = Utils.findRequiredViewAsType(source, R.id.label_empty_whole_month, "field 'mWholeEmpty'", TextView.class);
    target.mStartEmpty = Utils.findRequiredViewAsType(source, R.id.label_empty_start_month, "field 'mStartEmpty'", TextView.class);
    target.mEndEmpty = Utils.findRequiredViewAsType(source, R.id.label_empty_end_month, "field 'mEndEmpty'", TextView.class);
  }

  @Override
  public void unbind() {
    TaskFragment target = this.target;
    // Clearing target first is what makes a second unbind fail here instead of nulling the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWholeList = null;
    target.mStartList = null;
    target.mEndList = null;
    target.mWholeEmpty = null;
    target.mStartEmpty = null;
    target.mEndEmpty = null;
  }
}
