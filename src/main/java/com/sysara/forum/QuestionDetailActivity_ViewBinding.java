/*
 * ButterKnife view binding for QuestionDetailActivity: it finds question_details in the given view
 * (by default the window's decor view), assigns it to mViewQuestionDetails, and unbind clears it
 * again.
 */
package com.sysara.forum;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sysara.R;

public class QuestionDetailActivity_ViewBinding implements Unbinder {
  private QuestionDetailActivity target;

  public QuestionDetailActivity_ViewBinding(QuestionDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public QuestionDetailActivity_ViewBinding(QuestionDetailActivity target, View source) {
    this.target = target;

    target.mViewQuestionDetails = Utils.findRequiredViewAsType(source, R.id.question_details, "field 'mViewQuestionDetails'", WebView.class);
  }

  @Override
  public void unbind() {
    QuestionDetailActivity target = this.target;
    // unbind works only once: target is nulled first, so a second call throws rather than clearing
    // the field twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewQuestionDetails = null;
  }
}
