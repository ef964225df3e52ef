/*
 * Question view for a group header. After the base update it hides the numberTextView inherited
 * from QuestionView, and sends any exception to the listener.
 */
package gr.mivilin.customviews.questionviews;

import android.content.Context;
import android.util.AttributeSet;

import gr.mivilin.classes.QuestionPickList;
import gr.mivilin.classes.SurveyQuestion;

public class QGroupView extends QuestionView {
	private OnAnswerChanged listener;

	public QGroupView(Context context) {
		super(context);
	}

	public QGroupView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public QGroupView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setListener(OnAnswerChanged onFinished) {
		listener = onFinished;
	}

	@Override
	public void updateQuestion(int isMultichoiceAndPosition, SurveyQuestion question, QuestionPickList pickListForQuestion,
			boolean isFocused) {
		super.updateQuestion(isMultichoiceAndPosition, question, pickListForQuestion, isFocused);
		try {
			// GONE also removes the number's space from the layout.
			numberTextView.setVisibility(GONE);
		} catch (Exception e) {
			// Errors are reported only if setListener has been called first.
			listener.showErrorMessage(qId, e.getMessage());
		}
	}
}
