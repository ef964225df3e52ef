/*
 * Reuses the checkbox question view for layout and updates, passing updateQuestion and
 * onFinishInflate straight to the parent.
 */
package gr.mivilin.customviews.questionviews;

import android.content.Context;
import android.util.AttributeSet;

import gr.mivilin.classes.QuestionPickList;
import gr.mivilin.classes.SurveyQuestion;

public class QMultipleAnswersEditTexts extends QMultipleAnswersCheckBoxes {

	public QMultipleAnswersEditTexts(Context context) {
		super(context);
		
	}
	
	public QMultipleAnswersEditTexts(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public QMultipleAnswersEditTexts(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void updateQuestion(int pos, SurveyQuestion question,
			QuestionPickList pickList, boolean enabled) {
		super.updateQuestion( pos, question, pickList, enabled);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	/**
	 * The listener passed in is ignored rather than stored in the parent's listener field.
	 */
	@Override
	public void setListener(OnAnswerChanged listener) {
		
	}

}
