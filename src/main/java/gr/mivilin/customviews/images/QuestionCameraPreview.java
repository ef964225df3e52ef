/*
 * A RelativeLayout that holds a Preview as its first child, created the same way by all three
 * constructors.
 */
package gr.mivilin.customviews.images;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import gr.mivilin.customviews.Preview;

/**
 * Each constructor creates the preview and adds it as a child before any XML children are inflated.
 */
public class QuestionCameraPreview extends RelativeLayout {

    /**
     * Created with the layout's context only, so it gets no XML attributes.
     */
    private Preview preview;

    public QuestionCameraPreview(Context context) {
        super(context);
        preview = new Preview(context);
        addView(preview);
    }

    public QuestionCameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        preview = new Preview(context);
        addView(preview);
    }

    public QuestionCameraPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        preview = new Preview(context);
        addView(preview);
    }


    /**
     * This override only calls super, so inflated XML children are added after the preview.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
}
