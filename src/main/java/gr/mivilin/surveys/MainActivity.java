/*
 * Hosts the survey list fragment and routes each dialog request it raises to a dialog, date or
 * time picker, the QuestionsActivity screen or an image chooser overlay, then hands the chosen
 * values back to that list fragment. On creation it checks the local database for a column and
 * upgrades the schema when it is missing, adds the list fragment only if none is retained, and
 * restores its dialog state after a configuration change. Most dialogs share the fragment tag
 * "dialog", and most branches open one only when no fragment holds that tag. The qid field carries
 * the question id from showCustomDialog to the picker callbacks. The showQuestionFragment field
 * tracks whether the image chooser overlay is open, and both fields are saved in the instance
 * state.
 */
package gr.mivilin.surveys;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import com.android.datetimepicker.date.DatePickerDialog;
import com.android.datetimepicker.time.RadialPickerLayout;
import com.android.datetimepicker.time.TimePickerDialog;

import gr.mivilin.actionbarlibrary.core.AbstractActivity;
import gr.mivilin.actionbarlibrary.core.ShowDialogListener;
import gr.mivilin.application.SurveysApp;
import gr.mivilin.classes.DataHeader;
import gr.mivilin.classes.MediaFileObject;
import gr.mivilin.classes.PickListTag;
import gr.mivilin.classes.QuestionPickList;
import gr.mivilin.classes.QuestionTypes;
import gr.mivilin.classes.SurveyQuestion;
import gr.mivilin.classes.SurveyTagObject;
import gr.mivilin.database.SurveysDataBaseCommunicationProperties;
import gr.mivilin.databasecommunication.DateFormatter;
import gr.mivilin.databasecommunication.IResult;
import gr.mivilin.databasecommunication.LocalDbManager;
import gr.mivilin.databasecommunication.SqlUtilities;
import gr.mivilin.dialogfragments.GeneralMessageDialogFragment;
import gr.mivilin.dialogfragments.OnDialogClickListener;
import gr.mivilin.dialogfragments.ShowEditTextDialog;
import gr.mivilin.dialogfragments.ShowMultipleChoiceListDialogFragment;
import gr.mivilin.extras.StringUtils;
import gr.mivilin.extras.SurveysUtils;
import gr.mivilin.fragments.SurveyListFragmentList;
import gr.mivilin.fragments.questions.QuestionImageChooserFragment;
import gr.mivilin.headlessfragments.TaskCallBacks;
import gr.mivilin.singleton.SurveyDataSingleton;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The TaskCallBacks methods are implemented with empty bodies; the work is in the dialog routing
 * and the image chooser callbacks.
 */
