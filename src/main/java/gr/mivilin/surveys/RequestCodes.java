/*
 * Request code shared by MainActivity's startActivityForResult call and its onActivityResult
 * check.
 */
package gr.mivilin.surveys;

public class RequestCodes {
	public static final int QuestionListRequestCode = 1;
}
