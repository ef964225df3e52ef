/*
 * The row itself and its check box both send their taps to the same toggleCheckedPosition call,
 * with the tag from the last update. A reused row therefore always reports the item it shows now.
 */
package gr.mivilin.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import gr.mivilin.classes.PickListTag;
import gr.mivilin.customviews.questionviews.OnAnswerChanged;

/**
 * Row of a plain tag: a tap on the row or on its check box toggles the answer of the tag.
 */
public class QuestionFragmentListItemView extends QuestionFragmentListViewItemAbstract {

    private QuestionListener listener;

    public QuestionFragmentListItemView(Context context) {
        super(context);
    }

    public QuestionFragmentListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuestionFragmentListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setOnClickListener(onClickListener);
        // The check box gets the listener too, since as a clickable view it takes its own taps and
        // the row's listener would not fire.
        checkBox.setOnClickListener(onClickListener);
    }

    @Override
    public void setListener(OnAnswerChanged listener) {
        this.listener = (QuestionListener) listener;
    }

    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Needs setListener and update to have run first; otherwise listener or pickListTag is
            // null.
            listener.toggleCheckedPosition(pickListTag);
        }
    };

    public interface QuestionListener extends OnAnswerChanged {
        void toggleCheckedPosition(PickListTag pickListTag);
    }
}
