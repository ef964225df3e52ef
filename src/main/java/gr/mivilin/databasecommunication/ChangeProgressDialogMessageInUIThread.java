/*
 * Runnable that shows or updates a progress dialog for an activity, and does nothing once that
 * activity is finishing. If no dialog was passed in, it creates and shows one titled with the
 * application name and keeps it in its field. Running the same instance again then only updates
 * that dialog's message and re-shows it if hidden.
 */
package gr.mivilin.databasecommunication;

import android.app.Activity;
import android.app.ProgressDialog;

public class ChangeProgressDialogMessageInUIThread implements Runnable
{

	private Activity							dialogContext;
	private ProgressDialog						dialog;
	private String								message;

	private DatabaseCommunicationProperties				names;

	public ChangeProgressDialogMessageInUIThread(Activity dialogContext, ProgressDialog dialog, String message,
			DatabaseCommunicationProperties names)
	{

		this.dialogContext = dialogContext;
		this.message = message;
		this.dialog = dialog;
		this.names = names;
	}

	@Override
	public void run()
	{

		if (dialogContext.isFinishing())
			return;
		if (dialog == null)
		{
			dialog = ProgressDialog.show(dialogContext, names.getApplicationName(), message);
		}
		else
		{
			dialog.setMessage(message);
			if (!dialog.isShowing())
				dialog.show();
		}
	}

}
