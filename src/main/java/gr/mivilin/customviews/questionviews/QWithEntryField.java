/*
 * Shows a question as a button holding the first answer's stored value, or a grey "click here"
 * prompt when there is no answer, and hides the button for SimpleText questions. A tap reports the
 * question and its list position to the ListenerForEntryFieldQuestionType given to setListener.
 * The background switches between a card drawable and grey depending on focus.
 */
package gr.mivilin.customviews.questionviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import gr.mivilin.classes.QuestionPickList;
import gr.mivilin.classes.QuestionTypes;
import gr.mivilin.classes.SurveyQuestion;
import gr.mivilin.surveys.R;

public class QWithEntryField extends QuestionView {
    private Button btn;
    private ListenerForEntryFieldQuestionType listener;


    public interface ListenerForEntryFieldQuestionType extends OnAnswerChanged {
        void onButtonClicked(SurveyQuestion question, int position);
    }

    public QWithEntryField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public QWithEntryField(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QWithEntryField(Context context) {
        super(context);
    }

    @Override
    public void updateQuestion(int position, SurveyQuestion question, QuestionPickList pickList, boolean isFocused) {
        super.updateQuestion(position, question, pickList, isFocused);
        // For SimpleText questions the button is hidden and its click listener removed; the
        // background is left unchanged in this case.
        if (this.question.getType() == QuestionTypes.SimpleText) {
            btn.setOnClickListener(null);
            btn.setVisibility(GONE);
        } else {
            String value;
            if (this.question.getAnswers() != null && this.question.getAnswers().size() > 0) {
                // The store value of the answer at index 0 is shown, not its display value.
                value = this.question.getAnswers().valueAt(0).getStoreValue();
                btn.setTextColor(getResources().getColor(R.color.PocketBizBlackColorDark));
            } else {
                value = getContext().getString(R.string.click_here);
                btn.setTextColor(getResources().getColor(android.R.color.darker_gray));
            }
            if (isFocused) {
                setBackground(getContext().getResources().getDrawable(R.drawable.card_layout));
            } else {
                setBackgroundColor(getContext().getResources().getColor(R.color.BackGroundGrey));
            }

            btn.setText(value);
            btn.setOnClickListener(onClickListener);
            btn.setVisibility(VISIBLE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        btn = (Button) findViewById(R.id.q_entry_field_btn);
    }

    @Override
    public void setListener(OnAnswerChanged listener) {
        // The cast throws ClassCastException unless the listener implements
        // ListenerForEntryFieldQuestionType.
        this.listener = (ListenerForEntryFieldQuestionType) listener;
    }

    private View.OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The position is the one QuestionView kept from the latest updateQuestion call.
            listener.onButtonClicked(question, position);
        }
    };
}
