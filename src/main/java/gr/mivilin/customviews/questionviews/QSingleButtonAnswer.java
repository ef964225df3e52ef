/*
 * Shows a question's answer as the text of a single button and hands clicks to an
 * OnButtonClickListener along with the question and its pick list. Date and time questions show
 * the first stored display value. Other questions show a summary of the answers in sorted tag
 * order, or a grey prompt when there are none. Without pick list tags, a non-date question has its
 * answers cleared and the button hidden.
 */
package gr.mivilin.customviews.questionviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import gr.mivilin.classes.PickListTag;
import gr.mivilin.classes.QuestionPickList;
import gr.mivilin.classes.QuestionTypes;
import gr.mivilin.classes.SurveyQuestion;
import gr.mivilin.classes.SurveyTagObject;
import gr.mivilin.surveys.R;

public class QSingleButtonAnswer extends QuestionView {

	private Button btn;
	private OnButtonClickListener listener;

	public QSingleButtonAnswer(Context context) {
		super(context);

	}

	public QSingleButtonAnswer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public QSingleButtonAnswer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void updateQuestion(int pos, SurveyQuestion question, QuestionPickList pickList, boolean enabled) {
		super.updateQuestion(pos, question, pickList, enabled);

		// Date and time questions need no pick list, so the button shows even when no tags exist.
		if(question.getType() == QuestionTypes.DateType || question.getType() == QuestionTypes.TimeType) {
			btn.setVisibility(View.VISIBLE);
			String s  = null;
			if(question.getAnswers() != null && question.getAnswers().size() > 0) {
				s = question.getAnswers().valueAt(0).getDisplayValue();
				btn.setTextColor(getResources().getColor(R.color.PocketBizBlackColorDark));

			}
			else {
				s = getContext().getString(R.string.click_here);
				btn.setTextColor(getResources().getColor(android.R.color.darker_gray));
			}
			btn.setText(s);
		}
		else {
			if(this.pickList != null && this.pickList.getSortedPickListTags() != null && this.pickList.getSortedPickListTags().size() != 0) {
				btn.setVisibility(View.VISIBLE);
				String s="";
				if(question.getAnswers() != null && question.getAnswers().size() > 0) {
					btn.setTextColor(getResources().getColor(R.color.PocketBizBlackColorDark));
					for(int i = 0; i < this.pickList.getSortedPickListTags().size(); i++) {
						PickListTag tag = this.pickList.getSortedPickListTags().get(i);
						// Answers are looked up by pick list tag id, so walking the sorted tags
						// fixes the order of the summary.
						SurveyTagObject obj = question.getAnswers().get(tag.getId());
						if (question.getAnswers().get(tag.getId()) != null) {
							// The first else pairs with the quantity check and the second with
							// this empty-string check. The first answer starts the text and later
							// ones are appended after a bullet. For example, answer A plus an
							// other-tag answer B with stored value x gives "A • (B) x".
							if(s.equals(""))
							if(question.getType() == QuestionTypes.MultipleAnswerWithQuantities)
								s = obj.getDisplayValue() + " "+ obj.getStoreValue();
							else {
								if(tag.getOther() == 1) {
									s = "(" +obj.getDisplayValue() + ") "+ obj.getStoreValue();
								}
								else s = obj.getDisplayValue(); 
							}
							else {
								if(question.getType() == QuestionTypes.MultipleAnswerWithQuantities)
									s = s +" \u2022 " + obj.getDisplayValue() + " "+ obj.getStoreValue();
								else {
									if(tag.getOther() == 1) 
										s = s + " \u2022 (" + obj.getDisplayValue() + ") " + obj.getStoreValue();
									else s = s +" \u2022 " + obj.getDisplayValue(); 

								}
							}
						}
					}
				}
				else {
					s = getContext().getString(R.string.click_here_to_choose_answers);
					btn.setTextColor(getResources().getColor(android.R.color.darker_gray));
				}
				btn.setText(s);
			}
			else {
				question.getAnswers().clear();
				btn.setVisibility(View.GONE);

			}
		}
		
		// The click handler is attached again on every update, including when the button is
		// hidden.
		btn.setOnClickListener(onclickListener);

	}

	@Override
	public void setListener(OnAnswerChanged listener) {
		// A listener that is not an OnButtonClickListener makes this cast throw
		// ClassCastException.
		this.listener = (OnButtonClickListener) listener;

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		btn = (Button) findViewById(R.id.multiple_answers_btn);
	} 
	
	private OnClickListener onclickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			listener.onButtonClicked(question, pickList);
		}
	};
	
}
