/*
 * Represents one answer to a question: question and pick list ids, stored and displayed text, date
 * and time parts, a picked flag, image or video data and a score. SurveyQuestion keys its answers
 * by the pick list id held here and matches rule conditions against both ids. Instances cross an
 * Android Parcel field by field, and every constructor except the parcel one starts from the
 * no-argument constructor's -1 and empty-string defaults through this().
 */
package gr.mivilin.classes;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class SurveyTagObject implements Parcelable {
	private int questionID;
	private int pickListID;
	private String storeValue;
	private String displayValue;
	private int other;
	private int year;
	private int month;
	private int dayOfMonth;
	private int hour;
	private int min;
	private boolean is_picked = false;
	private String image_path = null;
	private byte[] image_thumbnail = null;
	private Uri image_uri = null;
	private int questionType = -1;
	private int isManual = -1;
	private float score;
	private int pickListPosition;
	private boolean isVideo;

	public boolean isVideo() {
		return isVideo;
	}

	public void setIsVideo(boolean isVideo) {
		this.isVideo = isVideo;
	}

	/**
	 * Every numeric field starts at -1 and both texts at empty strings, marking values that were
	 * never set; the constructors below override only what they receive.
	 */
	public SurveyTagObject() {
		super();
		questionID = -1;
		pickListID = -1;
		storeValue = "";
		displayValue = "";
		other = -1;
		year = -1;
		month = -1;
		dayOfMonth = -1;
		hour = -1;
		min = -1;
		is_picked = false;
		image_path = null;
		image_thumbnail = null;
		image_uri = null;
		questionType = -1;
		isManual = -1;
		score = -1;
		pickListPosition = -1;
	}
	
	/**
	 * Reads in exactly the order writeToParcel writes. isManual, isVideo and the thumbnail are not
	 * part of the parcel, so they come back as the field declarations leave them: -1, false and
	 * null.
	 */
	public SurveyTagObject(Parcel in) {
		this.questionID = in.readInt();
		this.pickListID = in.readInt();
		this.storeValue = in.readString();
		this.displayValue = in.readString();
		this.other = in.readInt();
		this.year = in.readInt();
		this.month = in.readInt();
		this.dayOfMonth = in.readInt();
		this.hour = in.readInt();
		this.min = in.readInt();

		int tmpBool = in.readInt();
		if (tmpBool == 1) {
			is_picked = true;
		} else {
			is_picked = false;
		}

		this.image_path = in.readString();
		// Uri is Parcelable, and a null uri written by writeParcelable reads back as null.
		this.image_uri = in.readParcelable(Uri.class.getClassLoader());
		this.questionType = in.readInt();
		this.score = in.readFloat();
		this.pickListPosition= in.readInt();
	}
	
	public SurveyTagObject(int questionID, int pickListID, String storeValue,
			String displayValue, float score,int pickListPosition) {
		this();
		this.questionID = questionID;
		this.pickListID = pickListID;
		this.storeValue = storeValue;
		this.displayValue = displayValue;
		this.score = score;
		this.pickListPosition = pickListPosition;
	}
	
	/**
	 * Takes id, both values, score and position from the pick list tag, so this answer's key in
	 * SurveyQuestion is the tag's id.
	 */
	public SurveyTagObject(int questionID,PickListTag pickListTag) {
		this();
		this.questionID = questionID;
		this.pickListID = pickListTag.getId();
		this.storeValue = pickListTag.getStoreValue();
		this.displayValue = pickListTag.getDisplayValue();
		this.score = pickListTag.getAnswerScore();
		this.pickListPosition = pickListTag.getPosition();
	}
	
	/**
	 * No pick list id is given, so it stays -1 and SurveyQuestion.addAnswer files every such
	 * answer under the key -1.
	 */
	public SurveyTagObject(int questionID, String storeValue,String displayValue,float score) {
		this();
		this.questionID = questionID;
		this.storeValue = storeValue;
		this.displayValue = displayValue;
		this.score = score;
	}

	/**
	 * Android finds this field by name to rebuild answers from a parcel.
	 */
	public static final Creator<SurveyTagObject> CREATOR = new Creator<SurveyTagObject>() {
		@Override
		public SurveyTagObject createFromParcel(Parcel in) {
			return new SurveyTagObject(in);
		}

		@Override
		public SurveyTagObject[] newArray(int size) {
			return new SurveyTagObject[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.questionID);
		dest.writeInt(this.pickListID);
		dest.writeString(this.storeValue);
		dest.writeString(this.displayValue);
		dest.writeInt(this.other);
		dest.writeInt(this.year);
		dest.writeInt(this.month);
		dest.writeInt(this.dayOfMonth);
		dest.writeInt(this.hour);
		dest.writeInt(this.min);
		// The picked flag travels as 1 or 0, and the parcel constructor treats only 1 as true.
		if (this.is_picked) {
			dest.writeInt(1);
		} else {
			dest.writeInt(0);
		}
		dest.writeString(this.image_path);
		dest.writeParcelable(this.image_uri, flags);
		dest.writeInt(this.questionType);
		dest.writeFloat(this.score);
		// This is the last value in the parcel; a field added here must be read at the same place
		// in the parcel constructor.
		dest.writeInt(this.pickListPosition);
	}

	/**
	 * @return the image_uri
	 */
	public Uri getImageUri() {
		return image_uri;
	}

	/**
	 * @param image_uri the image_uri to set
	 */
	public void setImageUri(Uri image_uri) {
		this.image_uri = image_uri;
	}
	
	public int getQuestionType() {
		return questionType;
	}

	public void setQuestionType(int questionType) {
		this.questionType = questionType;
	}

	public int getIsManual() {
		return isManual;
	}

	public void setIsManual(int isManual) {
		this.isManual = isManual;
	}
	
	public byte[] getImageThumbnail() {
		return image_thumbnail;
	}

	public void setImageThumbnail(byte[] image_thumbnail) {
		this.image_thumbnail = image_thumbnail;
	}

	public String getImagePath() {
		return image_path;
	}

	public void setImagePath(String image_path) {
		this.image_path = image_path;
	}

	public int getQuestionID() {
		return questionID;
	}

	public void setQuestionID(int questionID) {
		this.questionID = questionID;
	}

	public int getPickListID() {
		return pickListID;
	}

	public String getStoreValue() {
		return storeValue;
	}

	public String getDisplayValue() {
		return displayValue;
	}

	public int getOther() {
		return other;
	}

	public boolean getIsPicked() {
		return is_picked;
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDayOfMonth() {
		return dayOfMonth;
	}

	public void setPickListID(int id) {
		this.pickListID = id;
	}

	public void setStoreValue(String value) {
		this.storeValue = value;
	}

	public void setDisplayValue(String value) {
		this.displayValue = value;

	}

	public void setOther(int value) {
		this.other = value;
	}

	public void setIsPicked(boolean isPicked) {
		this.is_picked = isPicked;
	}

	public void setYear(int value) {
		this.year = value;
	}

	public void setMonth(int value) {
		this.month = value;

	}

	public void setDayOfMonth(int value) {
		this.dayOfMonth = value;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMin() {
		return min;
	}

	public void setMin(int min) {
		this.min = min;
	}
	
	public float getScore() {
		return this.score;
	}
	
	public void setScore(float score) {
		this.score = score;
	}
	
	public int getPickListPosition() {
		return pickListPosition;
	}

	public void setPickListPosition(int pickListPosition) {
		this.pickListPosition = pickListPosition;
	}
	
	/**
	 * Builds a new tag and copies each field through the setters, including isManual, isVideo and
	 * the thumbnail that a parcel round trip does not keep. The thumbnail array and Uri are the
	 * same objects as in the source, so writing into the array affects both tags.
	 */
	public static SurveyTagObject clone(SurveyTagObject tag) {
		SurveyTagObject temp = new SurveyTagObject();
		temp.setDayOfMonth(tag.getDayOfMonth());
		temp.setDisplayValue(tag.getDisplayValue());
		temp.setHour(tag.getHour());
		temp.setImagePath(tag.getImagePath());
		temp.setImageThumbnail(tag.getImageThumbnail());
		temp.setImageUri(tag.getImageUri());
		temp.setIsManual(tag.getIsManual());
		temp.setIsPicked(tag.getIsPicked());
		temp.setIsVideo(tag.isVideo);
		temp.setMin(tag.getMin());
		temp.setMonth(tag.getMonth());
		temp.setOther(tag.getOther());
		temp.setPickListID(tag.getPickListID());
		temp.setPickListPosition(tag.getPickListPosition());
		temp.setQuestionID(tag.getQuestionID());
		temp.setQuestionType(tag.getQuestionType());
		temp.setScore(tag.getScore());
		temp.setStoreValue(tag.getStoreValue());
		temp.setYear(tag.getYear());
		return temp;
	}


}
