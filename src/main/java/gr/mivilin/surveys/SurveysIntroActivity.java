/*
 * Entry screen for a survey. On first creation it copies the launch extras into SurveysApp and
 * adds a headless GetSurveyInfoFragment under the tag "task" to load the survey. When that
 * fragment finishes, onPostExecute stores the Survey on the app and tells SurveyIntroFragment to
 * start its loaders. On back, it destroys those loaders, clears the DB fields cache and finishes
 * with RESULT_OK or RESULT_CANCELED, depending on whether the app reports the survey as completed.
 */
package gr.mivilin.surveys;

import android.app.FragmentManager;
import android.os.Bundle;

import gr.mivilin.actionbarlibrary.core.AbstractActivity;
import gr.mivilin.actionbarlibrary.core.ShowDialogListener;
import gr.mivilin.application.SurveysApp;
import gr.mivilin.classes.Survey;
import gr.mivilin.databasecommunication.IResult;
import gr.mivilin.dialogfragments.GeneralMessageDialogFragment;
import gr.mivilin.dialogfragments.OnDialogClickListener;
import gr.mivilin.fragments.SurveyIntroFragment;
import gr.mivilin.headlessfragments.GetSurveyInfoFragment;
import gr.mivilin.headlessfragments.TaskCallBacks;

public class SurveysIntroActivity extends AbstractActivity implements
		TaskCallBacks, OnDialogClickListener,
		GeneralMessageDialogFragment.MessageDialogCallbacks {
	private GetSurveyInfoFragment mTaskFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.surveys_intro_activity);
		setTitle(R.string.Surveys);
		FragmentManager fm = getFragmentManager();
		mTaskFragment = (GetSurveyInfoFragment) fm.findFragmentByTag("task");

		// If the Fragment is non-null, then it is currently being
		// retained across a configuration change.
		if (mTaskFragment == null) {
			// Runs only when no task fragment is retained, so the app values are set once per
			// launch and not reset on rotation.
			InitializeApplicationValues();
			// The surveyid extra may be a String, which is parsed so "15" gives 15, or an int,
			// which defaults to -1 when absent.
			mTaskFragment = GetSurveyInfoFragment
					.newInstance(
							getIntent().getExtras().get("surveyid") instanceof String ? Integer
									.parseInt(getIntent().getStringExtra(
											"surveyid"))
									: getIntent().getIntExtra("surveyid", -1),
							getIntent().getStringExtra("taskDescription"));
			// Added without a container view, so the fragment has no UI and only runs the load.
			fm.beginTransaction().add(mTaskFragment, "task").commit();
		}
	}

	private void InitializeApplicationValues() {
		String slmid = getIntent().getStringExtra("slmid");
		// Defaults to -1 when the launcher gives no task id.
		int slmtaskid = getIntent().getIntExtra("slmtaskid", -1);
		String cusid = getIntent().getStringExtra("cusid");
		String visitId = getIntent().getStringExtra("visitid");
		String scid = getIntent().getStringExtra("scid");
		boolean isFromReports = getIntent().getBooleanExtra("isFromReports", false);

		SurveysApp.getsInstance().setSlmid(slmid);
		SurveysApp.getsInstance().setSLMTaskID(slmtaskid);
		SurveysApp.getsInstance().setCusid(cusid);
		SurveysApp.getsInstance().setVisitId(visitId);
		SurveysApp.getsInstance().setScid(scid);
		SurveysApp.getsInstance().setIsFromReports(isFromReports);
	}

	@Override
	public void onPreExecute() {

	}

	@Override
	public void onProgressUpdate(int percent) {

	}

	@Override
	public void onCancelled() {

	}

	@Override
	public void onBackPressed() {
		// The list loaders are destroyed before finishing so they don't keep running for this
		// screen.
		getFragmentManager().findFragmentById(R.id.surveys_intro_fragment_id).getLoaderManager().destroyLoader(SurveyIntroFragment.SAVED_SURVEYS_LIST_LOADER);
		getFragmentManager().findFragmentById(R.id.surveys_intro_fragment_id).getLoaderManager().destroyLoader(SurveyIntroFragment.TEMPLATE_SURVEYS_LIST_LOADER);
		((SurveysApp) getApplication()).clearDBFieldsLRUCache();
		// The result tells the launcher whether the survey was completed.
		if (((SurveysApp) getApplication()).isCompleted())
			setResult(RESULT_OK);
		else
			setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void onPostExecute(IResult result,
			gr.mivilin.headlessfragments.TaskCallBacks.FRAGMENT_ID type) {
		// The task result is an Object[] whose first element is expected to be the Survey.
		Object[] tempResults = (Object[]) result.getResult();
		((SurveysApp) getApplication()).setSurvey((Survey) tempResults[0]);

		((SurveyIntroFragment) getFragmentManager().findFragmentById(
				R.id.surveys_intro_fragment_id)).initLoaders();
	}

	@Override
	public void onDialogClick(int requestCode, Object[] params) {

	}

	@Override
	public void onDialogClick(ShowDialogListener.ID id, Object[] params) {

	}

	@Override
	public void showCustomDialog(gr.mivilin.actionbarlibrary.core.ShowDialogListener.ID id, Object[] params) {
		
	}

}
