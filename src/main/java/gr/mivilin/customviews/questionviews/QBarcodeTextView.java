/*
 * Shows a barcode question as text with a clear button. Tapping the layout asks the callback to
 * scan, and the clear button resets the text and asks the callback to clear. updateQuestion shows
 * the first stored answer in black, or shows a grey prompt when there is no answer.
 * onFinishInflate must run before updateQuestion, because it looks up the views.
 */
package gr.mivilin.customviews.questionviews;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import gr.mivilin.classes.QuestionPickList;
import gr.mivilin.classes.QuestionTypes;
import gr.mivilin.classes.SurveyQuestion;
import gr.mivilin.surveys.R;

public class QBarcodeTextView extends QuestionView {
    private static final String TAG = QBarcodeTextView.class.getName();
    private TextView mBarcode;
    private ImageButton mClear;
    /**
     * Starts as a callback that only logs, so taps before setListener cause no null dereference.
     */
    private BarcodeAnswerListener mCallback = NULL_CALLBACK;

    public QBarcodeTextView(Context context) {
        super(context);
    }

    public QBarcodeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QBarcodeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void updateQuestion(int isMultichoiceAndPosition, SurveyQuestion question, QuestionPickList pickListForQuestion, boolean isFocused) {
        super.updateQuestion(isMultichoiceAndPosition, question, pickListForQuestion, isFocused);
        // 22 is the barcode question type
        if (question.getType() == QuestionTypes.Barcode) {
            if (question.getAnswers() == null || question.getAnswers().size() == 0) {
                clearViews();
            } else {
                // Only the first answer's store value is shown.
                mBarcode.setText(question.getAnswers().valueAt(0).getStoreValue());
                mBarcode.setTextColor(getResources().getColor(android.R.color.black));
                mClear.setVisibility(View.VISIBLE);
            }

        }

    }

    private void clearViews() {
        mBarcode.setText(R.string.click_here_to_scan);
        mBarcode.setTextColor(getResources().getColor(android.R.color.darker_gray));
        // INVISIBLE keeps the button's space in the layout, which GONE would not.
        mClear.setVisibility(View.INVISIBLE);
    }



    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mClear = (ImageButton) findViewById(R.id.clear_btn);
        mClear.setOnClickListener(clearClick);
        mBarcode = (TextView) findViewById(R.id.barcode_text);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.barcode_layout);
        // The whole layout acts as the scan target, not only the text.
        layout.setOnClickListener(scanClick);
    }

    private View.OnClickListener scanClick = new OnClickListener() {
        @Override
        public void onClick(View view) {
           mCallback.requestScan(qId);
        }
    };

    private View.OnClickListener clearClick = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // The view resets itself first; what happens to the stored answer is left to the
            // callback.
            clearViews();
            mCallback.clear(qId);

        }
    };

    @Override
    public void setListener(OnAnswerChanged onButtonClickListener) {
        // A null listener, or one of another type, is ignored, and the previous callback stays.
        if (onButtonClickListener !=null && onButtonClickListener instanceof
                BarcodeAnswerListener)
            mCallback = (BarcodeAnswerListener) onButtonClickListener;
    }

   public static interface BarcodeAnswerListener extends OnAnswerChanged {
        public void requestScan(int qId);
        public void clear(int qId);
    }

    /**
     * A single static instance shared by every QBarcodeTextView; each method only writes a debug
     * log.
     */
    private static final BarcodeAnswerListener NULL_CALLBACK = new BarcodeAnswerListener() {
        @Override
        public void requestScan(int qId) {
            Log.d(TAG, "requestScan() called with: " + "qId = [" + qId + "]");
        }

        @Override
        public void clear(int qId) {
            Log.d(TAG, "clear() called");
        }

        @Override
        public void showErrorMessage(int pos, String message) {
            Log.d(TAG, "showErrorMessage() called with: " + "qId = [" + pos + "], message = [" + message + "]");
        }
    };


}
