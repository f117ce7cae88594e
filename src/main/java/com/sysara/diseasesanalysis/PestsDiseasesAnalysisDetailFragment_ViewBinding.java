/*
 * Binds the detail fragment's views with ButterKnife: the constructor looks up seventeen views by
 * id under the source view and stores each one in the matching fragment field, and unbind() drops
 * those references again. The binding keeps the fragment in target, and unbind() may run only once
 * per binding, because a cleared target is how a repeated call is detected.
 */
package com.sysara.diseasesanalysis;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sysara.R;

public class PestsDiseasesAnalysisDetailFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and set to null by unbind(); a null value means the bindings are
   * already cleared.
   */
  private PestsDiseasesAnalysisDetailFragment target;

  public PestsDiseasesAnalysisDetailFragment_ViewBinding(
      PestsDiseasesAnalysisDetailFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent from source or the view is not of the
    // given class, and it puts the quoted field text in the message, so a layout missing any of
    // these ids makes construction fail.
    target.plantText = Utils.findRequiredViewAsType(source, R.id.plant, "field 'plantText'", TextView.class);
    target.sentText = Utils.findRequiredViewAsType(source, R.id.sent, "field 'sentText'", TextView.class);
    target.receivedText = Utils.findRequiredViewAsType(source, R.id.received, "field 'receivedText'", TextView.class);
    target.questionText = Utils.findRequiredViewAsType(source, R.id.question, "field 'questionText'", TextView.class);
    target.attemptedText = Utils.findRequiredViewAsType(source, R.id.attempted, "field 'attemptedText'", TextView.class);
    target.answeringText = Utils.findRequiredViewAsType(source, R.id.answering, "field 'answeringText'", TextView.class);
    target.diseaseNameText = Utils.findRequiredViewAsType(source, R.id.disease_name, "field 'diseaseNameText'", TextView.class);
    target.elementsText = Utils.findRequiredViewAsType(source, R.id.elements, "field 'elementsText'", TextView.class);
    target.confidenceText = Utils.findRequiredViewAsType(source, R.id.confidence, "field 'confidenceText'", TextView.class);
    target.phaseText = Utils.findRequiredViewAsType(source, R.id.phase, "field 'phaseText'", TextView.class);
    target.answeringLayout = Utils.findRequiredViewAsType(source, R.id.answering_layout, "field 'answeringLayout'", LinearLayout.class);
    target.answeringLogo = Utils.findRequiredViewAsType(source, R.id.answering_logo, "field 'answeringLogo'", ImageView.class);
    target.answerText = Utils.findRequiredViewAsType(source, R.id.answer, "field 'answerText'", TextView.class);
    target.commercialText = Utils.findRequiredViewAsType(source, R.id.commercial, "field 'commercialText'", TextView.class);
    target.commercialLinkButton = Utils.findRequiredViewAsType(source, R.id.commercial_link, "field 'commercialLinkButton'", Button.class);
    target.answerSection = Utils.findRequiredViewAsType(source, R.id.answer_section, "field 'answerSection'", LinearLayout.class);
    target.imageContainer = Utils.findRequiredViewAsType(source, R.id.image_container, "field 'imageContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    PestsDiseasesAnalysisDetailFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so a second unbind() call reaches the check above and throws
    // instead of clearing the fields again.
    this.target = null;

    // Nulling every field lets the fragment outlive its view hierarchy without holding on to the
    // views.
    target.plantText = null;
    target.sentText = null;
    target.receivedText = null;
    target.questionText = null;
    target.attemptedText = null;
    target.answeringText = null;
    target.diseaseNameText = null;
    target.elementsText = null;
    target.confidenceText = null;
    target.phaseText = null;
    target.answeringLayout = null;
    target.answeringLogo = null;
    target.answerText = null;
    target.commercialText = null;
    target.commercialLinkButton = null;
    target.answerSection = null;
    target.imageContainer = null;
  }
}
