/*
 * Mutable holder for one captured answer: question and pick-list ids, question type and position,
 * a stored text value, an image's path, URI and comments, and raw signature bytes. It has no logic
 * and is not Parcelable; each setter keeps the reference it is given and each getter returns that
 * same reference.
 */
package gr.mivilin.classes;

import android.net.Uri;

public class DataDetail {
	
	private int sPickListId;
	private int qId;
	private int qType;
	private boolean hasImageExtraInfo;
	private String imageComments;
	private String imageFilePath;
	private Uri imageFileUri;
	/**
	 * Holds raw bytes; the getter returns this same array, so a caller that changes it changes the
	 * value held here.
	 */
	private byte [] signatureBase64;
	private int qPosition;
	private String storeValue;
	/**
	 * Kept as an int, not a boolean; nothing here limits its values, and it starts at 0.
	 */
	private int isManual;
	

	public byte[] getSignatureBase64() {
		return signatureBase64;
	}

	public void setSignatureBase64(byte[] signatureBase64) {
		this.signatureBase64 = signatureBase64;
	}

	public Uri getImageFileUri() {
		return imageFileUri;
	}

	public void setImageFileUri(Uri imageFileUri) {
		this.imageFileUri = imageFileUri;
	}

	public String getStoreValue() {
		return storeValue;
	}

	public void setStoreValue(String storeValue) {
		this.storeValue = storeValue;
	}

	public int getqPosition() {
		return qPosition;
	}

	public void setqPosition(int qPosition) {
		this.qPosition = qPosition;
	}

	public int getsPickListId() {
		return sPickListId;
	}

	public void setsPickListId(int sPickListId) {
		this.sPickListId = sPickListId;
	}

	public int getqId() {
		return qId;
	}

	public void setqId(int qId) {
		this.qId = qId;
	}

	public int getqType() {
		return qType;
	}

	public void setqType(int qType) {
		this.qType = qType;
	}
	
	public String getImageComments() {
		return imageComments;
	}

	public void setImageComments(String imageComments) {
		this.imageComments = imageComments;
	}

	/**
	 * Capitalised getter name; it returns hasImageExtraInfo, which is false until the setter runs.
	 */
	public boolean HasImageExtraInfo() {
		return hasImageExtraInfo;
	}

	public void setHasImageExtraInfo(boolean hasImageExtraInfo) {
		this.hasImageExtraInfo = hasImageExtraInfo;
	}

	public int getIsManual() {
		return isManual;
	}

	public void setIsManual(int isManual) {
		this.isManual = isManual;
	}

	public String getImageFilePath() {
		return imageFilePath;
	}

	public void setImageFilePath(String imageFilePath) {
		this.imageFilePath = imageFilePath;
	}

}
