/*
 * Shows a multiple-choice question as up to five checkboxes from the inflated layout, labelled
 * with the pick list's sorted tags. onFinishInflate must run before updateQuestion, since it
 * collects the checkboxes from the group layout. updateQuestion then labels, shows or hides, and
 * pre-checks them from the stored answers. A click on a checked box is mapped, through its view
 * id, to a tag id saved by updateQuestion and reported to the OnCheckBoxClickListener given to
 * setListener.
 */
package gr.mivilin.customviews.questionviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import gr.mivilin.classes.PickListTag;
import gr.mivilin.classes.QuestionPickList;
import gr.mivilin.classes.QuestionTypes;
import gr.mivilin.classes.SurveyQuestion;
import gr.mivilin.classes.SurveyTagObject;
import gr.mivilin.surveys.R;

import java.util.ArrayList;

public class QMultipleAnswersCheckBoxes extends QuestionView {

	private int[] checkBoxIds;
	private ArrayList<CheckBox> checkBoxes;
	private OnCheckBoxClickListener listener;
	private LinearLayout group;

	private ArrayList<Integer> pickListTagIds;


	public QMultipleAnswersCheckBoxes(Context context) {
		super(context);
		
	}
	
	public QMultipleAnswersCheckBoxes(Context context,
			AttributeSet attrs) {
		super(context, attrs);

	}

	public QMultipleAnswersCheckBoxes(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public void updateQuestion(int pos, SurveyQuestion question, QuestionPickList pickList, boolean enabled) {
		super.updateQuestion(pos, question, pickList, enabled);
		
		// Tag ids are rebuilt in sorted order on every update, so index i here matches checkbox i
		// in the click handler.
		pickListTagIds = new ArrayList<Integer>();
		if(this.pickList != null && this.pickList.getSortedPickListTags() != null && this.pickList.getSortedPickListTags().size() != 0) {
			for(int i = 0; i < this.pickList.getSortedPickListTags().size(); i++) {
				pickListTagIds.add(this.pickList.getSortedPickListTags().get(i).getId());
			}
			int cnt = 0;
			// Boxes past the number of tags are hidden. For example, three tags and five boxes
			// leave boxes 0 to 2 visible, boxes 3 and 4 gone, and a weight sum of 3.
			for(int i = 0; i < checkBoxes.size(); i++) {
				if(i < this.pickList.getSortedPickListTags().size()) {
					checkBoxes.get(i).setText(this.pickList.getSortedPickListTags().get(i).getDisplayValue());
					checkBoxes.get(i).setVisibility(View.VISIBLE);	
					cnt++;
				}
				else 
					checkBoxes.get(i).setVisibility(View.GONE);	
			}

			group.setWeightSum(cnt);
			// Every box is unchecked first so that checks left from a previous question do not
			// carry over.
			for(int i = 0; i < checkBoxes.size(); i++) {
				checkBoxes.get(i).setChecked(false);
			}

			if(question.getAnswers() != null && question.getAnswers().size() != 0) {
				for(int i = 0; i<question.getAnswers().size(); i++) {
					// The answer's pick list id finds the tag, and that tag's place in the sorted
					// list picks the checkbox to check. For quantity questions the stored value is
					// added on a new line under the label.
					int index = this.pickList.getSortedPickListTags().indexOf(this.pickList.getPickListTags().get(question.getAnswers().valueAt(i).getPickListID())); 
					CheckBox checkBox = checkBoxes.get(index);
					checkBox.setChecked(true);
					if(question.getType() == QuestionTypes.MultipleAnswerWithQuantities)
						checkBox.setText(checkBox.getText() +" \n"+question.getAnswers().valueAt(i).getStoreValue());

				}
			}
		}
		else {
			// With no tags, any stored answers are dropped and every checkbox is hidden.
			question.getAnswers().clear();
			for(int i = 0; i < checkBoxes.size(); i++) 
				checkBoxes.get(i).setVisibility(View.GONE);	
		}
	}

	@Override
	public void setListener(OnAnswerChanged listener) {
		// A listener that is not an OnCheckBoxClickListener makes this cast throw
		// ClassCastException.
		this.listener = (OnCheckBoxClickListener) listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		checkBoxIds = new int[5];
		checkBoxIds[0] = R.id.checkBox1;
		checkBoxIds[1] = R.id.checkBox2;
		checkBoxIds[2] = R.id.checkBox3;
		checkBoxIds[3] = R.id.checkBox4;
		checkBoxIds[4] = R.id.checkBox5;

		checkBoxes = new ArrayList<CheckBox>();
		group = (LinearLayout) findViewById(R.id.checkboxes_layout_id);

		// Only CheckBox children of the group are kept, in layout order, which fixes the index
		// used for labels and answers.
		for(int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if(child instanceof CheckBox) {
				checkBoxes.add((CheckBox)child);
				child.setOnClickListener(onclickListener);
			}
		}
	}


	private OnClickListener onclickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			boolean checked = ((CheckBox)v).isChecked();
			switch(v.getId()) {
			case R.id.checkBox1:
				sendClickedPosition(pickListTagIds.get(0), 1, qId, checked);
				break;

			case R.id.checkBox2:
				sendClickedPosition(pickListTagIds.get(1), 2,qId, checked);
				break;
			case R.id.checkBox3:
				sendClickedPosition(pickListTagIds.get(2), 3,qId, checked);
				break;

			case R.id.checkBox4:
				sendClickedPosition(pickListTagIds.get(3), 4,qId, checked);
				break;

			case R.id.checkBox5:
				sendClickedPosition(pickListTagIds.get(4), 5,qId, checked);
				break;
			}
		}
	}; 

	/**
	 * Unchecking reports nothing. A check sends the tag id together with that tag's own position
	 * from the pick list.
	 */
	private void sendClickedPosition(int pickListTagId, int position, int questionId, boolean isChecked) {
		if(isChecked) {
			PickListTag tag = pickList.getPickListTags().get(pickListTagId);
			listener.sendClickedPosition(pickListTagId, tag.getPosition(), questionId, isChecked);
		}
	}


	public interface OnCheckBoxClickListener extends OnAnswerChanged{
		public void sendClickedPosition(int pickListTagId, int position, int questionId, boolean isChecked);
	}

}
