/*
 * Holds one media file's data string, URI, orientation, video flag, thumbnail bytes and an int
 * manual flag, and can be sent through an Android Parcel. writeToParcel and the Parcel constructor
 * handle the data string, video flag, URI and orientation, in that order.
 */
package gr.mivilin.classes;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class MediaFileObject implements Parcelable {

	private String mediaFileData;
	private Uri mMediaFileUri;
	private int mOrientation;
	private boolean mIsVideo;
	private byte[] mImageThumbnail;
	private int isManual;
	
	public int getIsManual() {
		return isManual;
	}

	public void setIsManual(int isManual) {
		this.isManual = isManual;
	}

	
	public int getmOrientation() {
		return mOrientation;
	}

	public void setmOrientation(int mOrientation) {
		this.mOrientation = mOrientation;
	}

	public String getMediaFileData() {
		return mediaFileData;
	}

	public void setMediaFileData(String mediaFileData) {
		this.mediaFileData = mediaFileData;
	}

	public Uri getmMediaFileUri() {
		return mMediaFileUri;
	}

	public void setmMediaFileUri(Uri mMediaFileUri) {
		this.mMediaFileUri = mMediaFileUri;
	}

	public byte[] getImageThumbnail() {
		return mImageThumbnail;
	}

	public void setImageThumbnail(byte[] imageThumbnail) {
		this.mImageThumbnail = imageThumbnail;
	}

	public boolean ismIsVideo() {
		return mIsVideo;
	}

	public void setmIsVideo(boolean mIsVideo) {
		this.mIsVideo = mIsVideo;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Leaves every field at its default: null references, orientation and manual flag 0, video
	 * flag false.
	 */
	public MediaFileObject() {

	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mediaFileData);
		// Written as 1 or 0; the reader treats only 1 as true.
		dest.writeInt(mIsVideo ? 1:0);
		// The URI travels in its string form and is rebuilt with Uri.parse in the Parcel
		// constructor.
		dest.writeString(String.valueOf(mMediaFileUri));
		dest.writeInt(mOrientation);
		
	}

	public MediaFileObject(Parcel in) {
		// read in the same order as writeToParcel
		mediaFileData = in.readString();
		mIsVideo = in.readInt()==1? true : false;
		mMediaFileUri = Uri.parse(in.readString());
		mOrientation = in.readInt();
	}

	/**
	 * Android uses this creator to rebuild objects through the Parcel constructor.
	 */
	public static final Parcelable.Creator<MediaFileObject> CREATOR = new Parcelable.Creator<MediaFileObject>() {
		public MediaFileObject createFromParcel(Parcel in) {
			return new MediaFileObject(in);
		}

		public MediaFileObject[] newArray(int size) {

			return new MediaFileObject[size];
		}

	};	
}
