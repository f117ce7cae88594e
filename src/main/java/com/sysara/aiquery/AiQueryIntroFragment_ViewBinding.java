/*
 * Connects AiQueryIntroFragment's six @BindView fields to the views of its inflated page layout,
 * and disconnects them on unbind.
 */
package com.sysara.aiquery;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sysara.R;

public class AiQueryIntroFragment_ViewBinding implements Unbinder {
  private AiQueryIntroFragment target;

  public AiQueryIntroFragment_ViewBinding(AiQueryIntroFragment target, View source) {
    this.target = target;

    // Each required lookup throws, naming the field, when the id is absent or the view is not of
    // the stated type. listQA must be a LinearLayout because rows are added to it.
    target.headingIntro1 = Utils.findRequiredViewAsType(source, R.id.intro_heading_1, "field 'headingIntro1'", TextView.class);
    target.textIntro1 = Utils.findRequiredViewAsType(source, R.id.intro_text_1, "field 'textIntro1'", TextView.class);
    target.headingIntro2 = Utils.findRequiredViewAsType(source, R.id.intro_heading_2, "field 'headingIntro2'", TextView.class);
    target.textIntro2 = Utils.findRequiredViewAsType(source, R.id.intro_text_2, "field 'textIntro2'", TextView.class);
    target.textIntroComment = Utils.findRequiredViewAsType(source, R.id.intro_text_comment, "field 'textIntroComment'", TextView.class);
    target.listQA = Utils.findRequiredViewAsType(source, R.id.qa_list, "field 'listQA'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    AiQueryIntroFragment target = this.target;
    // Unbinding twice throws because target is cleared on the first call. The fields are then set
    // to null so the fragment keeps no references to its views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headingIntro1 = null;
    target.textIntro1 = null;
    target.headingIntro2 = null;
    target.textIntro2 = null;
    target.textIntroComment = null;
    target.listQA = null;
  }
}
