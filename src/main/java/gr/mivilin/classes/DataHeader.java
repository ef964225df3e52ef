/*
 * Survey header fields (survey id, data id, created and started date strings, description, edited
 * flag) that can be passed through an Android Parcel. Parcel reads are positional, so
 * writeToParcel and the Parcel constructor must list the fields in the same order. A new field has
 * to be added at the same spot in both.
 */
package gr.mivilin.classes;

import android.os.Parcel;
import android.os.Parcelable;

public class DataHeader implements Parcelable {

	private int surveyId;
	private boolean isEditedSurvey;
	private String surveyDataId;
	private String createdOnDate;
	private String startedOnDate;
	private String description;

	
	/**
	 * Starts with surveyId -1 and isEditedSurvey false; the string fields stay null.
	 */
	public DataHeader(){
		this.surveyId = -1;
		this.isEditedSurvey = false;
	}
	
	public DataHeader(Parcel in){
		this.surveyId = in.readInt();
		this.surveyDataId = in.readString();
		this.createdOnDate = in.readString();
		this.startedOnDate = in.readString();
		this.description = in.readString();
		// The flag is read last, matching writeToParcel; only 1 gives true, so any other int, such
		// as 2, reads as false.
		this.isEditedSurvey = in.readInt()==1 ? true : false;
		
	}
	
	@Override
	public int describeContents(){
		return 0;		
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(surveyId);
		dest.writeString(surveyDataId);
		dest.writeString(createdOnDate);
		dest.writeString(startedOnDate);
		dest.writeString(description);
		// The flag goes into the parcel as an int, 1 for true and 0 for false.
		if(isEditedSurvey)
			dest.writeInt(1);
		else
			dest.writeInt(0);
	}
	
	
	public int getSurveyId() {
		return surveyId;
	}

	public void setSurveyId(int surveyId) {
		this.surveyId = surveyId;
	}

	public String getSurveyDataId() {
		return surveyDataId;
	}

	public void setSurveyDataId(String surveyDataId) {
		this.surveyDataId = surveyDataId;
	}

	public String getCreatedOnDate() {
		return createdOnDate;
	}

	public void setCreatedOnDate(String createdOnDate) {
		this.createdOnDate = createdOnDate;
	}

	
	public String getStartedOnDate() {
		return startedOnDate;
	}

	public void setStartedOnDate(String startedOnDate) {
		this.startedOnDate = startedOnDate;
	}


	public boolean isEditedSurvey() {
		return isEditedSurvey;
	}

	public void setEditedSurvey(boolean isEditedSurvey) {
		this.isEditedSurvey = isEditedSurvey;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	/**
	 * Android calls createFromParcel to rebuild a header through the Parcel constructor.
	 */
	public static final Parcelable.Creator<DataHeader> CREATOR = new Parcelable.Creator<DataHeader>() {
		public DataHeader createFromParcel(Parcel in) {
			return new DataHeader(in);
		}

		public DataHeader[] newArray(int size) {
			return new DataHeader[size];
		}
	};

}
