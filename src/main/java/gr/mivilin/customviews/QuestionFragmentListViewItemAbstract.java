/*
 * Subclasses call super.onFinishInflate before using checkBox and super.update before drawing
 * their own fields. Their click handlers report pickListTag, so every row reports the tag of its
 * latest update.
 */
package gr.mivilin.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import gr.mivilin.classes.PickListTag;
import gr.mivilin.classes.SurveyTagObject;
import gr.mivilin.customviews.questionviews.OnAnswerChanged;
import gr.mivilin.surveys.R;

/**
 * Row of the answer list of QuestionListFragment. The check box (checkedtextview_id) carries the
 * tag's label and is checked when the tag is answered. Rows are recycled, so update() redraws
 * every field, and the row reports to its listener with the tag it shows.
 */
public abstract class QuestionFragmentListViewItemAbstract extends LinearLayout {

    /**
     * Null until the first update; a tap before that reports null.
     */
    protected PickListTag pickListTag;
    protected CheckBox checkBox;

    public QuestionFragmentListViewItemAbstract(Context context) {
        super(context);
    }

    public QuestionFragmentListViewItemAbstract(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuestionFragmentListViewItemAbstract(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Bound only after inflation has built the children, so checkBox is null inside the
        // constructors.
        checkBox = (CheckBox) findViewById(R.id.checkedtextview_id);
    }

    /**
     * The listener must be the one of the row's kind; any other type throws ClassCastException.
     */
    public abstract void setListener(OnAnswerChanged listener);

    /**
     * A null answer means the tag is not answered.
     */
    public void update(PickListTag pickListTag, SurveyTagObject surveyTagObject) {
        this.pickListTag = pickListTag;
        checkBox.setText(pickListTag.getDisplayValue());
        // Checked for any non-null answer, whatever its stored value.
        checkBox.setChecked(surveyTagObject != null);
    }
}
