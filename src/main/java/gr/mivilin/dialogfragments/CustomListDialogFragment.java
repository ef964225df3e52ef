/*
 * Shows a survey question's pick list in a dialog where the user checks answers, optionally types
 * a text or numeric value for a row, and sends the chosen answers back to the hosting activity on
 * OK. onCreate builds surveyTagObjects from the question's stored answers, keyed by each tag's
 * pick-list position. Row clicks go through toggleCheckedPosition, which adds or removes an entry
 * and opens or closes the entry field. currentPosition holds the row being edited as an index into
 * the sorted tags, or -1 for none. Before a click moves on, the open row's typed text is saved
 * into its answer. The fragment is retained, so this state survives activity recreation while the
 * views and context are rebuilt.
 */
package gr.mivilin.dialogfragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import gr.mivilin.actionbarlibrary.core.ShowDialogListener;
import gr.mivilin.classes.PickListTag;
import gr.mivilin.classes.QuestionPickList;
import gr.mivilin.classes.QuestionTypes;
import gr.mivilin.classes.SurveyQuestion;
import gr.mivilin.classes.SurveyTagObject;
import gr.mivilin.customviews.CustomListItemView;
import gr.mivilin.surveys.R;

public class CustomListDialogFragment extends DialogFragment {
	private SurveyQuestion question;
	private QuestionPickList pickList;
	/**
	 * Keyed by a tag's pick-list position, not by row index, and a missing key means the row is
	 * unchecked; CustomAdapter reads it to draw each row's state.
	 */
	private SparseArray<SurveyTagObject> surveyTagObjects;
	private Context mApplicationContext;
	private OnDialogClickListener listener;
	private EditText editText;
	private LinearLayout entryFieldLayout;
	/**
	 * Copy of the entry field's text kept by textWatcher, so onCreateDialog can refill the new
	 * EditText after the dialog is rebuilt.
	 */
	private String entryFieldText;
	private int currentPosition;
	private CustomAdapter adapter;
	private boolean hasQuantity;
	/**
	 * Set by showEntryField and cleared by hideEntryField; onCreateDialog reads it to reopen the
	 * field after recreation.
	 */
	private boolean entryFieldIsOpen;
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Also fires when hideEntryField calls setText(""), so closing the field empties this
			// copy too.
			entryFieldText = s.toString();
		}
	};

	/*
	 * Used to create a new instance. Passes 2 params as arguments.
	 */
	public static CustomListDialogFragment newInstance(SurveyQuestion question,
			QuestionPickList pickList) {
		Bundle args = new Bundle();
		args.putParcelable("question", question);
		args.putParcelable("pickList", pickList);
		CustomListDialogFragment frag = new CustomListDialogFragment();
		frag.setArguments(args);
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining keeps surveyTagObjects, currentPosition and the entry text across
		// configuration changes, while onDestroyView keeps the dialog itself from being dismissed.
		setRetainInstance(true);
		pickList = getArguments().getParcelable("pickList");
		question = getArguments().getParcelable("question");
		surveyTagObjects = new SparseArray<SurveyTagObject>();

		// An answer whose getPickListPosition() is 3 is stored under key 3, whatever its index in
		// getAnswers().
		for (int i = 0; i < question.getAnswers().size(); i++) {
			SurveyTagObject tagObject = question.getAnswers().valueAt(i);
			surveyTagObjects.put(tagObject.getPickListPosition(), tagObject);
		}
		if (question.getType() == QuestionTypes.MultipleAnswerWithQuantities) {
			hasQuantity = true;
		}
		currentPosition = -1;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View v = inflater.inflate(R.layout.custom_dialog_list, null);
		adapter = new CustomAdapter();
		ListView listView = (ListView) v.findViewById(R.id.list_id);
		entryFieldLayout = (LinearLayout) v
				.findViewById(R.id.entry_field_layout_id);
		editText = (EditText) v.findViewById(R.id.entry_field_id);
		editText.setOnEditorActionListener(onEditorActionListener);
		editText.addTextChangedListener(textWatcher);
		listView.setItemsCanFocus(false);
		listView.setAdapter(adapter);
		// The fragment and the builder are both non-cancelable, so back or an outside touch do not
		// close the dialog; only OK and Cancel do.
		setCancelable(false);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setCancelable(false);
		builder.setView(v);
		builder.setTitle(question.getTitle());
		builder.setPositiveButton("OK", onOkClickListener);
		builder.setNegativeButton("Cancel", onCancelClickListener);
		// Only OneAnswerWithList gets the single-choice listener; every other question type uses
		// the multiple-choice one.
		if (question.getType() == QuestionTypes.OneAnswerWithList) {
			listView.setOnItemClickListener(singleChoiceOnItemClickListener);
		} else {
			listView.setOnItemClickListener(multipleChoiceOnItemClickListener);
		}
		// On first creation entryFieldIsOpen is false and the field starts hidden; after
		// recreation the field reopens with the saved text.
		if (entryFieldIsOpen) {
			editText.setText(entryFieldText);
			entryFieldLayout.setVisibility(View.VISIBLE);
		} else {
			entryFieldLayout.setVisibility(View.GONE);
		}
		Dialog dialog = builder.create();
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		return dialog;
	}

	@Override
	public void onAttach(Activity activity) {
		// The host activity must implement OnDialogClickListener, or this cast throws
		// ClassCastException; the application context is what the keyboard and inflater lookups
		// use.
		listener = (OnDialogClickListener) activity;
		mApplicationContext = activity.getApplicationContext();
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		// Dropping these keeps the retained fragment from holding the old activity's views;
		// onAttach and onCreateDialog set them again.
		listener = null;
		adapter = null;
		mApplicationContext = null;
		entryFieldLayout = null;
		editText = null;
		super.onDetach();
	}

	@Override
	public void onDestroyView() {
		// Keeps the retained dialog from being dismissed when its view is destroyed
		if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
		super.onDestroyView();
	}

	/*
	 * Keeps track of the current selected position in the list.
	 */
	public void toggleCheckedPosition(int position) {
		// Set before the checks so showEntryField scrolls to this row; it goes back to -1 if the
		// row is being unchecked.
		currentPosition = position;
		PickListTag tag = pickList.getSortedPickListTags().get(position);
		// Unchecked row: for OneAnswerWithList every other answer is cleared first, so if tag
		// position 2 was checked and the row for tag 5 is clicked, the map ends as just {5}.
		if (surveyTagObjects.get(tag.getPosition()) == null) {
			if (question.getType() == QuestionTypes.OneAnswerWithList) {
				surveyTagObjects.clear();
			}
			SurveyTagObject tagObject = new SurveyTagObject(question.getId(),
					tag.getId(), tag.getStoreValue(), tag.getDisplayValue(),
					tag.getAnswerScore(), tag.getPosition());
			surveyTagObjects.put(tag.getPosition(), tagObject);
			if (question.getType() == QuestionTypes.MultipleAnswerWithQuantities
					|| tag.getOther() == 1) {
				// The stored value stays null until the user's text is saved by a later row click,
				// DONE or OK.
				tagObject.setStoreValue(null);
				showEntryField(tag.getDisplayValue());
			} else {
				hideEntryField();
			}
		} else {
			// Already checked row: its answer is removed and the field is closed.
			surveyTagObjects.delete(tag.getPosition());
			currentPosition = -1;
			hideEntryField();
		}
		// Redraws the rows so their checked state follows the map.
		adapter.notifyDataSetChanged();
	}

	private void hideEntryField() {
		entryFieldLayout.setVisibility(View.GONE);
		entryFieldIsOpen = false;
		editText.clearFocus();
		// Clearing the text also clears entryFieldText through textWatcher.
		editText.setText("");
		InputMethodManager imm = (InputMethodManager) mApplicationContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		TextView label = (TextView) entryFieldLayout
				.findViewById(R.id.entry_field_textView_id);
		label.setText(getActivity().getString(R.string.WriteHerePrompt));
	}

	/*
	 * Handles the visibility and text input options of the free text area.
	 */
	private void showEntryField(String tagText) {
		entryFieldLayout.setVisibility(View.VISIBLE);
		entryFieldIsOpen = true;
		// Quantity questions accept decimal numbers; all others accept plain text.
		if (hasQuantity) {
			editText.setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_FLAG_DECIMAL);
		} else {
			editText.setInputType(InputType.TYPE_CLASS_TEXT);
		}
		TextView label = (TextView) entryFieldLayout
				.findViewById(R.id.entry_field_textView_id);
		label.setText(tagText);
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) mApplicationContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		final ListView list = (ListView) getDialog().findViewById(
				R.id.list_id);
		// Jumps to the row at once, then smooth-scrolls 300 ms later; the runnable reads
		// currentPosition when it runs, not when it is posted.
		list.setSelection(currentPosition);
		list.postDelayed(new Runnable() {
			@Override
			public void run() {
				list.smoothScrollToPosition(currentPosition);
			}
		}, 300);
	}

	private class CustomAdapter extends BaseAdapter {
		public CustomAdapter() {
		}

		@Override
		public int getCount() {
			// Rows index the same sorted list that currentPosition refers to.
			return pickList.getSortedPickListTags().size();
		}

		@Override
		public Object getItem(int position) {
			return pickList.getSortedPickListTags().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CustomListItemView customListItemView = null;
			PickListTag tag = pickList.getSortedPickListTags().get(position);
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mApplicationContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				customListItemView = (CustomListItemView) inflater.inflate(
						R.layout.custom_dialog_list_item, parent, false);
			} else {
				customListItemView = (CustomListItemView) convertView;
			}
			customListItemView.setListener(onAnswerChanged);
			// A null answer from the map is passed for an unchecked row.
			customListItemView.update(tag,
					surveyTagObjects.get(tag.getPosition()), hasQuantity);
			return customListItemView;
		}
	}

	public CustomListItemView.Listener onAnswerChanged = new CustomListItemView.Listener() {

		@Override
		public void onAnswerChanged(int position) {

		}

		@Override
		public void onTextClicked(int position) {
			// position is the row, an index into the sorted tags; the row's answer is keyed by its
			// tag's pick-list position, and the row is then stored as currentPosition.
			SurveyTagObject tagObject = surveyTagObjects.get(pickList.getSortedPickListTags().get(position).getPosition());
			// Loads the row's saved value into the field before reopening it for that row.
			editText.setText(tagObject.getStoreValue());
			currentPosition = position;
			showEntryField(tagObject.getDisplayValue());
		}

	};

	/*
	 * Handles the multiple choice question's multiple choice list click actions.
	 */
	private OnItemClickListener multipleChoiceOnItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// If the previously edited row is still checked and takes text, its typed text is
			// saved and the field emptied before the click is toggled. For example, with
			// currentPosition 1 on tag position 4, clicking row 3 stores the text into answer 4,
			// then toggles row 3.
			if (currentPosition != -1
					&& surveyTagObjects.get(pickList.getSortedPickListTags()
							.get(currentPosition).getPosition()) != null) {
				PickListTag tag = pickList.getSortedPickListTags().get(
						currentPosition);
				if (question.getType() == QuestionTypes.MultipleAnswerWithQuantities
						|| tag.getOther() == 1) {
					SurveyTagObject tagobject = surveyTagObjects.get(tag
							.getPosition());
					tagobject.setStoreValue(editText.getText().toString());
					editText.setText("");
				}
			}
			toggleCheckedPosition(position);
		}

	};
	
	/*
	 * Handles the single choice question's multiple choice list click actions.
	 */
	private OnItemClickListener singleChoiceOnItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Saves any open row's text the same way; toggleCheckedPosition then clears the other
			// answers when a new row is checked for this question type.
			if (currentPosition != -1
					&& surveyTagObjects.get(pickList.getSortedPickListTags()
							.get(currentPosition).getPosition()) != null) {
				PickListTag tag = pickList.getSortedPickListTags().get(
						currentPosition);
				if (question.getType() == QuestionTypes.MultipleAnswerWithQuantities
						|| tag.getOther() == 1) {
					SurveyTagObject tagobject = surveyTagObjects.get(tag
							.getPosition());
					tagobject.setStoreValue(editText.getText().toString());
					editText.setText("");
				}
			}
			toggleCheckedPosition(position);
		}

	};
	
	private OnClickListener onOkClickListener = new OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Any text still in the open field is saved into the current row's answer and the
			// keyboard hidden before the answers are handed on.
			if (entryFieldIsOpen) {
				PickListTag tag = pickList.getSortedPickListTags().get(
						currentPosition);
				if (question.getType() == QuestionTypes.MultipleAnswerWithQuantities
						|| tag.getOther() == 1) {
					SurveyTagObject tagobject = surveyTagObjects.get(tag
							.getPosition());
					tagobject.setStoreValue(editText.getText().toString());
				}
				InputMethodManager imm = (InputMethodManager) mApplicationContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			}
			// The listener gets the map itself together with the question id, identified by the
			// SHOW_MULTIPLE_CHOICE_ANSWERS_CUSTOM_LIST id.
			listener.onDialogClick(ShowDialogListener.ID.SHOW_MULTIPLE_CHOICE_ANSWERS_CUSTOM_LIST, new Object[] {surveyTagObjects, question.getId()} );
			dialog.dismiss();
		}
	};

	private OnClickListener onCancelClickListener = new OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Cancel closes the dialog without calling the activity listener, so no answers are
			// sent.
			dialog.cancel();
		}
	};

	private OnEditorActionListener onEditorActionListener = new OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// DONE saves the text into the current answer; any other editor action drops that
			// answer. Either way the edit ends and the field is hidden, and returning false leaves
			// the event unconsumed. A repeated action, once no row is in edit, does nothing.
			if (currentPosition == -1) {
				return false;
			}
			PickListTag tag = pickList.getSortedPickListTags().get(
					currentPosition);
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				SurveyTagObject tagobject = surveyTagObjects.get(tag
						.getPosition());
				tagobject.setStoreValue(editText.getText().toString());
				currentPosition = -1;
			} else {
				surveyTagObjects.delete(tag.getPosition());
				currentPosition = -1;
			}
			// Both branches reset currentPosition to -1 first, so the field's edit ends and the
			// rows redraw with the saved or removed answer.
			adapter.notifyDataSetChanged();
			hideEntryField();
			return false;
		}
	};
}
