/*
 * Loads the saved answers of one survey data record on a loader background thread and turns each
 * result row into a DataDetail. loadInBackground builds a SQL query that joins answers to their
 * questions, then to document images, and also to signatures when tblSignature has a signatureID
 * field. Rows are read through CursorCaseInsensitiveWrapper. The loader callbacks cache the last
 * list in mData and hand it back on restart without a new query, reloading only when content
 * changed or nothing is cached.
 */
package gr.mivilin.loaders;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import gr.mivilin.CursorLoader.support.CursorCaseInsensitiveWrapper;
import gr.mivilin.application.SurveysApp;
import gr.mivilin.classes.DataDetail;
import gr.mivilin.databasecommunication.DbHelper;
import gr.mivilin.databasecommunication.SqlUtilities;

import java.util.ArrayList;

public class SQLiteDataDetailsLoader extends AsyncTaskLoader<ArrayList<DataDetail>>{
	
	DbHelper db = null;
	String rawQuery = null; 
	String[] args = null;
	private Cursor cursor;
	private ArrayList<DataDetail> mData;
	private String dataDetailsId;

	public SQLiteDataDetailsLoader(Context context,DbHelper db, String rawQuery, String[] args,String dataDetailsId) {
		super(context); 
		this.db = db; 
		this.rawQuery = rawQuery; 
		this.args = args; 
		this.dataDetailsId = dataDetailsId;
	}
	
