package gr.mivilin.dialogfragments;

/**
 * Implemented by the host Activity. The dialogs cast their Activity to this type in onAttach, so
 * an Activity without it fails with ClassCastException.
 */
public interface OnDialogClickListener {
	/**
	 * This method will handle all actions user taken from an enumeration of ShowDialogListener.ID.
	 * The data are sent via an object[] array. Please take attention to the ordering of the objects. This method will 
	 * 		not make an pre-parse on the data.
	 * @param dialogId: The id of the dialog that was clicked.
	 * @param values: The values to be sent
	 */
	void onDialogClick(gr.mivilin.actionbarlibrary.core.ShowDialogListener.ID dialogId, Object[] values);
	/**
	 * This method will handle all the values that initiated and sent from application. For example, one Alert Message 
	 * may have been created to tell the user that the application will be closed, due to a fatal error. Pass the value should be an unique primary integer value
	 * @param value The application defined identifier.
	 * @param resultValues The values to be sent
	 */
	void onDialogClick(int value, Object[] resultValues);
}
