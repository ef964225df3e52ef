/*
 * The two child views are found once in onFinishInflate, so update and the text click work only
 * after inflation. update rewrites the label, check and text each time, so a reused row shows
 * nothing of its previous item. The position sent to onTextClicked is asked from the parent list
 * at the moment of the tap, not stored, so it matches whatever item the row shows then.
 */
package gr.mivilin.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import gr.mivilin.classes.PickListTag;
import gr.mivilin.classes.SurveyTagObject;
import gr.mivilin.surveys.R;

/**
 * Row of CustomListDialogFragment's list. The check box (checkedtextview_id) carries the tag's
 * label and is checked when the tag is answered; it takes no touches, so a tap on the row reaches
 * the list's item click listener. The text view (question_fragment_list_item_content_textview)
 * shows the typed text of an answered quantity or "other" tag, and a tap on it reports the row's
 * list position through onTextClicked.
 */
public class CustomListItemView extends LinearLayout {

    private Listener listener;
    private CheckBox checkBox;
    private TextView textView;

    public CustomListItemView(Context context) {
        super(context);
    }

    public CustomListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        checkBox = (CheckBox) findViewById(R.id.checkedtextview_id);
        textView = (TextView) findViewById(R.id.question_fragment_list_item_content_textview);
        checkBox.setClickable(false);
        // Not focusable either, since a focusable child in a list row keeps the row from taking
        // the tap itself.
        checkBox.setFocusable(false);
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The parent must be an AdapterView and the listener must be set before a tap, or
                // this throws.
                listener.onTextClicked(((AdapterView<?>) getParent()).getPositionForView(CustomListItemView.this));
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * A null answer means the tag is not answered; the text is shown only for an answered tag that
     * takes free text (quantity question or "other" tag).
     */
    public void update(PickListTag tag, SurveyTagObject surveyTagObject, boolean hasQuantity) {
        checkBox.setText(tag.getDisplayValue());
        checkBox.setChecked(surveyTagObject != null);
        if (surveyTagObject != null && (hasQuantity || tag.getOther() == 1)) {
            textView.setText(surveyTagObject.getStoreValue());
            textView.setVisibility(VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so an unanswered or plain row keeps no empty space for
            // the text.
            textView.setVisibility(GONE);
        }
    }

    public interface Listener {
        void onAnswerChanged(int position);

        void onTextClicked(int position);
    }
}
