/*
 * Binds SeedsExchangeIntroFragment's image view and three text views to their ids in the inflated
 * intro layout. Each lookup throws if its view is missing or is not of the expected type. unbind
 * nulls all four fields and drops the target, so the fragment no longer holds the views after it.
 */
package com.sysara.seeds_exchange;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sysara.R;

public class SeedsExchangeIntroFragment_ViewBinding implements Unbinder {
  private SeedsExchangeIntroFragment target;

  public SeedsExchangeIntroFragment_ViewBinding(SeedsExchangeIntroFragment target, View source) {
    this.target = target;

    target.imageIntro = Utils.findRequiredViewAsType(source, R.id.intro_image, "field 'imageIntro'", ImageView.class);
    target.textIntro1 = Utils.findRequiredViewAsType(source, R.id.intro_text_1, "field 'textIntro1'", TextView.class);
    target.textIntro2 = Utils.findRequiredViewAsType(source, R.id.intro_text_2, "field 'textIntro2'", TextView.class);
    target.textIntroReference = Utils.findRequiredViewAsType(source, R.id.intro_text_reference, "field 'textIntroReference'", TextView.class);
  }

  @Override
  public void unbind() {
    SeedsExchangeIntroFragment target = this.target;
    // A second unbind finds target already null and throws, so unbind may run only once per
    // binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageIntro = null;
    target.textIntro1 = null;
    target.textIntro2 = null;
    target.textIntroReference = null;
  }
}
