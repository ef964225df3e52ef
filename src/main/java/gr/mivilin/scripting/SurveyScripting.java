/*
 * Ties a survey's script to the survey screens. executeScript records the scripting point and
 * hands the point's JavaScript function name and the caller's follow-up Java method to the
 * ScriptingHandler base class. The base class calls getResultFromScript with the script's result,
 * which becomes the score parameter for the score point. While a script runs, its SF calls land in
 * the imple... hooks, which read the question list given through setQuestions.
 */
package gr.mivilin.scripting;

import android.app.Activity;
import android.util.SparseArray;

import gr.mivilin.actionbarlibrary.core.ShowDialogListener;
import gr.mivilin.application.SurveysApp;
import gr.mivilin.classes.QuestionTypes;
import gr.mivilin.classes.SurveyQuestion;
import gr.mivilin.classes.SurveyTagObject;
import gr.mivilin.extras.SurveysUtils;
import gr.mivilin.fragments.SurveyIntroFragment;
import gr.mivilin.fragments.SurveyListFragmentList;

import java.util.ArrayList;

/**
 * The scripting of a survey. Each scripting point runs its JavaScript function of the survey's
 * script and then the Java method of the caller; the answer hooks read the survey's questions.
 */
public class SurveyScripting extends ScriptingHandler {

	/**
	 * The scripting points, each with its JavaScript function and the Java method of the caller
	 * that follows it.
	 */
	public enum ScriptingEnum {
		/**
		 * Each constant pairs the function name searched for in the script with the method name of
		 * the caller that runs after it.
		 */
		ON_NEW_SURVEY("OnNewSurvey", SurveyIntroFragment.ON_NEW_SURVEY),
		CALCULATE_SCORE("CalculateSurveyScore", SurveyListFragmentList.UPDATE_SCORE_METHOD),
		BEFORE_SAVE("BeforeSave", SurveyListFragmentList.BEFORE_SAVED_METHOD),
		AFTER_SAVE("AfterSave", SurveyListFragmentList.AFTER_SAVED_METHOD);

		private final String javascriptFunction;
		private final String javaMethod;

		ScriptingEnum(String javascriptFunction, String javaMethod) {
			this.javascriptFunction = javascriptFunction;
			this.javaMethod = javaMethod;
		}
	}

	/**
	 * The list starts empty, so the hooks report no answers until setQuestions is called.
	 */
	private ArrayList<SurveyQuestion> questions = new ArrayList<SurveyQuestion>();
	private ShowDialogListener showDialogListener;
	/**
	 * getResultFromScript reads this field, so it holds the most recent executeScript point.
	 * Overlapping runs on one instance would overwrite it.
	 */
	private ScriptingEnum point;

	/**
	 * Scripting of the current survey of the application.
	 */
	public SurveyScripting(Activity activity, String scripts) {
		// This needs SurveysApp to hold a current survey, otherwise getSurvey() gives nothing to
		// read the id from.
		this(activity, scripts, SurveysApp.getsInstance().getSurvey().getId());
	}

	public SurveyScripting(Activity activity, String scripts, int surveyId) {
		super(activity, scripts, surveyId);
		scriptingHandler = new ScriptingMessagehandler(activity, this);
		// $CUSID$, $SLMID$, $SCID$, $VISITID$ and $ID$ in the script are replaced before it runs.
		replacedTokens = SurveysUtils.getTokens();
	}

	/**
	 * Runs the JavaScript function of the point and then the caller's Java method. The score runs
	 * in the background and its result goes to updateScore; without a script updateScore gets
	 * NOSCORE.
	 */
	public void executeScript(ScriptingEnum point, Object[] args, Object caller) {
		// The point is stored before the script runs so that getResultFromScript sees it.
		this.point = point;
		if (point == ScriptingEnum.CALCULATE_SCORE) {
			// This preset is what updateScore receives when the script has no CalculateSurveyScore
			// function or returns nothing.
			setJavaMethodParameters(SurveyListFragmentList.NOSCORE);
			getScriptAndExecuteInBackGround(point.javascriptFunction, args, caller, point.javaMethod);
		} else
			getScriptAndExecute(point.javascriptFunction, args, caller, point.javaMethod);
	}

	public void setQuestions(ArrayList<SurveyQuestion> questions) {
		this.questions = questions;
	}

	public void setShowDialogListener(ShowDialogListener showDialogListener) {
		this.showDialogListener = showDialogListener;
	}

	/**
	 * The score (a String, e.g. "7.0") becomes the parameter of updateScore; no result means
	 * NOSCORE.
	 */
	@Override
	protected boolean getResultFromScript(Object result) {
		// For the other points the result is ignored, and true is returned for every point.
		if (point == ScriptingEnum.CALCULATE_SCORE)
			setJavaMethodParameters(result == null ? SurveyListFragmentList.NOSCORE : result.toString());
		return true;
	}

	/**
	 * @return the ids of the answered questions
	 */
	@Override
	protected Object impleGetAnswersIds() {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		// A question counts as answered when its answers SparseArray has at least one entry.
		for (SurveyQuestion question : questions)
			if (question.getAnswers().size() != 0)
				ids.add(question.getId());
		return ids.toArray();
	}

	/**
	 * @return [score, weight]: the score of the answer, an array with the score of each answer for
	 * the multiple-answer types (3, 8, 13), or the given score when the question is not answered.
	 * An answer with the unset score -1 counts the given score.
	 */
	@Override
	protected Object[] impleGetAnswersScoreByQuestionId(int id, float score) {
		SurveyQuestion question = getQuestion(id);
		// An unknown id and an unanswered question both return the given score. The weight falls
		// back to 1 only when the question is not found.
		if (question == null || question.getAnswers().size() == 0)
			return new Object[]{(double) score, question == null ? 1d : (double) question.getWeight()};
		SparseArray<SurveyTagObject> answers = question.getAnswers();
		Object[] scores = new Object[answers.size()];
		// Worked example: given score 3, answers scored 5 and -1, weight 2. The scores become
		// {5.0, 3.0}, so a MultipleAnswer question returns [[5.0, 3.0], 2.0], while other types
		// return [5.0, 2.0].
		for (int i = 0; i < answers.size(); i++)
			scores[i] = (double) (answers.valueAt(i).getScore() == -1 ? score : answers.valueAt(i).getScore());
		// For types that are not multiple-answer, only the answer with the lowest SparseArray key
		// is used.
		return new Object[]{isMultipleAnswer(question) ? scores : scores[0], (double) question.getWeight()};
	}

	/**
	 * @return the store values of the answers of the question (empty when not answered)
	 */
	@Override
	protected Object impleGetAnswersStoreValuesByQuestionId(int id) {
		SurveyQuestion question = getQuestion(id);
		// An unknown id returns the same empty array as a question with no answers.
		if (question == null)
			return new Object[0];
		Object[] values = new Object[question.getAnswers().size()];
		for (int i = 0; i < values.length; i++)
			values[i] = question.getAnswers().valueAt(i).getStoreValue();
		return values;
	}

	/**
	 * This is a linear search, so if two questions share an id the first in list order wins.
	 */
	private SurveyQuestion getQuestion(int id) {
		for (SurveyQuestion question : questions)
			if (question.getId() == id)
				return question;
		return null;
	}

	private boolean isMultipleAnswer(SurveyQuestion question) {
		return question.getType() == QuestionTypes.MultipleAnswer
				|| question.getType() == QuestionTypes.MultipleAnswerWithQuantities
				|| question.getType() == QuestionTypes.MultipleAnswerWithList;
	}
}
