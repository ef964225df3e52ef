package gr.mivilin.dialogfragments;

public interface ShowDialogListener {
	void showCustomDialog(ID id, Object[] objects);
	void showFatalMessage(String message);
	void showWarning(String message);
	void showInformativeMessage(String message);
	/**
	 * This is a separate type from the actionbarlibrary ShowDialogListener.ID that the dialogs
	 * pass to onDialogClick.
	 */
	enum ID{
		/**
		 * Choose if the new customer is a Private or Organization
		 */
		CHOOSE_TYPE_OF_NEW_CUSTOMER,
	}
}
