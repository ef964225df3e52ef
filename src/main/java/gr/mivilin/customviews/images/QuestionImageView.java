/*
 * A RelativeLayout with no behaviour of its own. Its two-argument constructor is the one
 * SiebenCustomViewFactory calls when it builds this view from XML.
 */
package gr.mivilin.customviews.images;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class QuestionImageView extends RelativeLayout {

    public QuestionImageView(Context context) {
        super(context);
    }

    public QuestionImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuestionImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
}
