/*
 * Connects the annotated view fields of the new-question fragment to the views of its inflated
 * layout. ButterKnife.bind finds this class by the target's name plus the _ViewBinding suffix and
 * runs its constructor, which assigns each field in turn. unbind later sets every one of them back
 * to null. The ids and field names here must stay in step with the @BindView annotations in the
 * fragment.
 */
package com.sysara.aiquery;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sysara.R;

public class AiQueryNewQuestionFragment_ViewBinding implements Unbinder {
    /**
     * Held only until unbind. A null value afterwards marks the bindings as cleared.
     */
    private AiQueryNewQuestionFragment target;

    /**
     * Must run on the UI thread. source is the root view handed to ButterKnife.bind.
     */
    @UiThread
    public AiQueryNewQuestionFragment_ViewBinding(AiQueryNewQuestionFragment target, View source) {
        this.target = target;

        // Each lookup finds the view by id under source and casts it to the given class. A missing
        // id or a wrong type throws, and the quoted field name appears in that exception's
        // message.
        target.llQuestion = Utils.findRequiredViewAsType(source, R.id.question, "field 'llQuestion'", LinearLayout.class);
        target.questionTextView = Utils.findRequiredViewAsType(source, R.id.text_question, "field 'questionTextView'", android.widget.TextView.class);
        target.answerTextView = Utils.findRequiredViewAsType(source, R.id.text_answer, "field 'answerTextView'", android.widget.TextView.class);
        target.grade1TextView = Utils.findRequiredViewAsType(source, R.id.text_grade1, "field 'grade1TextView'", TextView.class);
        target.grade2TextView = Utils.findRequiredViewAsType(source, R.id.text_grade2, "field 'grade2TextView'", TextView.class);
        target.grade3TextView = Utils.findRequiredViewAsType(source, R.id.text_grade3, "field 'grade3TextView'", TextView.class);
        target.grade4TextView = Utils.findRequiredViewAsType(source, R.id.text_grade4, "field 'grade4TextView'", TextView.class);
        target.grade5TextView = Utils.findRequiredViewAsType(source, R.id.text_grade5, "field 'grade5TextView'", TextView.class);
        target.inappropriateCheckBox = Utils.findRequiredViewAsType(source, R.id.checkbox_inappropriate, "field 'inappropriateCheckBox'", CheckBox.class);
        target.newButton = Utils.findRequiredViewAsType(source, R.id.btn_new, "field 'newButton'", Button.class);
        target.historyButton = Utils.findRequiredViewAsType(source, R.id.btn_history, "field 'historyButton'", Button.class);
        target.llResult = Utils.findRequiredViewAsType(source, R.id.result, "field 'llResult'", LinearLayout.class);
        target.questionEditText = Utils.findRequiredViewAsType(source, R.id.edit_question, "field 'questionEditText'", EditText.class);
        target.counterTextView = Utils.findRequiredViewAsType(source, R.id.text_counter, "field 'counterTextView'", TextView.class);
        target.availableTextView = Utils.findRequiredViewAsType(source, R.id.text_available, "field 'availableTextView'", TextView.class);
        target.submitButton = Utils.findRequiredViewAsType(source, R.id.btn_submit, "field 'submitButton'", Button.class);
        target.textTopup = Utils.findRequiredViewAsType(source, R.id.text_topup, "field 'textTopup'", TextView.class);
        target.textGopro = Utils.findRequiredViewAsType(source, R.id.text_gopro, "field 'textGopro'", TextView.class);
        target.textProPrice = Utils.findRequiredViewAsType(source, R.id.text_pro_price, "field 'textProPrice'", TextView.class);
    }

    /**
     * Clears the target first, so a second call throws instead of running twice. It then drops
     * every view reference so the fragment no longer holds the views.
     */
    @Override
    @CallSuper
    public void unbind() {
        AiQueryNewQuestionFragment target = this.target;
        // Rejects a repeated unbind.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.llQuestion = null;
        target.questionTextView = null;
        target.answerTextView = null;
        target.grade1TextView = null;
        target.grade2TextView = null;
        target.grade3TextView = null;
        target.grade4TextView = null;
        target.grade5TextView = null;
        target.inappropriateCheckBox = null;
        target.newButton = null;
        target.historyButton = null;
        target.llResult = null;
        target.questionEditText = null;
        target.counterTextView = null;
        target.availableTextView = null;
        target.submitButton = null;
        target.textTopup = null;
        target.textGopro = null;
        target.textProPrice = null;
    }
}
