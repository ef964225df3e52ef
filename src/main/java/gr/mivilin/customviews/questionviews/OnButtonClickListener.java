/*
 * Callback that receives a question and its pick list when a button is clicked.
 */
package gr.mivilin.customviews.questionviews;

import gr.mivilin.classes.QuestionPickList;
import gr.mivilin.classes.SurveyQuestion;

public interface OnButtonClickListener extends OnAnswerChanged {

	public abstract void onButtonClicked(SurveyQuestion ques, QuestionPickList pickList);

}
