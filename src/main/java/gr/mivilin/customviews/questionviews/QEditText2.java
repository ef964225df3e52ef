/*
 * Text-entry question view with two faces: a TextView showing the answer or a grey prompt, and a
 * CustomEditText used while the question has focus. updateQuestion fills both and picks the input
 * type. It then swaps their visibility based on isFocused, and the listener's focus calls drive
 * that. Each user edit is sent through OnFinishedAnswer.sendText, so setListener must run before
 * updates and typing.
 */
package gr.mivilin.customviews.questionviews;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.TextKeyListener;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import gr.mivilin.classes.QuestionPickList;
import gr.mivilin.classes.QuestionTypes;
import gr.mivilin.classes.SurveyQuestion;
import gr.mivilin.customviews.CustomEditText;
import gr.mivilin.surveys.R;

public class QEditText2 extends QuestionView {

	/**
	 * Blocks afterTextChanged from sending text while updateQuestion changes the field itself.
	 */
	private boolean acceptTextEdit;
	protected CustomEditText editText;
	protected TextView textView;
	protected OnFinishedAnswer listener;
	
	public QEditText2(Context context) {
		super(context);
	}
	

	public QEditText2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public QEditText2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void updateQuestion(int isMultichoiceAndPosition, final SurveyQuestion question, 
			QuestionPickList pickListForQuestion,
							final boolean isFocused) {
		super.updateQuestion(isMultichoiceAndPosition, question, pickListForQuestion, isFocused);
		try {
			// type 0 has no text entry; 4 is integer, 5 is decimal
			if (question.getType() == QuestionTypes.SimpleText) {
				textView.setVisibility(GONE);
				editText.setVisibility(GONE);
			}
			else {
				// Set false before clearing or setting editText, so the code's own changes are not
				// reported as answers.
				acceptTextEdit = false;
				if (question.getAnswers() == null || question.getAnswers().size() == 0) {
					textView.setText(R.string.click_here);
					textView.setTextColor(getResources().getColor(android.R.color.darker_gray));
					// Clears the editable's text along with its key-listener input state.
					TextKeyListener.clear(editText.getText());
				}
				else {
					textView.setText(question.getAnswers().valueAt(0).getStoreValue());
					textView.setTextColor(getResources().getColor(android.R.color.black));
					editText.setText(textView.getText());
				}
				acceptTextEdit = true;
				// Any type other than integer or float gets plain text with suggestions turned
				// off.
				if (question.getType() == QuestionTypes.IntegerType) {
					editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
				}
				else if (question.getType() == QuestionTypes.FloatType) {
					editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
				}
				else
					editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

				if (isFocused) {
					textView.setVisibility(INVISIBLE);
					editText.setVisibility(VISIBLE);
					editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
					// Runs 200 ms later on the handler's thread. It does nothing if the field
					// already has focus by then.
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							if (!editText.hasFocus()) {
								editText.requestFocus();
								editText.setCursorVisible(true);
								((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);

							}
						}
					}, 200);
				}
				else {
					// Stays INVISIBLE rather than GONE, so the field keeps its space while the
					// TextView shows.
					editText.setVisibility(INVISIBLE);
					editText.setCursorVisible(false);
					editText.clearFocus();
					textView.setVisibility(VISIBLE);
				}
			}
		} catch (Exception e) {
			// Any exception, such as views not yet found, goes to the listener. A null listener
			// would throw again here.
			listener.showErrorMessage(qId, e.getMessage());
		}

	}

	@Override
	protected void onFinishInflate() {
		// Both views are looked up before super.onFinishInflate runs.
		editText = (CustomEditText) findViewById(R.id.entry_edittext_id);
		textView = (TextView) findViewById(R.id.textviewid);
		editText.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
		// A tap marks this question as focused and asks for a refresh. The next updateQuestion
		// with isFocused true then shows the edit field.
		textView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.setFocusedPosition(qId);
				listener.notifyDataSetChanged();
			}
		});
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// DONE or the back key sets the focused position to -1. Returning false leaves the
				// event to default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE || event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					listener.setFocusedPosition(-1);
				}
				return false;
			}
		});
		editText.addTextChangedListener(new TextWatcher() {
			private int cursorPosition;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// intentionally empty
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				cursorPosition = start + after;
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each accepted change sends the whole current text with notify true.
				if (acceptTextEdit)
					listener.sendText(s.toString(), qId, true);
			}
		});
		super.onFinishInflate();
	}

	/**
	 * Created during construction, so it posts to the looper of the thread that builds the view.
	 */
	private Handler handler = new Handler();

	@Override
	public void setListener(OnAnswerChanged onFinishedAnswer) {
		// A listener that does not implement OnFinishedAnswer throws ClassCastException here.
		listener = (OnFinishedAnswer) onFinishedAnswer;
	}

	public interface OnFinishedAnswer extends OnAnswerChanged {

		public abstract void sendText(String text, int qId, boolean notify);

		public abstract void notifyDataSetChanged();

		public abstract void setFocusedPosition(int qid);

	}

}