	/**
	 * Returns the list most recently passed to deliverResult, or null before the first delivery or
	 * after onReset.
	 */
	public ArrayList<DataDetail> getmData() {
		return mData;
	}
	
	
	/* Runs on a separate thread */
	@Override
	public ArrayList<DataDetail> loadInBackground() {
				
		ArrayList<DataDetail> datatails = new ArrayList<DataDetail>();
		
		/* Create a query for the answers */
		StringBuilder sb = new StringBuilder();
		// SignatureImage is selected only when this check passes, and the same check guards the
		// signature join below; the two must agree, since that column only exists once
		// tblSignature is joined.
		if(SqlUtilities.FieldExists(getContext(), db, "tblSignature", "signatureID", "0","0", "0", "0", ((SurveysApp)getContext().getApplicationContext()).getDBFieldsLRUCache())){
			sb.append("SELECT Store_Value,Q_Position,SPicklist_ID,SurveyQuestion_ID,QType,DocImageFilePath,DocImageID,ImageComments ,IsManual,DocImageFileUri ");
			sb.append(", SignatureImage ");
		}else{
			sb.append("SELECT Store_Value,Q_Position,SPicklist_ID,SurveyQuestion_ID,QType,DocImageFilePath,DocImageID,ImageComments ,IsManual,DocImageFileUri ");
		}
		sb.append("FROM (");
		// The inner query keeps only answers whose SurveyQuestion_ID matches a question, limits
		// them to the given record and sorts them by QType.
		sb.append("SELECT Store_Value,tblSurveyDataDetail.Q_Position,SPicklist_ID,SurveyQuestion_ID,QType");
		sb.append(" FROM tblSurveyDataDetail INNER JOIN tblSurveyQuestions");
		sb.append(" ON tblSurveyQuestions.Survey_QID = tblSurveyDataDetail.SurveyQuestion_ID");
		sb.append(" WHERE SurveyData_ID=");
		/* Double quotes inside the id are doubled so they cannot end the quoted value */
		sb.append("\"" + (dataDetailsId != null ? dataDetailsId.replace("\"", "\"\"") : null) + "\"");
		sb.append(" ORDER BY QType");
		sb.append(")");
		
		// The left outer joins keep every answer row even when no image or signature matches; the
		// joined columns then read as null.
		sb.append(" LEFT OUTER JOIN tblDocImages");
		sb.append(" ON tblDocImages.DocImageID=SPicklist_ID ");

		if(SqlUtilities.FieldExists(getContext(), db, "tblSignature", "signatureID", "0","0", "0", "0", ((SurveysApp)getContext().getApplicationContext()).getDBFieldsLRUCache())){
			sb.append("LEFT OUTER JOIN tblSignature ");
			sb.append(" ON tblSignature.signatureID=Store_Value");
		}
		
		String query = sb.toString();
		
		// On an empty result, moveToFirst leaves the cursor after the last row, so the loop runs
		// zero times and an empty list is returned.
		cursor = new CursorCaseInsensitiveWrapper(db.getReadableDatabase().rawQuery(query, args));
		cursor.moveToFirst();
		
		while(!cursor.isAfterLast())
		{
			try
			{
				DataDetail curDataDetail = new DataDetail();
				
				
				// Each field is set only when its column is in the result, so the same mapping
				// serves the query both with and without SignatureImage.
				if (cursor.getColumnIndex("Store_Value") != -1)
					curDataDetail.setStoreValue(cursor.getString(cursor.getColumnIndex("Store_Value")));
				if (cursor.getColumnIndex("Q_Position") != -1)
					curDataDetail.setqPosition(cursor.getInt(cursor.getColumnIndex("Q_Position")));
				if (cursor.getColumnIndex("SPicklist_ID") != -1)
					curDataDetail.setsPickListId(cursor.getInt(cursor.getColumnIndex("SPicklist_ID")));
				if (cursor.getColumnIndex("SurveyQuestion_ID") != -1)
					curDataDetail.setqId(cursor.getInt(cursor.getColumnIndex("SurveyQuestion_ID")));
				if (cursor.getColumnIndex("QType") != -1)
					curDataDetail.setqType(cursor.getInt(cursor.getColumnIndex("QType")));
				if (cursor.getColumnIndex("DocImageId") != -1)
					curDataDetail.setHasImageExtraInfo(true);
				if (cursor.getColumnIndex("ImageComments") != -1)
					curDataDetail.setImageComments(cursor.getString(cursor.getColumnIndex("ImageComments")));
				if (cursor.getColumnIndex("IsManual") != -1)
					curDataDetail.setIsManual(cursor.getInt(cursor.getColumnIndex("IsManual")));
				if (cursor.getColumnIndex("DocImageFilePath") != -1)
					curDataDetail.setImageFilePath(cursor.getString(cursor.getColumnIndex("DocImageFilePath")));

				// A null DocImageFileUri, as on rows with no matching image, leaves the URI unset
				// instead of being parsed.
				if (cursor.getColumnIndex("DocImageFileUri") != -1){
					String uriString =  cursor.getString(cursor.getColumnIndex("DocImageFileUri"));
					if(uriString != null)
						curDataDetail.setImageFileUri(Uri.parse(uriString));
				}
				if (cursor.getColumnIndex("SignatureImage") != -1)
					curDataDetail.setSignatureBase64(cursor.getBlob(cursor.getColumnIndex("SignatureImage"))); 
    			/* add the detail to the list */
				datatails.add(curDataDetail);
			}
			
			catch(Exception e)
			{
				// A row that throws while being read is logged and left out of the list, and the
				// loop still moves to the next row.
				e.printStackTrace();
			}
			
			
			cursor.moveToNext();
		}
		
		// Only the built list leaves this method, so the cursor is closed here on the background
		// thread.
		cursor.close();
		
		return datatails;
		
	}
	
	/* runs on UI */
	@Override
	public void deliverResult(ArrayList<DataDetail> data) {
		// After a reset the result is neither cached nor delivered.
		if(isReset())
		{
			releaseResources(data);
			return;
		}
		
		// The new list becomes the cache before delivery so that onStartLoading can resend it
		// later; the list it replaces is released afterwards.
		ArrayList<DataDetail> oldData = mData;
		mData = data;
		
		// Results that arrive while the loader is stopped are cached but not sent to the client.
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
		// A cached list is sent at once; a new query runs only if content changed since the last
		// load or there is no cache yet.
		if(mData != null)
		{
			deliverResult(mData);
		}
		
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
		// Any running load is cancelled before the cache is dropped, so the next start queries
		// again.
		onStopLoading();
		if(mData != null)
		{
			releaseResources(mData);
			mData = null;
		}
	}
	
	@Override
	public void onCanceled(ArrayList<DataDetail> data)
	{
		super.onCanceled(data);
		// A load that is cancelled before delivery has its result passed to releaseResources
		// instead of the client.
		releaseResources(data);
	}
	
	private void releaseResources(ArrayList<DataDetail> data)
	{
	}
	
}
