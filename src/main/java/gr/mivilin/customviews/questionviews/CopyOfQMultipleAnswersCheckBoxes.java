/*
 * Shows a multiple-answer question as up to five checkboxes. onFinishInflate collects them, and
 * then each updateQuestion relabels them from the sorted pick-list tags, hides the spare ones and
 * rechecks the stored answers. A tap sends the tag id, the 1-based position and the checked state
 * to the OnCheckBoxClickListener, so setListener must run before the first tap.
 */
package gr.mivilin.customviews.questionviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import gr.mivilin.classes.QuestionPickList;
import gr.mivilin.classes.SurveyQuestion;
import gr.mivilin.surveys.R;

import java.util.ArrayList;

public class CopyOfQMultipleAnswersCheckBoxes extends QuestionView {

	private ArrayList<CheckBox> checkBoxes;
	private int[] checkBoxIds;
	/**
	 * Tag ids in sorted order, so index i belongs to checkbox i. Rebuilt on every update.
	 */
	private ArrayList<Integer> pickListTagIds;
	private QuestionPickList pickList;
	private LinearLayout group;
	
	public CopyOfQMultipleAnswersCheckBoxes(Context context) {
		super(context);
	}

	public CopyOfQMultipleAnswersCheckBoxes(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CopyOfQMultipleAnswersCheckBoxes(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void updateQuestion(int isMultichoiceAndPosition, SurveyQuestion question,
			QuestionPickList pickListForQuestion, boolean isFocused) {
		super.updateQuestion(isMultichoiceAndPosition, question, pickListForQuestion, isFocused);
		this.pickList = pickListForQuestion;
		pickListTagIds = new ArrayList<Integer>();
		int checkBoxDisplayCount = 0;
		// With a null pick list the checkboxes keep whatever text and checks they had before.
		if (pickList != null) {
			for (int i = 0; i < pickList.getPickListTags().size(); i++) {
				pickListTagIds.add(pickList.getSortedPickListTags().get(i).getId());
			}

			// With 3 tags and 5 checkboxes, boxes 0 to 2 get labels and are shown, boxes 3 and 4
			// go GONE, and the weight sum becomes 3.
			for (int i = 0; i < this.checkBoxes.size(); i++) {
				if (i < pickList.getPickListTags().size()) {
					this.checkBoxes.get(i).setText(pickList.getSortedPickListTags().get(i).getDisplayValue());
					this.checkBoxes.get(i).setVisibility(VISIBLE);
					checkBoxDisplayCount++;
				} else
					this.checkBoxes.get(i).setVisibility(GONE);
			}
			this.group.setWeightSum(checkBoxDisplayCount);

			// Every box is cleared first, so checks left over from an earlier question do not stay
			// when the view shows another one.
			for (int i = 0; i < this.checkBoxes.size(); i++) {
				this.checkBoxes.get(i).setChecked(false);
			}
			if (question.getAnswers() == null || question.getAnswers().size() == 0)
				return;

			// getPickListPosition is 1-based: position 1 checks checkBoxes index 0. A position
			// above the number of boxes throws IndexOutOfBoundsException.
			for (int i = 0; i < question.getAnswers().size(); ++i) {
				this.checkBoxes.get(question.getAnswers().valueAt(i).getPickListPosition() - 1).setChecked(true);
			}
		}
	}

	private OnClickListener onclickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			boolean isChecked = ((CheckBox) view).isChecked();
			// The position sent is index + 1, matching the 1-based positions above. A tap on a box
			// with any other id sends nothing.
			switch (view.getId()) {
			case R.id.checkBox1:
				listener.sendClickedPosition(pickListTagIds.get(0), 1, qId, isChecked);
				break;
			case R.id.checkBox2:
				listener.sendClickedPosition(pickListTagIds.get(1), 2, qId, isChecked);
				break;
			case R.id.checkBox3:
				listener.sendClickedPosition(pickListTagIds.get(2), 3, qId, isChecked);
				break;
			case R.id.checkBox4:
				listener.sendClickedPosition(pickListTagIds.get(3), 4, qId, isChecked);
				break;
			case R.id.checkBox5:
				listener.sendClickedPosition(pickListTagIds.get(4), 5, qId, isChecked);
				break;
			}
		}

	};

	private OnCheckBoxClickListener listener;

	@Override
	public void setListener(OnAnswerChanged onFinishedAnswer) {
		// A listener that does not implement OnCheckBoxClickListener throws ClassCastException
		// here.
		listener = (OnCheckBoxClickListener) onFinishedAnswer;
	}

	public interface OnCheckBoxClickListener extends OnAnswerChanged {

		public abstract void sendClickedPosition(int pickListTagId, int position, int questionId, boolean isChecked);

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
		checkBoxes = new ArrayList<>();
		// Only CheckBox children are collected, in child order. That order must match checkBox1 to
		// checkBox5 for the labels and the tap ids to line up.
		group = (LinearLayout) findViewById(R.id.checkboxes_layout_id);
		int cnt = group.getChildCount();
		for (int i = 0; i < cnt; i++) {
			View v = group.getChildAt(i);
			if (v instanceof CheckBox) {
				checkBoxes.add((CheckBox) v);
				v.setOnClickListener(onclickListener);
			}
		}
	}
}
