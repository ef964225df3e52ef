/*
 * Changes only which view the inherited code binds as content. The quantity view receives the
 * answer's store value in update and sends its taps to handleClickOnContent.
 */
package gr.mivilin.customviews;

import android.content.Context;
import android.util.AttributeSet;

import gr.mivilin.surveys.R;

/**
 * Row of a quantity question: the quantity text view (question_fragment_list_item_quantity) shows
 * the typed quantity of the answer. It behaves like the "other" row: a tap on the row or the
 * quantity opens it for editing; the check box adds or removes the answer.
 */
public class QuestionFragmentListItemViewWithQuantity extends QuestionFragmentListItemViewWithOther {

    public QuestionFragmentListItemViewWithQuantity(Context context) {
        super(context);
    }

    public QuestionFragmentListItemViewWithQuantity(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuestionFragmentListItemViewWithQuantity(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int contentTextViewId() {
        return R.id.question_fragment_list_item_quantity;
    }

    /**
     * Adds nothing to its parent, so any QuestionWithQuantityListener passes the cast in the
     * inherited setListener.
     */
    public interface QuestionWithQuantityListener extends QuestionWithOtherListener {
    }
}
