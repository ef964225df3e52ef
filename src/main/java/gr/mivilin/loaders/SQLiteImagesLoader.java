package gr.mivilin.loaders;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import gr.mivilin.classes.MediaFileObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads every image and video row of the external media store into a list, caching the last
 * delivered list in mData so a restart can redeliver it without a new query.
 */
public class SQLiteImagesLoader extends AsyncTaskLoader<List<MediaFileObject>> {

	private List<MediaFileObject> mData;

	public List<MediaFileObject> getmData() {
		return mData;
	}
	
	public SQLiteImagesLoader(Context context) {
		super(context);
	}

	@Override
	public List<MediaFileObject> loadInBackground() {
		List<MediaFileObject> listMediaFile = new ArrayList<MediaFileObject>();
		String[] selectionArgs = null;
		// Only image and video rows match. Every other media type, such as audio or plain files,
		// is left out of the result.
		String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "="
				+ MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE + " OR "
				+ MediaStore.Files.FileColumns.MEDIA_TYPE + "="
				+ MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
		String[] projection = { MediaStore.Files.FileColumns._ID,
				MediaStore.Files.FileColumns.TITLE, MediaStore.Files.FileColumns.DATA,
				MediaStore.Files.FileColumns.MEDIA_TYPE,
				MediaStore.Files.FileColumns.ORIENTATION };
		Cursor cursor = getContext().getContentResolver().query(
				MediaStore.Files.getContentUri("external"), projection,
				selection, selectionArgs, null);
		// The cursor is walked from first to after-last. An empty result never enters the loop and
		// yields an empty list.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			MediaFileObject mediaGalleryObj = new MediaFileObject();
			Uri imagesUri;
			int mediaType = cursor
					.getInt(cursor
							.getColumnIndex(android.provider.MediaStore.Files.FileColumns.MEDIA_TYPE));
			// Starts as true, so any row that is not an image is treated as a video. The selection
			// above leaves only videos in that case.
			boolean isVideo = true;
			String imageID;
			if (android.provider.MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE == mediaType) {
				isVideo = false;
			}
			if (isVideo) {
				imagesUri = android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				imageID = cursor.getString(cursor
						.getColumnIndex(android.provider.MediaStore.Files.FileColumns._ID));
			} else {
				imagesUri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				imageID = cursor.getString(cursor
						.getColumnIndex(android.provider.MediaStore.Files.FileColumns._ID));
			}
			mediaGalleryObj.setmIsVideo(isVideo);
			// The _ID comes from the Files table but is appended to the Images or Video URI. For
			// example, id 42 of a video gives the video content URI followed by "/42".
			mediaGalleryObj.setmMediaFileUri(Uri.withAppendedPath(imagesUri,
					imageID));

			mediaGalleryObj
					.setMediaFileData(cursor.getString(cursor
							.getColumnIndex(android.provider.MediaStore.Files.FileColumns.DATA)));

			mediaGalleryObj
					.setmOrientation(cursor
							.getInt(cursor
									.getColumnIndex(android.provider.MediaStore.Files.FileColumns.ORIENTATION)));
			listMediaFile.add(mediaGalleryObj);
			cursor.moveToNext();
		}
		cursor.close();

		return listMediaFile;
	}
	
	/**
	 * Called when there is new data to deliver to the client. The super class
	 * will take care of delivering it; the implementation here just adds a
	 * little more logic.
	 */
	@Override
	public void deliverResult(List<MediaFileObject> data) {
		if (isReset()) {
			// An async query came in while the loader is reset. We
			// don't need the result.
			releaseResources(data);
			return;
		}
		// Keeps the previous result so it can be released after the new one is handed over, but
		// never when the same list is redelivered.
		List<MediaFileObject> oldData = mData;
		mData = data;

		if (isStarted()) {
			// If the Loader is in a started state, have the superclass deliver
			// the results to the client.
			super.deliverResult(data);
		}

		// Invalidate the old data as we don't need it any more.
		if (oldData != null && oldData != data) {
			releaseResources(oldData);
		}
	}

	/**
	 * Handles a request to start the Loader.
	 */
	@Override
	protected void onStartLoading() {
		// Redelivers the cached list right away. A reload follows only on a content change or when
		// nothing is cached.
		if (mData != null) {
			// If we currently have a result available, deliver it
			// immediately.
			deliverResult(mData);
		}

		if (takeContentChanged() || mData == null) {
			// If the data has changed since the last time it was loaded
			// or is not currently available, start a load.
			forceLoad();
		}
	}

	/**
	 * Handles a request to stop the Loader.
	 */
	@Override
	protected void onStopLoading() {
		// Attempt to cancel de Loader task
		cancelLoad();
	}

	/**
	 * Handles a request to cancel a load.
	 */
	@Override
	public void onCanceled(List<MediaFileObject> data) {
		super.onCanceled(data);

		// Release the resources/
		releaseResources(data);
	}

	/**
	 * Handles the Loader's reset.
	 */
	@Override
	protected void onReset() {
		// Ensure the loader is stopped
		onStopLoading();

		// Release the resources
		if (mData != null) {
			releaseResources(mData);
			mData = null;
		}
	}

	/**
	 * Releases resources that has been initiated.
	 */
	private void releaseResources(List<MediaFileObject> data) {

	}
	
	
}
