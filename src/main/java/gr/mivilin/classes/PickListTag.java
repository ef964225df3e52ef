/*
 * One selectable option of a pick list: id, code, display and stored values, position, filter and
 * other flags, a score, an SQL string, and media fields (media id, file name, local and downloaded
 * flags, URI). writeToParcel and the Parcel constructor move thirteen fields, ints, strings and a
 * float, in one fixed order. Values are read back by position, not by name.
 */
package gr.mivilin.classes;

import android.os.Parcel;
import android.os.Parcelable;

public class PickListTag implements Parcelable {

	/**
	 * PickList uses this id as the key for the tag, so two tags with the same id in one list
	 * replace each other.
	 */
	private int id;
	private String code;
	private String displayValue;
	private String storeValue;
	private int position;
	private int filter;
	private int other;
	private float answerScore;
	private String sql;

	// media support
	private int mediaId;
	private String fileName;
	private int isLocal;
	private String URI;
	private int downloaded;

	/**
	 * Sets the eight option fields; the media fields and sql stay 0 or null.
	 */
	public PickListTag(int id, String code, String displayValue,
                       String storeValue, int position, int filter, int other,
                       float answerScore) {
		this.id = id;
		this.code = code;
		this.displayValue = displayValue;
		this.storeValue = storeValue;
		this.position = position;
		this.filter = filter;
		this.other = other;
		this.answerScore = answerScore;
	}

	/**
	 * Sets other and answerScore to 0 and 0.0f explicitly; every other field is 0 or null.
	 */
	public PickListTag() {
		other = 0;
		answerScore = 0.0f;
	}
	
	/**
	 * Reads in exactly the order writeToParcel writes. Swapping two lines of the same type would
	 * quietly move values between fields. A type mismatch would misread every field after it.
	 */
	public PickListTag(Parcel in){
		this.id = in.readInt();
		this.code = in.readString();
		this.displayValue = in.readString();
		this.storeValue = in.readString();
		this.position = in.readInt();
		this.filter = in.readInt();
		this.other = in.readInt();
		this.answerScore = in.readFloat();
		this.mediaId =in.readInt();
		this.fileName =in.readString();
		this.isLocal =in.readInt();
		this.URI =in.readString();
		this.downloaded =in.readInt();
	}

	@Override
	public int describeContents(){
		return 0;
	}

	/**
	 * Keep this order in step with the Parcel constructor; mediaId through downloaded follow the
	 * score.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags){
		dest.writeInt(id);
		dest.writeString(code);
		dest.writeString(displayValue);
		dest.writeString(storeValue);
		dest.writeInt(position);
		dest.writeInt(filter);
		dest.writeInt(other);
		dest.writeFloat(answerScore);
		dest.writeInt(mediaId);
		dest.writeString(fileName);
		dest.writeInt(isLocal);
		dest.writeString(URI);
		dest.writeInt(downloaded);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDisplayValue() {
		return displayValue;
	}

	public void setDisplayValue(String displayValue) {
		this.displayValue = displayValue;
	}

	public String getStoreValue() {
		return storeValue;
	}

	public void setStoreValue(String storeValue) {
		this.storeValue = storeValue;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getFilter() {
		return filter;
	}

	public void setFilter(int filter) {
		this.filter = filter;
	}

	public int getOther() {
		return other;
	}

	public void setOther(int other) {
		this.other = other;
	}

	public float getAnswerScore() {
		return answerScore;
	}

	public void setAnswerScore(float answerScore) {
		this.answerScore = answerScore;
	}
	
	public int getMediaId() {
		return mediaId;
	}

	public void setMediaId(int mediaId) {
		this.mediaId = mediaId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getIsLocal() {
		return isLocal;
	}

	public void setIsLocal(int isLocal) {
		this.isLocal = isLocal;
	}

	public String getURI() {
		return URI;
	}

	/**
	 * Assigns the field directly, since the parameter name differs from the field URI.
	 */
	public void setURI(String uRI) {
		URI = uRI;
	}

	public int getDownloaded() {
		return downloaded;
	}

	public void setDownloaded(int downloaded) {
		this.downloaded = downloaded;
	}

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	/**
	 * Android calls createFromParcel to rebuild a tag through the Parcel constructor.
	 */
	public static final Parcelable.Creator<PickListTag> CREATOR = new Parcelable.Creator<PickListTag>() {
		public PickListTag createFromParcel(Parcel in) {
			return new PickListTag(in);
		}

		public PickListTag[] newArray(int size) {
			return new PickListTag[size];
		}
	};
}
