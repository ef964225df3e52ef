/*
 * Base callback for the question views' listeners: it reports an error message for a question
 * position.
 */
package gr.mivilin.customviews.questionviews;

public interface OnAnswerChanged {

	public abstract void showErrorMessage(int pos, String message);

}
