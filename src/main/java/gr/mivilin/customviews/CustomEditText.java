/*
 * Keeps its own reference to the editor-action listener it is given. In onKeyPreIme it calls that
 * listener itself when the Back key is released, before the keyboard handles the key.
 */
package gr.mivilin.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

/**
 * EditText that also reports the Back key, which closes the keyboard before the IME sees it, to
 * its OnEditorActionListener (action IME_NULL with the key event), so listeners that end editing
 * on KEYCODE_BACK get the chance to do so.
 */
public class CustomEditText extends EditText {

    private OnEditorActionListener onEditorActionListener;

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setOnEditorActionListener(OnEditorActionListener listener) {
        // Kept here as well because onKeyPreIme must call the same listener the superclass has;
        // setting null clears both.
        onEditorActionListener = listener;
        super.setOnEditorActionListener(listener);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Reported once, on release; the key is not consumed, so the keyboard still closes.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && onEditorActionListener != null) {
            // The listener's return value is ignored here. Its IME_NULL call carries the Back
            // event, so a listener tells it apart by the event's key code.
            onEditorActionListener.onEditorAction(this, EditorInfo.IME_NULL, event);
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
