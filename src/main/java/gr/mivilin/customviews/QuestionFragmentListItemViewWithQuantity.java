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
 * Row of a quantity question: the quantity text view (question_fragment_list_item_quantity) shows
 * the typed quantity of the answer. A tap on the row or the quantity opens it for editing; the
 * check box adds or removes the answer.
 */
public class QuestionFragmentListItemViewWithQuantity extends QuestionFragmentListViewItemAbstract {

    private QuestionWithQuantityListener listener;
    private TextView quantityTextView;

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
    protected void onFinishInflate() {
        super.onFinishInflate();
        quantityTextView = (TextView) findViewById(R.id.question_fragment_list_item_quantity);
        setOnClickListener(onContentClickListener);
        quantityTextView.setOnClickListener(onContentClickListener);
        checkBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.handleClickOnCheckBox(pickListTag, checkBox.isChecked());
            }
        });
    }

    @Override
    public void setListener(OnAnswerChanged listener) {
        this.listener = (QuestionWithQuantityListener) listener;
    }

    @Override
    public void update(PickListTag pickListTag, SurveyTagObject surveyTagObject) {
        super.update(pickListTag, surveyTagObject);
        quantityTextView.setText(surveyTagObject != null ? surveyTagObject.getStoreValue() : "");
    }

    private OnClickListener onContentClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            listener.handleClickOnContent(pickListTag);
        }
    };

    public interface QuestionWithQuantityListener extends OnAnswerChanged {
        void handleClickOnContent(PickListTag pickListTag);

        void handleClickOnCheckBox(PickListTag pickListTag, boolean checked);
    }
}
