/*
 * Shows a progress dialog that the user cannot cancel, with a message and an optional title. Both
 * strings are passed in through the arguments bundle by one of the two factory methods and read
 * back once the view exists. Any missing value is handled in onViewCreated.
 */
package gr.mivilin.dialogfragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import gr.mivilin.surveys.R;

public class GeneralProgressDialogFragment extends GeneralDialogFragment{
	private static final String ARGS_MESSAGE = "message";
	private static final String ARGS_TITLE = "title";
	/**
	 * Only the message key is stored, so the title lookup later returns null and the title view is
	 * hidden.
	 */
	public static GeneralProgressDialogFragment newInstance(String message){
		Bundle bundle = new Bundle();
		bundle.putString(ARGS_MESSAGE, message);
		GeneralProgressDialogFragment dialog = new GeneralProgressDialogFragment();
		dialog.setArguments(bundle);
		return dialog;
	}
	public static GeneralProgressDialogFragment newInstance(String title,String message){
		Bundle bundle = new Bundle();
		bundle.putString(ARGS_MESSAGE, message);
		bundle.putString(ARGS_TITLE, title);
		GeneralProgressDialogFragment dialog = new GeneralProgressDialogFragment();
		dialog.setArguments(bundle);
		return dialog;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.general_progress_dialog_fragment_layout, container);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		//config view
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		String title = getArguments().getString(ARGS_TITLE);
		String message = getArguments().getString(ARGS_MESSAGE);
		// Back presses and outside touches no longer dismiss the dialog, so the code that showed
		// it must dismiss it.
		setCancelable(false);
		TextView messageTextView = (TextView) view.findViewById(R.id.general_dialog_message_textview_id);
		TextView customTitleView = (TextView) view.findViewById(R.id.general_dialog_message_title_textview_id);
		// With no title argument the view is set to GONE, so it takes up no space.
		if (title==null)
			customTitleView.setVisibility(View.GONE);
		else
			customTitleView.setText(title);
		// A null message falls back to a string resource instead of leaving the text empty.
		if (message==null)
			messageTextView.setText(R.string.CustomerListProgressDialogTitle);
		else
			messageTextView.setText(message);
	}
}
