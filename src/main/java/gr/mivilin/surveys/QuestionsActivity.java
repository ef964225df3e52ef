/*
 * Shows the answer list for one question picked from the survey list. The question and its pick
 * list are read from SurveysApp and put in a Bundle. The Bundle is passed to an image-based list
 * fragment for ImageSelectionType questions, or to a plain list fragment for any other type. A
 * fragment retained under "questionListFragment" is reused instead of being added again.
 */
package gr.mivilin.surveys;

import android.app.FragmentManager;
import android.os.Bundle;

import gr.mivilin.actionbarlibrary.core.AbstractActivity;
import gr.mivilin.actionbarlibrary.core.AbstractFragment;
import gr.mivilin.actionbarlibrary.core.ShowDialogListener;
import gr.mivilin.application.SurveysApp;
import gr.mivilin.classes.QuestionPickList;
import gr.mivilin.classes.QuestionTypes;
import gr.mivilin.classes.SurveyQuestion;
import gr.mivilin.fragments.questions.QuestionListFragment;
import gr.mivilin.fragments.questions.QuestionWithImagesListFragment;
import gr.mivilin.singleton.QuestionDataSingleton;

public class QuestionsActivity extends AbstractActivity {

	private AbstractFragment questionListFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.questions_activity_layout);
		// QuestionDataSingleton is cleared only on a fresh start, so answers in progress survive
		// rotation.
		if (savedInstanceState == null) {
			QuestionDataSingleton.clearData();
		}
		FragmentManager fm = getFragmentManager();
		// The caller must set the question on SurveysApp before launching; a null question fails
		// at getType.
		SurveyQuestion question = ((SurveysApp) getApplicationContext())
				.getQuestion();
		Bundle args = new Bundle();
		QuestionPickList questionsPickList = ((SurveysApp) getApplicationContext())
				.getPickList();
		args.putParcelable("pickList", questionsPickList);
		args.putParcelable("question", question);
		// question type 9 shows its answers together with images
		if (question.getType() == QuestionTypes.ImageSelectionType) {
			// The cast matches the fragment type this branch adds, because the question type does
			// not change across recreation.
			questionListFragment = (QuestionWithImagesListFragment) fm
					.findFragmentByTag("questionListFragment");
			if (questionListFragment == null) {
				questionListFragment = QuestionWithImagesListFragment
						.newInstance(args);
				fm.beginTransaction()
						.add(R.id.question_fragment_container,
								questionListFragment, "questionListFragment")
						.commit();
			}
		} else {
			questionListFragment = (QuestionListFragment) fm
					.findFragmentByTag("questionListFragment");
			if (questionListFragment == null) {
				questionListFragment = QuestionListFragment.newInstance(args);
				fm.beginTransaction()
						.add(R.id.question_fragment_container,
								questionListFragment, "questionListFragment")
						.commit();
			}
		}
	}

	/**
	 * Both state overrides only defer to the superclass.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * This screen opens no custom dialogs.
	 */
	@Override
	public void showCustomDialog(ShowDialogListener.ID id, Object[] params) {

	}
}
