/*
 * A QEditText2 with no behaviour of its own: each override only calls super. The input type still
 * comes from the question type in QEditText2.updateQuestion.
 */
package gr.mivilin.customviews.questionviews;

import android.content.Context;
import android.util.AttributeSet;

import gr.mivilin.classes.QuestionPickList;
import gr.mivilin.classes.SurveyQuestion;

public class QEditTextFloat extends QEditText2 {

	public QEditTextFloat(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public QEditTextFloat(Context context) {
		super(context);
	}

	@Override
	public void updateQuestion(int isMultichoiceAndPosition, SurveyQuestion question,
			QuestionPickList pickListForQuestion, boolean isFocused) {
		// Integer, float or text input is still chosen by the question's type, not by this class.
		super.updateQuestion(isMultichoiceAndPosition, question, pickListForQuestion, isFocused);
	}

	public QEditTextFloat(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}
}
