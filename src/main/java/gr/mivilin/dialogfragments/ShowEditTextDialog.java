package gr.mivilin.dialogfragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import gr.mivilin.surveys.R;

/**
 * Asks for a quantity. On the IME done action it sends {qId, pickListId, text} to the host
 * Activity and dismisses.
 */
public class ShowEditTextDialog extends DialogFragment implements OnEditorActionListener{

	/////////////////// ATTRIBUTES ///////////////
	/**
	 * The listener that will catch the event.
	 */
	private OnDialogClickListener listener;
	/**
	 * THe edit text that will display the selection
	 */
	private EditText mEditText;
	/**
	 * The identifier of the Question
	 */
	private int qId;
	/**
	 * The identifier of answer choice.
	 */
	private int pickListId;

	/**
	 * 
	 * @param qId The identifier of the Question.
	 * @param pickListId. The identifier of answer choice. in case of list.
	 * @return
	 */
	public static ShowEditTextDialog newInstance(int qId,Integer pickListId){
		Bundle bundle = new Bundle();
		bundle.putInt("qid", qId);
		// A null pickListId (no list) is kept as -1, the id of an answer without a pick list.
		bundle.putInt("pickListId", pickListId != null ? pickListId : -1);
		ShowEditTextDialog dialog = new ShowEditTextDialog();
		dialog.setArguments(bundle);
		return dialog;
	}
	///////////////////
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Read from arguments each time the view is built, so the values come back after
		// recreation.
		qId = getArguments().getInt("qid");
		pickListId = getArguments().getInt("pickListId");
		View view = inflater.inflate(R.layout.dialog_with_edittext, container);
		mEditText = (EditText) view.findViewById(R.id.editText_id);
		getDialog().setTitle(R.string.EnterQuantity);
		mEditText.requestFocus();
		// Opens with the keyboard shown and focus on the field.
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE); 
		mEditText.setOnEditorActionListener(this);
		return view;
	}
	/**
	 * Handle the "done" action. Pass the data to fragment Activity.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (EditorInfo.IME_ACTION_DONE==actionId){
			//send data 
			listener.onDialogClick(gr.mivilin.actionbarlibrary.core.ShowDialogListener.ID.SHOW_EDITTEXT_DIALOG, new Object[]{qId, pickListId, v.getText()});
			dismiss();
			return true;
		}
		// Other editor actions keep their default handling.
		return false;
	}

	@Override
	public void onAttach(Activity activity) {
		listener = (OnDialogClickListener) activity;
		super.onAttach(activity);
	}
	@Override
	public void onDetach() {
		// Dropped so a detached fragment holds no reference to the Activity.
		listener = null;
		super.onDetach();
	}
	@Override
	public void onDestroyView() {
		// Only takes effect for a retained instance. It stops the dialog's dismiss message from
		// firing when the view is torn down on a configuration change.
		if (getDialog() != null && getRetainInstance())
			getDialog().setDismissMessage(null);
		super.onDestroyView();
	}
	/**
	 * Static interface
	 *
	 */
	public interface EditNameDialogListener {
		//this will return the value in string. The program may be parsed into integer value
		void onFinishEditDialog(String inputText);
	}
}
