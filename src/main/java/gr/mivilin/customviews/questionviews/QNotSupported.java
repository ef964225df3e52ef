/*
 * Fallback question view that shows a message naming the question's type and never reports
 * answers, since its setListener keeps nothing.
 */
package gr.mivilin.customviews.questionviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import gr.mivilin.classes.QuestionPickList;
import gr.mivilin.classes.SurveyQuestion;
import gr.mivilin.surveys.R;

public class QNotSupported extends QuestionView {

	protected TextView messageTextView;
	protected QEditText2.OnFinishedAnswer listener;
	
	public QNotSupported(Context context) {
		super(context);
	}
	
	
	public QNotSupported(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public QNotSupported(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	
	public void updateQuestion(int pos, SurveyQuestion question,  QuestionPickList pickList, boolean enabled) {
		super.updateQuestion(pos, question, pickList, enabled);
		// The question type is passed as a format argument to the string resource, so the message
		// includes it.
		messageTextView.setText(getResources().getString(R.string.question_type_not_supported, question.getType()));
		
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// This must run before updateQuestion, which writes into this text view.
		messageTextView = (TextView) findViewById(R.id.textviewid);
	}

	@Override
	public void setListener(OnAnswerChanged listener) {
		
	}
}
