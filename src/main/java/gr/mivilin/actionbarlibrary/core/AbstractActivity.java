/*
 * Every message type becomes an AlertDialog built on this activity, and custom dialogs are left to
 * subclasses. The progress message is a GeneralProgressDialogFragment kept in the fragment manager
 * under one tag, so showProgress and hideProgress find it again without holding a reference.
 */
package gr.mivilin.actionbarlibrary.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;

import gr.mivilin.dialogfragments.GeneralProgressDialogFragment;

/**
 * Base of the module's screens: shows the informative, warning, fatal and progress messages that
 * fragments and scripts ask for. Each screen handles its own custom dialogs.
 */
public abstract class AbstractActivity extends Activity implements ShowDialogListener {

	private static final String PROGRESS_TAG = "progress";

	@Override
	public abstract void showCustomDialog(ID id, Object[] params);

	@Override
	public void showInformativeMessage(String message) {
		new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
	}

	@Override
	public void showWarning(String message) {
		new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(android.R.string.dialog_alert_title)
				.setMessage(message).setPositiveButton(android.R.string.ok, null).show();
	}

	/**
	 * The screen cannot go on: it closes once the message is confirmed.
	 */
	@Override
	public void showFatalMessage(String message) {
		// Not cancelable, so Back or a touch outside cannot close it without finish() running.
		new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setMessage(message).setCancelable(false)
				.setPositiveButton(android.R.string.ok, (dialog, which) -> finish()).show();
	}

	@Override
	public void showProgress(String message) {
		// Any progress dialog already shown is dismissed first, so a new message replaces it
		// instead of stacking.
		hideProgress();
		GeneralProgressDialogFragment.newInstance(message).show(getFragmentManager(), PROGRESS_TAG);
	}

	@Override
	public void hideProgress() {
		DialogFragment progress = (DialogFragment) getFragmentManager().findFragmentByTag(PROGRESS_TAG);
		if (progress != null) {
			// dismissAllowingStateLoss also works after the activity's state is saved, where plain
			// dismiss would throw.
			progress.dismissAllowingStateLoss();
		}
	}
}
