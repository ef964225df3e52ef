/*
 * Pairs a question id with a pick-list id.
 */
package gr.mivilin.classes;

public class FocusedAnswer{

	private int questionId;
	private int pickListId;
	
	/**
	 * Defaults are questionId -1 and pickListId 0.
	 */
	public FocusedAnswer(){
		questionId = -1;
		pickListId = 0;
	}
	
	public FocusedAnswer(int questionId, int pickListId){
		this.questionId = questionId;
		this.pickListId = pickListId;
	}
	

	public int getQuestionId() {
		return questionId;
	}
	
	public void setQuestionId(int questionId) {
		this.questionId = questionId;
	}
	
	public int getPickListId() {
		return pickListId;
	}
	
	public void setPickListId(int pickListId) {
		this.pickListId = pickListId;
	}

	
}
