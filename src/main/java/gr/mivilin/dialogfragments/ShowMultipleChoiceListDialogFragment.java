/*
 * Lets the user pick answers to one question from a list, as a single choice or as several
 * choices. The list starts from a boolean array of the current answers. The chosen indices and the
 * question id go to the hosting activity, which must implement OnDialogClickListener. Arguments
 * are read in onCreateDialog; the listener is set in onAttach and cleared in onDetach.
 */
package gr.mivilin.dialogfragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import gr.mivilin.surveys.R;

import java.util.ArrayList;

public class ShowMultipleChoiceListDialogFragment extends DialogFragment {
	private String[] items;
	private boolean[] answers;
	private OnDialogClickListener listener;
	private boolean isSingleChoice;

	private int qId;
	/**
	 * Indices of the checked items. This same list object is what the listener receives.
	 */
	private ArrayList<Integer> mSelectedItems;
	/**
	 * Index preselected in single-choice mode, where -1 means nothing is checked.
	 */
	private int checkedItem;
	public static ShowMultipleChoiceListDialogFragment newInstance(String[] items, boolean[] answers, int qId,boolean isSingleChoice){
		Bundle bundle = new Bundle();
		bundle.putStringArray("items", items);
		bundle.putInt("qId", qId);
		bundle.putBooleanArray("answers", answers);
		bundle.putBoolean("singleChoice", isSingleChoice);
		ShowMultipleChoiceListDialogFragment fragment = new ShowMultipleChoiceListDialogFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Paired with onDestroyView clearing the dismiss message, this keeps the dialog across
		// configuration changes.
		setRetainInstance(true);
		items = getArguments().getStringArray("items");
		qId = getArguments().getInt("qId");
		isSingleChoice = getArguments().getBoolean("singleChoice");
		answers = getArguments().getBooleanArray("answers");
		mSelectedItems = new ArrayList<Integer>();
		// For example, answers {false, true, true} gives mSelectedItems [1, 2].
		for (int i=0;i<answers.length;i++)
			if (answers[i]==true)
				mSelectedItems.add(i);
		checkedItem=-1;
		// Only the first true index is preselected, so [1, 2] gives checkedItem 1.
		if (isSingleChoice && mSelectedItems.size()!=0)
			checkedItem=mSelectedItems.get(0);
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		if (isSingleChoice){
			builder.setTitle(getString(R.string.select_answer)).setSingleChoiceItems(items,checkedItem, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// If checkedItem is 1, tapping 1 sends an empty list, which clears the answer,
					// while tapping 2 sends [2].
					mSelectedItems.clear();
					if (checkedItem!=which)
						mSelectedItems.add(which);
					// The values are ordered as the index list, then qId.
					listener.onDialogClick(gr.mivilin.actionbarlibrary.core.ShowDialogListener.ID.SHOW_MULTIPLE_CHOICE_ANSWERS_LIST, new Object[]{mSelectedItems, qId});
					dismiss();
				}
			});
		}else{
			builder.setTitle(getString(R.string.select_answers)).setMultiChoiceItems(items, answers, new DialogInterface.OnMultiChoiceClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which,boolean isChecked) {
					// Unchecking removes by Integer.valueOf, which matches the value; remove(int)
					// would remove by position instead.
					if (isChecked && !mSelectedItems.contains(which))
						mSelectedItems.add(which);
					else
						if (mSelectedItems.contains(which))
							mSelectedItems.remove(Integer.valueOf(which));
				}
			});
			// Add action buttons
			builder.setPositiveButton(R.string.OKAlertBtn, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// Results are sent only on OK. Cancel sends nothing, so the listener sees no
					// change.
					listener.onDialogClick(gr.mivilin.actionbarlibrary.core.ShowDialogListener.ID.SHOW_MULTIPLE_CHOICE_ANSWERS_LIST, new Object[]{mSelectedItems, qId});
				}
			})
			.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					//just dismiss
				}
			});
		}
        return builder.create();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	@Override
	public void onAttach(Activity activity) {
		// Throws ClassCastException if the activity does not implement OnDialogClickListener.
		listener = (OnDialogClickListener) activity;
		super.onAttach(activity);
	}
	@Override
	public void onDetach() {
		listener = null;
		super.onDetach();
	}
	@Override
	public void onDestroyView() {
		if (getDialog() != null && getRetainInstance())
			getDialog().setDismissMessage(null);
		super.onDestroyView();
	}
}
