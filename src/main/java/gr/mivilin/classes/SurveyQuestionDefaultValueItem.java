/*
 * Holds one default value item for a question as a pair of strings and carries it across an
 * Android Parcel. writeToParcel writes value1 then value2 and the parcel constructor reads them in
 * that order, so both sides must change together; the second value left null by the one-argument
 * constructor is written and read back as null.
 */
package gr.mivilin.classes;

import android.os.Parcel;
import android.os.Parcelable;

public class SurveyQuestionDefaultValueItem implements Parcelable {
	
	private String value1;
	private String value2;
	
	public SurveyQuestionDefaultValueItem() {
	}
	public SurveyQuestionDefaultValueItem(String value1, String value2) {
		super();
		this.value1 = value1;
		this.value2 = value2;
	}
	
	public SurveyQuestionDefaultValueItem(String value1) {
		super();
		this.value1 = value1;
	}
	
	public SurveyQuestionDefaultValueItem(Parcel in) {
		this.value1 = in.readString();
		this.value2 = in.readString();
	}
	
	/**
	 * Android finds this field by name to rebuild items from a parcel.
	 */
	public static final Parcelable.Creator<SurveyQuestionDefaultValueItem> CREATOR = new Parcelable.Creator<SurveyQuestionDefaultValueItem>() {
		@Override
		public SurveyQuestionDefaultValueItem createFromParcel(Parcel in) {
			return new SurveyQuestionDefaultValueItem(in);
		}

		@Override
		public SurveyQuestionDefaultValueItem[] newArray(int size) {
			return new SurveyQuestionDefaultValueItem[size];
		}
	};
	
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.value1);
		dest.writeString(this.value2);
	}
	
	public String getFirstValue() {
		return this.value1;
	}
	
	public String getSecondValue() {
		return this.value2;
	}
	
	public void setValue1(String value1) {
		this.value1 = value1;
	}
	
	public void setValue2(String value2) {
		this.value2 = value2;
	}

}
