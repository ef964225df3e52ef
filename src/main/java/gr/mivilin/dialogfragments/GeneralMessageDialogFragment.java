/*
 * Confirmation dialog that keeps its request code and message in the fragment arguments, so both
 * survive when the framework recreates the fragment. The host Activity becomes the listener in
 * onAttach and is released in onDetach. OK reports the stored request code, so one Activity can
 * tell several of these dialogs apart.
 */
package gr.mivilin.dialogfragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Shows a message with OK and Cancel. OK sends the request code to the host Activity's
 * OnDialogClickListener.onDialogClick(requestCode, null); Cancel only closes the dialog.
 */
public class GeneralMessageDialogFragment extends GeneralDialogFragment {
	private static final String ARGS_REQUEST_CODE = "requestCode";
	private static final String ARGS_MESSAGE = "message";
	private OnDialogClickListener listener;

	/**
	 * Marks an Activity that shows this dialog. The confirmation itself reaches the Activity
	 * through OnDialogClickListener.
	 */
	public interface MessageDialogCallbacks {
	}

	/**
	 * The values go into the arguments Bundle rather than fields, because a recreated fragment is
	 * built with the empty constructor and gets only its arguments back.
	 */
	public static GeneralMessageDialogFragment newInstance(int requestCode, String message){
		Bundle bundle = new Bundle();
		bundle.putInt(ARGS_REQUEST_CODE, requestCode);
		bundle.putString(ARGS_MESSAGE, message);
		GeneralMessageDialogFragment dialog = new GeneralMessageDialogFragment();
		dialog.setArguments(bundle);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Declared final so that the anonymous OK listener can capture it.
		final int requestCode = getArguments().getInt(ARGS_REQUEST_CODE);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getArguments().getString(ARGS_MESSAGE))
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						listener.onDialogClick(requestCode, null);
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						//just dismiss
					}
				});
		return builder.create();
	}

	@Override
	public void onAttach(Activity activity) {
		// The host Activity must implement OnDialogClickListener, otherwise this cast throws
		// ClassCastException while the dialog attaches.
		listener = (OnDialogClickListener) activity;
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		// Dropping the reference keeps the detached dialog from holding on to the Activity.
		listener = null;
		super.onDetach();
	}
}
