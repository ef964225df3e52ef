/*
 * Base class for question rows. It stores the question, pick list, position and focus for
 * subclasses, and fills the number and title text views. Subclasses call super.updateQuestion
 * first and then read these protected fields. onFinishInflate finds the two text views and must
 * run before updateQuestion.
 */
package gr.mivilin.customviews.questionviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import gr.mivilin.classes.QuestionPickList;
import gr.mivilin.classes.SurveyQuestion;
import gr.mivilin.extras.Utils;
import gr.mivilin.surveys.R;

public abstract class QuestionView extends RelativeLayout {
    protected SurveyQuestion question;
    protected QuestionPickList pickList;
    protected int qId;
    protected TextView numberTextView, titleTextView;
    protected int position;
    protected boolean isFocused;

    public QuestionView(Context context) {
        super(context);
    }

    public QuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuestionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void updateQuestion(int position, SurveyQuestion question, QuestionPickList pickList, boolean isFocused) {
        this.question = question;
        this.isFocused = isFocused;
        qId = question.getId();
        this.pickList = pickList;
        this.position = position;
        // Positions start at zero, so position 4 is shown as "5", or as "5*" with the asterisk.
        String base = String.valueOf(position + 1);
        // an asterisk is appended when getCanIgnore() is 0
        String questionNumber = base + (question.getCanIgnore() == 0 ? "*" : "");
        Utils.setTextMaybeHtml(numberTextView, questionNumber);
        Utils.setTextMaybeHtml(titleTextView, question.getTitle());
    }

    @Override
    protected void onFinishInflate() {
        // Until inflation ends, both text views are null and updateQuestion cannot fill them.
        numberTextView = (TextView) findViewById(R.id.questionNumberTextView);
        titleTextView = (TextView) findViewById(R.id.titleTextView);
        super.onFinishInflate();
    }

    /**
     * Each subclass casts the listener to its own narrower type, so callers must pass a matching
     * implementation.
     */
    public abstract void setListener(OnAnswerChanged listener);
}