public class MainActivity extends AbstractActivity implements TaskCallBacks, OnDialogClickListener,
		SurveyListFragmentList.OnShowQuestionImageChooser, QuestionImageChooserFragment.OnImageSelected
{

	private String							videoPath;

	/**
	 * Saved and restored under the "uri" key, so it survives rotation.
	 */
	private Uri								outputFileUri;

	private SurveyListFragmentList			surveyListFragment;

	/**
	 * Tags used to find fragments again after the activity is recreated; they must match the tags
	 * given when the fragments are added.
	 */
	private static final String				QUESTIONIMAGECHOOSERFRAGMENT	= "questionImageChooserFragment";

	private static final String				SURVEYLISTFRAGMENT				= "surveyListFragment";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		// Called first, before super.onCreate and before the layout is set.
		SurveysUtils.loadLocale();

		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_activity);

		// The manager is built with the salesman id from SurveysApp and is used only for the
		// schema check and upgrade below.
		LocalDbManager tblDocImageDbManager = new LocalDbManager(getApplicationContext(),
				((SurveysApp) getApplication()).getSlmid(), new SurveysDataBaseCommunicationProperties(
				getApplicationContext()));
		// Asks whether tblDocImages has a DocImageFileUri column, using the app's LRU cache of
		// known DB fields.
		boolean isTblDocImagesHasManualCaptureFieldExist = SqlUtilities.FieldExists(this, tblDocImageDbManager.getDbHelper(),
				"tblDocImages", "DocImageFileUri", "0", "0", "0", "0",
				((SurveysApp) getApplication()).getDBFieldsLRUCache());

		if (!isTblDocImagesHasManualCaptureFieldExist)
		{
			// The database is opened writable for updateDB and closed right after, so the
			// connection is held only for the upgrade.
			tblDocImageDbManager.openDBWritable();
			tblDocImageDbManager.updateDB();
			tblDocImageDbManager.closeDB();
		}

		FragmentManager fm = getFragmentManager();
		// A non-null result is the fragment the manager kept across recreation, so a second copy
		// is not added.
		surveyListFragment = (SurveyListFragmentList) fm.findFragmentByTag(SURVEYLISTFRAGMENT);

		// If the Fragment is non-null, then it is currently being
		// retained across a configuration change.
		if (surveyListFragment == null)
		{
			DataHeader headerPOJO;
			// The dataHeader extra is optional; without it the list fragment gets an empty
			// DataHeader.
			if (getIntent().getExtras() != null && getIntent().getExtras().get("dataHeader") != null)
				headerPOJO = ((DataHeader) getIntent().getExtras().get("dataHeader"));
			else
				headerPOJO = new DataHeader();
			surveyListFragment = SurveyListFragmentList.newInstance(((SurveysApp) getApplication()).getSurvey(), headerPOJO);
			// Added under SURVEYLISTFRAGMENT so onActivityResult, onDialogClick and onDoneClicked
			// can look it up by tag.
			fm.beginTransaction().add(R.id.SurveyFrameLayout, surveyListFragment, SURVEYLISTFRAGMENT).commit();
		}

		// SurveyDataSingleton is cleared only on a fresh start, so a recreated activity keeps the
		// shared survey data.
		if (savedInstanceState == null)
		{
			SurveyDataSingleton.clearData();
		}
		else
		{
			showQuestionFragment = savedInstanceState.getBoolean("showQuestionFragment");
			qid = savedInstanceState.getInt("qId");
			outputFileUri = savedInstanceState.getParcelable("uri");
			// qid is restored just above, so the reattached ondate and onTimeSet listeners report
			// the right question.
			retainListenerForDatePickerDialog();
			retainListenerForTimePickerDialog();
		}

		// Reopens the overlay container if the image chooser was showing when the state was saved.
		if (showQuestionFragment)
			findViewById(R.id.sliding_layout_container).setVisibility(View.VISIBLE);
	}

	/**
	 * True while the image chooser overlay is open; set in showQuestionImageChooser and cleared in
	 * onBackPressed and onDoneClicked.
	 */
	private boolean	showQuestionFragment;

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		outState.putInt("qId", qid);
		outState.putParcelable("uri", outputFileUri);
		outState.putBoolean("showQuestionFragment", showQuestionFragment);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Handles only results from QuestionsActivity with RESULT_OK; other results are passed to
		// the superclass and nothing more.
		if (requestCode == RequestCodes.QuestionListRequestCode && resultCode == RESULT_OK)
		{
			Bundle extras = data.getExtras();

			FragmentManager fm = getFragmentManager();
			surveyListFragment = (SurveyListFragmentList) fm.findFragmentByTag(SURVEYLISTFRAGMENT);

			ArrayList<SurveyTagObject> surveyTags = data.getParcelableArrayListExtra("surveyTagObjects");
			// Keyed by pick list position, so a tag at a duplicate position replaces the earlier
			// one; tags at positions 2 and 5 give keys 2 and 5.
			SparseArray<SurveyTagObject> sparseArray = new SparseArray<SurveyTagObject>();
			for (int i = 0; i < surveyTags.size(); i++)
			{
				sparseArray.put(surveyTags.get(i).getPickListPosition(), surveyTags.get(i));
			}

			QuestionPickList pickList = data.getParcelableExtra("pickList");
			// The question id comes from the result's extras, not from qid, because that screen
			// was started without going through qid.
			surveyListFragment.onDialogClick(sparseArray, extras.getInt("qId"), pickList);

		}
	}

	private int	qid;

	@Override
	public void onBackPressed()
	{
		FragmentManager fm = getFragmentManager();
		// Back first closes the image chooser overlay if it is open; only with no chooser present
		// does it ask to exit.
		QuestionImageChooserFragment fragment = (QuestionImageChooserFragment) fm.findFragmentByTag(QUESTIONIMAGECHOOSERFRAGMENT);
		if (fragment != null)
		{
			// The chooser drops its pending selection before removal, so cancelling leaves the
			// answer unchanged.
			fragment.deletePreviousSelection();
			showQuestionFragment = false;
			getFragmentManager().beginTransaction().remove(fragment).commit();
			findViewById(R.id.sliding_layout_container).setVisibility(View.GONE);
			// The action bar is shown again when the overlay closes.
			getActionBar().show();
		}
		else
			showCustomDialog(ShowDialogListener.ID.WARNING_EXIT, null);
	}

	// When the device rotates, onCreate() gets called again. So I have to grab
	// the DialogFragment again,
	// and reassign and listener stuff to the onDateSetListener object in the
	// DialogFragment, which is kind
	// of gross.
	private void retainListenerForDatePickerDialog()
	{
		if (getFragmentManager().findFragmentByTag("dialog") instanceof DatePickerDialog)
		{
			DatePickerDialog dpd = (DatePickerDialog) getFragmentManager().findFragmentByTag("dialog");
			if (dpd != null)
			{
				dpd.setOnDateSetListener(ondate);
			}
		}
	}

	// When the device rotates, onCreate() gets called again. So I have to grab
	// the DialogFragment again,
	// and reassign and listener stuff to the onTimeSetListener object in the
	// DialogFragment, which is kind
	// of gross.
	private void retainListenerForTimePickerDialog()
	{
		if (getFragmentManager().findFragmentByTag("dialog") instanceof TimePickerDialog)
		{
			TimePickerDialog dpd = (TimePickerDialog) getFragmentManager().findFragmentByTag("dialog");
			if (dpd != null)
			{
				dpd.setOnTimeSetListener(onTimeSet);
			}
		}
	}

	/**
	 * Requests arrive with params[0] as the SurveyQuestion, params[1] as its QuestionPickList and
	 * params[2] as an Integer id, where each branch uses them.
	 */
	@Override
	public void showCustomDialog(ShowDialogListener.ID id, Object[] params)
	{
		if (id == ShowDialogListener.ID.WARNING_EXIT)
		{
			// The "dialog" tag check keeps repeated back presses from stacking several exit
			// dialogs.
			if (getFragmentManager().findFragmentByTag("dialog") == null)
			{
				// 33 is the request code of the exit confirmation dialog
				GeneralMessageDialogFragment newFragment = GeneralMessageDialogFragment.newInstance(
						33, getString(R.string.exit_dialog_message));
				newFragment.show(getFragmentManager(), "dialog");
			}
		}
		else if (id == ShowDialogListener.ID.SHOW_DATEPICKER_DIALOG)
		{
			// Stays null when the question has no answer, so the picker then opens at today's
			// date.
			String value = null;
			if (getFragmentManager().findFragmentByTag("dialog") == null)
			{
				SurveyQuestion q = (SurveyQuestion) params[0];
				if (q.getAnswers().size() != 0)
					value = q.getAnswers().valueAt(0).getDisplayValue();
				// Stored before the picker opens, because the ondate listener reads qid when the
				// user confirms.
				qid = (Integer) params[2];
				showDatePicker(value);
			}
		}
		else if (id == ShowDialogListener.ID.SHOW_MULTIPLE_CHOICE_ANSWERS_LIST)
		{

			if (getFragmentManager().findFragmentByTag("dialog") == null)
			{
				SurveyQuestion q = (SurveyQuestion) params[0];
				QuestionPickList qPickList = (QuestionPickList) params[1];
				// Both arrays follow the sorted tag order, and an element is preselected when the
				// answers hold an entry keyed by that tag's id; tags with ids 7 and 9 and an
				// answer keyed 9 give {false, true}.
				String[] pickListString = new String[qPickList.getSortedPickListTags().size()];
				boolean[] selectedElements = new boolean[qPickList.getSortedPickListTags().size()];
				for (int i = 0; i < pickListString.length; i++)
				{
					PickListTag tempTag = qPickList.getSortedPickListTags().get(i);
					pickListString[i] = tempTag.getDisplayValue();
					if (q.getAnswers().get(tempTag.getId()) != null)
					{
						selectedElements[i] = true;
					}
				}
				boolean isSingleChoice = false;

				// question type 12 allows picking one answer
				if (q.getType() == QuestionTypes.OneAnswerWithList)
				{
					isSingleChoice = true;
				}
				// params[2] goes to the dialog as its id and returns as params[1] of the
				// SHOW_MULTIPLE_CHOICE_ANSWERS_LIST callback.
				ShowMultipleChoiceListDialogFragment dialog = ShowMultipleChoiceListDialogFragment.newInstance(pickListString,
						selectedElements, (Integer) params[2], isSingleChoice);
				dialog.show(getFragmentManager(), "dialog");
			}
		}
		else if (id == ShowDialogListener.ID.SHOW_EDITTEXT_DIALOG)
		{
			if (getFragmentManager().findFragmentByTag("dialog") == null)
			{
				SurveyQuestion q = (SurveyQuestion) params[0];
				// Here params[2] is the pick list id that the edit text dialog reports back along
				// with the question id.
				Integer pickListId = (Integer) params[2];
				ShowEditTextDialog dialog = ShowEditTextDialog.newInstance(q.getId(), pickListId);
				dialog.show(getFragmentManager(), "dialog");
			}
		}
		else if (id == ShowDialogListener.ID.SHOW_MULTIPLE_CHOICE_ANSWERS_CUSTOM_LIST)
		{
			// The question and pick list go through SurveysApp, where QuestionsActivity reads them
			// in onCreate, and the result comes back in onActivityResult.
			SurveyQuestion q = (SurveyQuestion) params[0];
			QuestionPickList pickList = (QuestionPickList) params[1];
			((SurveysApp) getApplicationContext()).setQuestion(q);
			((SurveysApp) getApplicationContext()).setPickList(pickList);
			startActivityForResult(new Intent(this, QuestionsActivity.class),
					RequestCodes.QuestionListRequestCode);
		}
		else if (id == ShowDialogListener.ID.SHOW_IMAGE_CHOOSER)
		{
			final SurveyQuestion q = (SurveyQuestion) params[0];
			QuestionPickList qPickList = (QuestionPickList) params[1];
			String value = null;
			MediaFileObject obj = null;
			String label = q.getTitle();

			// With an answer present, its first entry's display value and media fields are copied
			// into a MediaFileObject; otherwise value and obj stay null and the chooser opens
			// empty.
			if (q.getAnswers() != null && q.getAnswers().size() != 0)
			{
				value = q.getAnswers().valueAt(0).getDisplayValue();
				String mImagePath = q.getAnswers().valueAt(0).getImagePath();
				Uri mImageUri = q.getAnswers().valueAt(0).getImageUri();

				obj = new MediaFileObject();
				obj.setMediaFileData(mImagePath);
				obj.setmMediaFileUri(mImageUri);
				obj.setmIsVideo(q.getAnswers().valueAt(0).isVideo());
				obj.setIsManual(q.getAnswers().valueAt(0).getIsManual());
			}

			showQuestionImageChooser(value, obj, label);
		}
		else if (id == ShowDialogListener.ID.SHOW_TIMEPICKER_DIALOG)
		{
			// Same flow as the date branch: qid is set first, then the time picker opens with the
			// first answer or the current time.
			String value = null;
			if (getFragmentManager().findFragmentByTag("dialog") == null)
			{
				SurveyQuestion q = (SurveyQuestion) params[0];
				if (q.getAnswers().size() != 0)
					value = q.getAnswers().valueAt(0).getDisplayValue();
				qid = (Integer) params[2];
				showTimePicker(value);
			}
		}

	}

	/**
	 * Packs year, month, day and qid in that order, which is the layout the SHOW_DATEPICKER_DIALOG
	 * branch of onDialogClick unpacks.
	 */
	private DatePickerDialog.OnDateSetListener	ondate	= new DatePickerDialog.OnDateSetListener()
														{
															@Override
															public void onDateSet(DatePickerDialog dialog, int year, int month, int day)
															{
																onDialogClick(ShowDialogListener.ID.SHOW_DATEPICKER_DIALOG, new Object[] { year, month,
																		day, qid });
															}
														};

	private void showDatePicker(String value)
	{
		// Defaults to now; the date is replaced only when the stored value parses.
		Calendar cal = Calendar.getInstance();
		if (StringUtils.isNotBlank(value))
		{
			DateFormatter dateFormatter = new DateFormatter();
			SurveysDataBaseCommunicationProperties dbProperties = new SurveysDataBaseCommunicationProperties(getApplicationContext());
			try
			{
				// Parsed with the date format from the database properties; on failure the stack
				// trace is printed and the calendar keeps the current date.
				cal.setTime(dateFormatter.parseDateFromString(value, dbProperties.getDateFormat()));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		// The month is the Calendar.MONTH value, and ondate passes the picker's month on in that
		// same numbering.
		DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(ondate, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH));
		datePickerDialog.show(getFragmentManager(), "dialog");
	}

	/**
	 * Packs hour, minute and qid, matching the SHOW_TIMEPICKER_DIALOG branch of onDialogClick.
	 */
	private TimePickerDialog.OnTimeSetListener	onTimeSet	= new TimePickerDialog.OnTimeSetListener()
															{
																@Override
																public void onTimeSet(RadialPickerLayout radialPickerLayout, int hour, int minute)
																{
																	onDialogClick(ShowDialogListener.ID.SHOW_TIMEPICKER_DIALOG, new Object[] { hour,
																			minute, qid });
																}
															};

	private void showTimePicker(String value)
	{
		Calendar cal = Calendar.getInstance();
		if (StringUtils.isNotBlank(value))
		{
			DateFormatter dateFormatter = new DateFormatter();
			SurveysDataBaseCommunicationProperties dbProperties = new SurveysDataBaseCommunicationProperties(getApplicationContext());
			try
			{
				// If parsing fails, the stack trace is printed and the picker opens at the current
				// time.
				cal.setTime(dateFormatter.parseTimeFromString(value, dbProperties.getDateFormat()));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		// The last argument opens the picker in 24-hour mode.
		TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(onTimeSet, cal.get(Calendar.HOUR_OF_DAY),
				cal.get(Calendar.MINUTE), true);
		timePickerDialog.show(getFragmentManager(), "dialog");
	}

	@Override
	public void onPreExecute()
	{

	}

	@Override
	public void onProgressUpdate(int percent)
	{

	}

	@Override
	public void onCancelled()
	{

	}

	@Override
	public void onPostExecute(IResult result, TaskCallBacks.FRAGMENT_ID type)
	{

	}

	@Override
	public void onDialogClick(int requestCode, Object[] params)
	{
		// 33 is the exit dialog's request code; confirming calls the superclass back handling
		// directly, skipping this class's override so the activity closes.
		if (requestCode == 33)
			super.onBackPressed();
	}

	/**
	 * Results reach the list fragment only while it exists and is visible; otherwise they are
	 * dropped. The edit text result arrives as two Integers followed by the text in params[2].
	 */
	@Override
	public void onDialogClick(ShowDialogListener.ID id, Object[] params)
	{
		SurveyListFragmentList slf = (SurveyListFragmentList) getFragmentManager().findFragmentByTag(SURVEYLISTFRAGMENT);
		if (slf != null && slf.isVisible())
		{
			if (id == ShowDialogListener.ID.SHOW_MULTIPLE_CHOICE_ANSWERS_CUSTOM_LIST)
				slf.onDialogClick((SparseArray<SurveyTagObject>) params[0], ((Integer) params[1]).intValue());
			else if (id == ShowDialogListener.ID.SHOW_MULTIPLE_CHOICE_ANSWERS_LIST)
				slf.onDialogClick((ArrayList<Integer>) params[0], ((Integer) params[1]).intValue());
			else if (id == ShowDialogListener.ID.SHOW_EDITTEXT_DIALOG)
				slf.onDialogClick(params[2].toString(), ((Integer) params[0]).intValue(), ((Integer) params[1]).intValue());
			else if(id == ShowDialogListener.ID.SHOW_DATEPICKER_DIALOG)
				slf.onDialogClick(((Integer) params[0]).intValue(),((Integer) params[1]).intValue(),((Integer) params[2]).intValue(), ((Integer) params[3]).intValue());
			else if(id == ShowDialogListener.ID.SHOW_TIMEPICKER_DIALOG)
				slf.onDialogClick(((Integer) params[0]).intValue(),((Integer) params[1]).intValue(), ((Integer) params[2]).intValue());	
		}

	}

	@Override
	public void showQuestionImageChooser(String displayValue, MediaFileObject masterObject, String qLabel)
	{
		// The flag is set first so a rotation during the fade-in still restores the overlay.
		showQuestionFragment = true;
		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.sliding_layout_container);
		// Fades the container from alpha 0 to 1 over 500 ms.
		frameLayout.setAlpha(0);
		frameLayout.setVisibility(View.VISIBLE);
		frameLayout.animate().alpha(1.0f).setDuration(500);

		FragmentManager fm = getFragmentManager();
		QuestionImageChooserFragment questionImageChooserFragment = QuestionImageChooserFragment.newInstance(displayValue, masterObject,
				qLabel);

		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		// The chooser is added under QUESTIONIMAGECHOOSERFRAGMENT so onBackPressed and
		// onDoneClicked can find it.
		fragmentTransaction.add(R.id.sliding_layout_container, questionImageChooserFragment, QUESTIONIMAGECHOOSERFRAGMENT).commit();
	}

	@Override
	public void onDoneClicked(final String displayValue, final MediaFileObject masterObject)
	{
		FragmentManager fm = getFragmentManager();
		QuestionImageChooserFragment questionImageChooserFragment = (QuestionImageChooserFragment) fm
				.findFragmentByTag(QUESTIONIMAGECHOOSERFRAGMENT);

		// The overlay closes as it does on back, except the selection is kept and passed to the
		// list fragment through onImageSelected.
		if (questionImageChooserFragment != null)
		{
			showQuestionFragment = false;
			getFragmentManager().beginTransaction().remove(questionImageChooserFragment).commit();
			findViewById(R.id.sliding_layout_container).setVisibility(View.GONE);
			getActionBar().show();
			((SurveyListFragmentList) fm.findFragmentByTag(SURVEYLISTFRAGMENT)).onImageSelected(displayValue, masterObject);
		}
	}

}
