/*
 * Shows a single-choice question as a RadioGroup whose buttons are created in code, one per sorted
 * pick list tag. onFinishInflate finds the group and starts an empty button list. updateQuestion
 * grows that list when there are more tags than buttons, relabels and shows the first buttons,
 * hides the rest and selects the stored answer. Each button carries its tag id as its view tag,
 * which the click handler reads to report the choice to the OnCheckedRadioButtonChangeListener set
 * by setListener.
 */
package gr.mivilin.customviews.questionviews;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import gr.mivilin.classes.PickListTag;
import gr.mivilin.classes.QuestionPickList;
import gr.mivilin.classes.SurveyQuestion;
import gr.mivilin.classes.SurveyTagObject;
import gr.mivilin.surveys.R;

import java.util.ArrayList;

public class QOneAnswerRadioGroup extends QuestionView {

	private int[] radioButtonIds;
	private ArrayList<RadioButton> buttons;
	private OnCheckedRadioButtonChangeListener listener;
	private TextView textViewOther;
	private RadioGroup group;
	private ArrayList<Integer> pickListTagIds;
	public QOneAnswerRadioGroup(Context context) {
		super(context);
		
	}
	
	public QOneAnswerRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	public QOneAnswerRadioGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	
	public void updateQuestion(int pos, SurveyQuestion question, QuestionPickList pickList, boolean enabled) {
		super.updateQuestion(pos, question, pickList, enabled);
		
		// Only a "vertical" value, in any letter case, changes the orientation; other values leave
		// the group as it is.
		if(question.getOrientation().equalsIgnoreCase("vertical"))
			 group.setOrientation(LinearLayout.VERTICAL);

		pickListTagIds = new ArrayList<Integer>();
		if(this.pickList != null && this.pickList.getSortedPickListTags().size() != 0) {
			for(int i = 0; i < this.pickList.getSortedPickListTags().size(); i++) {
				// A fresh view id is generated per tag on every update, but only newly created
				// buttons take one. Buttons kept from earlier updates keep their ids.
				pickListTagIds.add(View.generateViewId());
			}
			// Buttons are added but never removed, so the list only grows. For example, four tags
			// after a six-tag question keep six buttons, with two hidden.
			if(buttons.size() < this.pickList.getSortedPickListTags().size()) {
				for(int i = buttons.size(); i < this.pickList.getSortedPickListTags().size(); i++) {
					buttons.add(i, addNewButton(this.pickList.getSortedPickListTags().get(i), pickListTagIds.get(i)));
					group.addView(buttons.get(i));
				}
			}
			int cnt = 0;
			for(int i = 0; i < buttons.size(); i++) {
				if(i < this.pickList.getSortedPickListTags().size()){
					buttons.get(i).setText(this.pickList.getSortedPickListTags().get(i).getDisplayValue());
					buttons.get(i).setTag(this.pickList.getSortedPickListTags().get(i).getId());
					buttons.get(i).setVisibility(View.VISIBLE);
					
					// Each visible button gets weight 1, and the group's weight sum is the visible
					// count, so the buttons share the space evenly.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					params.weight = 1;
					buttons.get(i).setLayoutParams(params);
					
					cnt++;
				}
				else
					buttons.get(i).setVisibility(View.GONE);
			}
			
			group.setWeightSum(cnt);
			
			if( question.getAnswers() != null && question.getAnswers().size() != 0) {
				// Only the first stored answer is shown, as a single selection.
				SurveyTagObject ar = question.getAnswers().valueAt(0);
				int index = this.pickList.getSortedPickListTags().indexOf(this.pickList.getPickListTags().get(ar.getPickListID())); 
				// For an "other" tag, a non-empty stored value is appended under the label of the
				// answer's button (at the tag's index in the sorted tags).
				if(this.pickList.getPickListTags().get(ar.getPickListID()).getOther() == 1) {
					String text;
					RadioButton b = buttons.get(index);
					if(!ar.getStoreValue().equals(""))
						text = b.getText() + " \n"+ar.getStoreValue();
					else 
						text = b.getText()+"";
					b.setText( text);
				}

				// Checking by view id lets the RadioGroup clear any other selection.
				group.check(buttons.get(index).getId());
			}
			else {
				// With no answer, any selection left from a previous question is cleared.
				group.clearCheck();
			}
		}
		else {
			// Without tags, stored answers are dropped and every button is hidden.
			question.getAnswers().clear();
			for(int i = 0; i < buttons.size(); i++) 
				buttons.get(i).setVisibility(View.GONE);
		}
	}

	private RadioButton addNewButton(PickListTag pickListTag, int viewId) {
		RadioButton button = new RadioButton(getContext());
		button.setText(pickListTag.getDisplayValue());
		button.setTag(pickListTag.getId());
		button.setId(viewId);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(onclickListener);
		// Left padding scales 10 by horizontal dpi over the 160 baseline, so an xdpi of 320 gives
		// 20 pixels.
		int padding = Math.round(10 *(getContext().getResources().getDisplayMetrics().xdpi/DisplayMetrics.DENSITY_DEFAULT));
		button.setPadding(padding ,0,0,0);
		return button;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		group = (RadioGroup) findViewById(R.id.radioGroup);
		textViewOther = (TextView) findViewById(R.id.other_text_view_id);
		buttons = new ArrayList<RadioButton>();
	}


	@Override
	public void setListener(OnAnswerChanged listener) {
		this.listener = (OnCheckedRadioButtonChangeListener) listener;
	}

	 private OnClickListener onclickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			RadioButton button = (RadioButton) v;
			boolean checked = button.isChecked();
			// The view tag holds the pick list tag id set when the button was created or
			// relabelled.
			int pickListTagId = (Integer) v.getTag();
			handleCheckedPosition(pickListTagId, qId, checked);
			// The listener receives the state the click produced before that state is inverted on
			// the button.
			button.setChecked(!checked);
		}
	 };

	 private void handleCheckedPosition(int pickListTagId, int questionId, boolean isChecked) {
		 // Only a checked state is reported, with the tag's own position looked up by its id.
		 if(isChecked) {
			 PickListTag tag = pickList.getPickListTags().get(pickListTagId);
			 listener.sendCheckedPosition(pickListTagId, tag.getPosition(), questionId);			 
		 }

	 }
	 
	 public interface OnCheckedRadioButtonChangeListener extends OnAnswerChanged {
		 public void sendCheckedPosition(int pickListTagId, int position, int questionId);		 
		 public void handleCheckedOther(int pickListTagId, int position, int questionId);
		 public void handleClickedOtherText(int pickListTagId, int position, int questionId);
	 }
	 
}
