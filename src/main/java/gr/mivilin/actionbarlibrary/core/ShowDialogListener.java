/*
 * Declares callbacks for showing dialogs, messages and a progress indicator, plus an enum naming
 * each custom dialog kind.
 */
package gr.mivilin.actionbarlibrary.core;

public interface ShowDialogListener {
	/**
	 * The id selects the custom dialog; the interface sets no rule for the array's contents or
	 * length.
	 */
	void showCustomDialog(ID id, Object[] objects);
	void showFatalMessage(String message);
	void showWarning(String message);
	void showInformativeMessage(String message);
	void showProgress(String message);
	void hideProgress();
	enum ID{
		/**
		 * Choose if the new customer is a Private or Organization
		 */
		CHOOSE_TYPE_OF_NEW_CUSTOMER,
		WARNING_EXIT,
		SHOW_DATEPICKER_DIALOG,
		SHOW_TIMEPICKER_DIALOG,
		SHOW_MULTIPLE_CHOICE_ANSWERS_LIST,
		SHOW_MULTIPLE_CHOICE_ANSWERS_CUSTOM_LIST,
		SHOW_EDITTEXT_DIALOG,
		SHOW_IMAGE_CHOOSER,
	}
}
