/*
 * Runs a caller-supplied SQL query on a background loader thread and maps each row to a DataHeader
 * describing a survey record. Every header is marked as edited or not according to the flag given
 * at construction. Results are cached in mData and redelivered on restart, and a new query runs
 * only when content changed or nothing is cached.
 */
package gr.mivilin.loaders;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;

import gr.mivilin.CursorLoader.support.CursorCaseInsensitiveWrapper;
import gr.mivilin.classes.DataHeader;
import gr.mivilin.databasecommunication.DbHelper;

import java.util.ArrayList;
import java.util.List;

public class SQLiteEditedSurveysLoader  extends AsyncTaskLoader<List<DataHeader>>{


	DbHelper db = null;
	String rawQuery = null; 
	String[] args = null;
	private Cursor cursor;
	private List<DataHeader> mData;
	private boolean isForEdit;

	public SQLiteEditedSurveysLoader(Context context,DbHelper db, String rawQuery, String[] args,boolean isForEdit) {
		super(context); 
		this.db = db; 
		this.rawQuery = rawQuery; 
		this.args = args; 
		this.isForEdit = isForEdit; 
	}

	public List<DataHeader> getmData() {
		return mData;
	}


	/* Runs on a separate thread */
	@Override
	public List<DataHeader> loadInBackground() {

		// The query text and bind arguments come unchanged from the constructor; on an empty
		// result the cursor starts after the last row and an empty list is returned.
		cursor =  new CursorCaseInsensitiveWrapper(db.getReadableDatabase().rawQuery(rawQuery, args));

		List<DataHeader> dataHeaders = new ArrayList<DataHeader>();

		/* Check if we can read data */
		cursor.moveToFirst();

		while(!cursor.isAfterLast())
		{   
			try
			{ 
				// A row whose conversion throws is logged and skipped, and the cursor still moves
				// on.
				DataHeader dataHeader = cursorRowToEditedSurvey(cursor);	
				dataHeaders.add(dataHeader);
			}

			catch(Exception e)
			{
				e.printStackTrace();
			}
			/* Go to the next table row */
			cursor.moveToNext();
		}

		/* Close cursor */
		cursor.close();

		return dataHeaders;

	}


	/** Convert the current cursor row to a DataHeader **/
	private DataHeader cursorRowToEditedSurvey(Cursor cursor) throws Exception
	{
		DataHeader dataHeader = new DataHeader();

		// Every header gets the same edited flag, taken from isForEdit, whatever the row holds.
		if(isForEdit){
			dataHeader.setEditedSurvey(true);
		}else{
			dataHeader.setEditedSurvey(false);
		}
		
		// Columns missing from the caller's query are simply left unset, so the query may select
		// any subset of these columns.
		if (cursor.getColumnIndex("Survey_ID") != -1)
			dataHeader.setSurveyId(cursor.getInt(cursor.getColumnIndex("Survey_ID")));
		if (cursor.getColumnIndex("CreateDate") != -1)
			dataHeader.setCreatedOnDate(cursor.getString(cursor.getColumnIndex("CreateDate")));
		if (cursor.getColumnIndex("Start_Time") != -1)
			dataHeader.setStartedOnDate(cursor.getString(cursor.getColumnIndex("Start_Time")));
		if (cursor.getColumnIndex("SurveyData_ID") != -1)
			dataHeader.setSurveyDataId(cursor.getString(cursor.getColumnIndex("SurveyData_ID")));
		if (cursor.getColumnIndex("description") != -1)
			dataHeader.setDescription(cursor.getString(cursor.getColumnIndex("description")));

		return dataHeader;

	}

	/* runs on UI */
	@Override
	public void deliverResult(List<DataHeader> data) {
		if(isReset())
		{
			releaseResources(data);
			return;
		}

		// The cache is replaced before delivery, delivery happens only while the loader is
		// started, and the replaced list is released.
		List<DataHeader> oldData = mData;
		mData = data;

		if(isStarted())
		{
			super.deliverResult(data);
		}

		if(oldData != null && oldData != data)
		{
			releaseResources(oldData);
		}
	}

	@Override
	protected void onStartLoading()
	{
		if(mData != null)
		{
			deliverResult(mData);
		}

		// On restart the cached list is sent first, then the query runs again only if content
		// changed or no list is cached.
		if(takeContentChanged() || mData == null)
		{
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading()
	{
		cancelLoad();
	}

	@Override
	protected void onReset()
	{
		// Any running load is stopped before the cache is cleared, so the next start runs the
		// query again.
		onStopLoading();
		if(mData != null)
		{
			releaseResources(mData);
			mData = null;
		}
	}

	@Override
	public void onCanceled(List<DataHeader> data)
	{
		super.onCanceled(data);
		releaseResources(data);
	}

	private void releaseResources(List<DataHeader> data)
	{
	}

}
