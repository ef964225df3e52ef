/*
 * Declares how a question view binds a question and pick list, and sets itself up after inflation.
 */
package gr.mivilin.customviews.questionviews;

import gr.mivilin.classes.PickList;
import gr.mivilin.classes.SurveyQuestion;

public interface QuestionInterface {

    void updateQuestion(int position, SurveyQuestion question, PickList pickList, boolean isFocused);

    void onFinishInflate();
}
