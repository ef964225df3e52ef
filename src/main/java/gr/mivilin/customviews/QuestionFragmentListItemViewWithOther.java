/*
 * Taps on the row and on the content text go to handleClickOnContent. Taps on the check box go to
 * handleClickOnCheckBox with the box's state after the tap. Both pass the tag from the last
 * update. Which view is the content is decided by contentTextViewId, read in onFinishInflate, so a
 * subclass can bind a different text view while keeping all the handling.
 */
package gr.mivilin.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import gr.mivilin.classes.PickListTag;
import gr.mivilin.classes.SurveyTagObject;
import gr.mivilin.customviews.questionviews.OnAnswerChanged;
import gr.mivilin.surveys.R;

/**
 * Row of an "other" tag: the content text view (question_fragment_list_item_content_textview)
 * shows the typed text of the answer. A tap on the row or the text opens the text for editing; the
 * check box adds or removes the answer.
 */
public class QuestionFragmentListItemViewWithOther extends QuestionFragmentListViewItemAbstract {

    private QuestionWithOtherListener listener;
    private TextView contentTextView;

    public QuestionFragmentListItemViewWithOther(Context context) {
        super(context);
    }

    public QuestionFragmentListItemViewWithOther(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuestionFragmentListItemViewWithOther(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentTextView = (TextView) findViewById(contentTextViewId());
        setOnClickListener(onContentClickListener);
        contentTextView.setOnClickListener(onContentClickListener);
        checkBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A check box toggles before its click listener runs, so checked is the new state:
                // true when this tap has just checked it.
                listener.handleClickOnCheckBox(pickListTag, checkBox.isChecked());
            }
        });
    }

    /** The text view that shows the typed answer. */
    protected int contentTextViewId() {
        return R.id.question_fragment_list_item_content_textview;
    }

    @Override
    public void setListener(OnAnswerChanged listener) {
        // Throws ClassCastException unless the listener is a QuestionWithOtherListener, which
        // quantity listeners also are.
        this.listener = (QuestionWithOtherListener) listener;
    }

    @Override
    public void update(PickListTag pickListTag, SurveyTagObject surveyTagObject) {
        super.update(pickListTag, surveyTagObject);
        // Set to an empty string when unanswered, so a reused row drops the text of the item it
        // showed before.
        contentTextView.setText(surveyTagObject != null ? surveyTagObject.getStoreValue() : "");
    }

    private OnClickListener onContentClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            listener.handleClickOnContent(pickListTag);
        }
    };

    public interface QuestionWithOtherListener extends OnAnswerChanged {
        void handleClickOnContent(PickListTag pickListTag);

        void handleClickOnCheckBox(PickListTag pickListTag, boolean checked);
    }
}
