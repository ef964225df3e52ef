/*
 * Holds the host activity as listener from attach to detach, and only if it implements
 * ShowDialogListener. Otherwise, and after detach, showWarning does nothing.
 */
package gr.mivilin.actionbarlibrary.core;

import android.app.Activity;
import android.app.Fragment;

/**
 * Base of the module's fragments: {@link #listener} is the host activity when it shows dialogs.
 */
public abstract class AbstractFragment extends Fragment {

	protected ShowDialogListener listener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof ShowDialogListener) {
			listener = (ShowDialogListener) activity;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so the fragment keeps no reference to an activity it has left.
		listener = null;
	}

	public void showWarning(String message) {
		if (listener != null) {
			listener.showWarning(message);
		}
	}
}
