package gr.mivilin.loaders;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;
import android.util.SparseArray;

import gr.mivilin.application.SurveysApp;
import gr.mivilin.classes.PickList;
import gr.mivilin.classes.PickListTag;
import gr.mivilin.database.SurveysDataBaseCommunicationProperties;
import gr.mivilin.databasecommunication.DbHelper;
import gr.mivilin.databasecommunication.InteractingWithDatabaseManager;
import gr.mivilin.databasecommunication.SqlUtilities;
import gr.mivilin.extras.StringUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Loads picklist rows for a set of codes and groups them into one PickList per Picklist_Code.
 * Lists whose tags carry an sql column are then rebuilt from that SQL.
 */
public class SQLitePickListLoader extends AsyncTaskLoader<HashMap<String,PickList>> {

	private HashMap<String,PickList> dataMap;

	public HashMap<String,PickList> getmData() {
		return dataMap;
	}
	
	DbHelper db = null;
	String rawQuery = null;
	String[] args = null;
	private Cursor cursor;
	private HashSet<String> pickListCodeSet;
	private Cursor cursorPickListSql;
	
	/**
	 * The set passed in is only read, so every load queries the same codes.
	 */
	public SQLitePickListLoader(Context context,DbHelper db,String rawQuery,String[] args,HashSet<String> pickListCodeSet) {
		super(context);
		this.db = db;
		this.rawQuery = rawQuery;
		this.args = args;
		this.pickListCodeSet = pickListCodeSet;
	}

	@Override
	public HashMap<String, PickList> loadInBackground() {
		HashMap<String, PickList> pickListsMap = new HashMap<String, PickList>();
		String sqlWhereClause = "WHERE ";
		Iterator<String> iter = pickListCodeSet.iterator();
		String sql;
		String sqlColumn = "";
		Cursor cursor = null;
		// With an empty code set no query runs and the map stays empty.
		if(iter.hasNext()){
			// The optional sql column is selected only when the table has it. A non-empty
			// sqlColumn later decides whether dynamic lists are built.
			if(SqlUtilities.FieldExists(getContext(), db, "tblSurveyPicklist", "sql", "0", "0", "0", "0",((SurveysApp)getContext().getApplicationContext()).getDBFieldsLRUCache())){
				sqlColumn = ", sql ";
			}
			
			// answerScore is selected only when present, so older tables without that column still
			// load.
			if(SqlUtilities.FieldExists(getContext(), db, "tblSurveyPicklist", "answerScore", "0", "0", "0", "0",((SurveysApp)getContext().getApplicationContext()).getDBFieldsLRUCache())){
				sql = "SELECT Picklist_Code, List_Position, SPicklistID,Filter, Display_Value, answerScore, Store_Value, other, tblMedia.MediaID, tblMedia.FileName, tblMedia.IsLocalFile, tblMedia.URI, tblMedia.Downloaded "+sqlColumn+"FROM tblSurveyPicklist LEFT OUTER JOIN tblMedia ON tblSurveyPicklist.MediaID = tblMedia.MediaID ";
			}else{
				sql = "SELECT Picklist_Code, List_Position, SPicklistID,Filter, Display_Value, Store_Value, other, tblMedia.MediaID, tblMedia.FileName, tblMedia.IsLocalFile, tblMedia.URI, tblMedia.Downloaded "+sqlColumn+"FROM tblSurveyPicklist LEFT OUTER JOIN tblMedia ON tblSurveyPicklist.MediaID = tblMedia.MediaID ";
			}
			
			// quotes inside the codes are escaped for the SQL literal
			sql += sqlWhereClause + "Picklist_Code='"+String.valueOf(iter.next()).replace("'", "''")+"'";
			while(iter.hasNext()){
				sql += "OR Picklist_Code='"	+ String.valueOf(iter.next()).replace("'", "''")+"'";
			}
			sql += "    ORDER BY "+ "SPicklistID";
			
			cursor = InteractingWithDatabaseManager.prepareCursorQueryWithLocalDB(getContext(), sql,new SurveysDataBaseCommunicationProperties(getContext())).getResult();
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				// A row that throws is printed and skipped. The loop still advances to the next
				// row.
				try{
				PickListTag tmpPickListTag = new PickListTag();
				// Every column is optional. getColumnIndex returns -1 for an absent column, and
				// the setter is then skipped.
				if(cursor.getColumnIndex("List_Position")!=-1){
					// List_Position is stored 1-based, so position 1 becomes 0 here.
					tmpPickListTag.setPosition(cursor.getInt(cursor.getColumnIndex("List_Position"))-1);//needs to start at 0
				}
				if(cursor.getColumnIndex("SPicklistID")!=-1){
					tmpPickListTag.setId(cursor.getInt(cursor.getColumnIndex("SPicklistID")));
				}
				
				if(cursor.getColumnIndex("other")!=-1){
					tmpPickListTag.setOther(cursor.getInt(cursor.getColumnIndex("other")));
				}
				if(cursor.getColumnIndex("Display_Value")!=-1){
					tmpPickListTag.setDisplayValue(cursor.getString(cursor.getColumnIndex("Display_Value")));
				}
				if(cursor.getColumnIndex("Store_Value")!=-1){
					tmpPickListTag.setStoreValue(cursor.getString(cursor.getColumnIndex("Store_Value")));
				}
				if(cursor.getColumnIndex("Filter")!=-1){
					tmpPickListTag.setFilter(cursor.getInt(cursor.getColumnIndex("Filter")));
				}
				if(cursor.getColumnIndex("Picklist_Code")!=-1){
					tmpPickListTag.setCode(cursor.getString(cursor.getColumnIndex("Picklist_Code")));
				}
				if(cursor.getColumnIndex("answerScore")!=-1){
					tmpPickListTag.setAnswerScore(cursor.getFloat(cursor.getColumnIndex("answerScore")));
				}
				// MediaID must be read before FileName, which is prefixed with it. For example,
				// media 12 with "a.png" becomes "12-a.png".
				if(cursor.getColumnIndex("MediaID")!=-1){
					tmpPickListTag.setMediaId(cursor.getInt(cursor.getColumnIndex("MediaID")));
				}
				if(cursor.getColumnIndex("FileName")!=-1){
					tmpPickListTag.setFileName(tmpPickListTag.getMediaId()+"-"+cursor.getString(cursor.getColumnIndex("FileName")));
				}
				if(cursor.getColumnIndex("isLocalFile")!=-1){
					tmpPickListTag.setIsLocal(cursor.getInt(cursor.getColumnIndex("isLocalFile")));
				}
				if(cursor.getColumnIndex("URI")!=-1){
					tmpPickListTag.setURI(cursor.getString(cursor.getColumnIndex("URI")));
				}
				if(cursor.getColumnIndex("Downloaded")!=-1){
					tmpPickListTag.setDownloaded(cursor.getInt(cursor.getColumnIndex("Downloaded")));
				}
				if(cursor.getColumnIndex("sql")!=-1){
					tmpPickListTag.setSql(cursor.getString(cursor.getColumnIndex("sql")));
				}
				// Rows come ordered by SPicklistID, so tags are added to each list in that order.
				if(pickListsMap.containsKey(tmpPickListTag.getCode())){
					pickListsMap.get(tmpPickListTag.getCode()).addPickListTag(tmpPickListTag);
				}else{
					pickListsMap.put(tmpPickListTag.getCode(), new PickList(tmpPickListTag.getCode()));
					pickListsMap.get(tmpPickListTag.getCode()).addPickListTag(tmpPickListTag);
				}
				}catch(Exception e){
					e.printStackTrace();
				}
				
				cursor.moveToNext();
				
			}
		}
		if(cursor!=null){
			cursor.close();
		}
		if(StringUtils.isEmpty(sqlColumn)==false){
			// putAll replaces any static list whose code also has a dynamic version, so such a
			// list ends up holding only the dynamic rows.
			pickListsMap.putAll(createDynamicPickList(pickListsMap, cursorPickListSql));
		}
		return 	pickListsMap;	
	}
	
	/**
	 * Builds one list per code from the rows that each tag's sql query returns. Tag positions and
	 * ids both run 1, 2, 3 in row order.
	 */
	private HashMap<String,PickList> createDynamicPickList(HashMap<String, PickList> pickListsMap,Cursor cursor){
		HashMap<String, PickList> pickListsMapDynamicList = new HashMap<String, PickList>();
		for(PickList tempPickList : pickListsMap.values()){
			SparseArray<PickListTag> tags = tempPickList.getPickListTags();
			for (int i = 0; i < tags.size(); i++) {
				String sql = tags.valueAt(i).getSql();
				if(StringUtils.isEmpty(sql)==false){
					sql = replaceTokensDynamicPicklistSql(sql);
					cursor = InteractingWithDatabaseManager.prepareCursorQueryWithLocalDB(getContext(), sql,new SurveysDataBaseCommunicationProperties(getContext())).getResult();
					
					if(cursor!=null){
						int x =1;
						
						cursor.moveToFirst();
						while (!cursor.isAfterLast()) {
							try{
								PickListTag tmpPickListTag = new PickListTag();
								tmpPickListTag.setPosition(x);
								
								x++;
								tmpPickListTag.setId(x - 1);
								tmpPickListTag.setCode(tempPickList.getCode());
								// The dynamic queries must name their columns DisplayValue and
								// StoreValue, without underscores. Otherwise the value stays
								// unset.
								if(cursor.getColumnIndex("DisplayValue")!=-1){
									tmpPickListTag.setDisplayValue(cursor.getString(cursor.getColumnIndex("DisplayValue")));
								}
								if(cursor.getColumnIndex("StoreValue")!=-1){
									tmpPickListTag.setStoreValue(cursor.getString(cursor.getColumnIndex("StoreValue")));
								}
								
								if(pickListsMapDynamicList.containsKey(tmpPickListTag.getCode())){
									pickListsMapDynamicList.get(tmpPickListTag.getCode()).addPickListTag(tmpPickListTag);
								}else{
									pickListsMapDynamicList.put(tmpPickListTag.getCode(), new PickList(tmpPickListTag.getCode()));
									pickListsMapDynamicList.get(tmpPickListTag.getCode()).addPickListTag(tmpPickListTag);
								}
								
							}catch(Exception e){
								e.printStackTrace();
							}
							
							cursor.moveToNext();
							
						}
						
						cursor.close();
					}
					
					
				}
			}
		}
		return pickListsMapDynamicList;
	}
	
	/**
	 * Swaps $CUSID$, $SLMID$ and $VISITID$ into the SQL, matching the tokens case-insensitively.
	 */
	private String replaceTokensDynamicPicklistSql(String sql) {
		String tokenRegExp;
		String[][] tokensValues = makeTokenValuesArray();
		for(int i=0; i<tokensValues.length; i++){
			// A "$" in a replacement would be read by replaceAll as a group reference, so it is
			// escaped: "a$b" becomes "a\$b".
			if(tokensValues[i][1].contains("$")){
				tokensValues[i][1] = tokensValues[i][1].replaceAll("\\$", "\\\\\\$");
			}
			//prepare RegExp string
			tokenRegExp = "(?i)\\$" + tokensValues[i][0].substring(1, tokensValues[i][0].length()-1) + "\\$";
			sql = sql.replaceAll(tokenRegExp, tokensValues[i][1]);
		}
		return sql;
	}
	
	
	/**
	 * 
	 * @return A 3x2 array with each token and the value that replaces it
	 */
	private String[][] makeTokenValuesArray(){
		String[][] tokensValues = new String[3][2];
		tokensValues[0][0] = "$CUSID$";
		tokensValues[0][1] = ((SurveysApp)getContext().getApplicationContext()).getCusid();
		tokensValues[1][0] = "$SLMID$";
		if(((SurveysApp)getContext().getApplicationContext()).getSlmid()!=null){
			tokensValues[1][1] = ((SurveysApp)getContext().getApplicationContext()).getSlmid();
		}else{
			// A missing value is written as the text null, so the SQL receives a bare NULL rather
			// than an empty literal.
			tokensValues[1][1] = "null";
		}
		
		tokensValues[2][0] = "$VISITID$";
		String visitid = ((SurveysApp)getContext().getApplicationContext()).getVisitId();
		if(visitid!=null){
			tokensValues[2][1] = visitid;
		}else{
			tokensValues[2][1] = "null";
		}
		return tokensValues;
	}
	
	/**
	 * Called when there is new data to deliver to the client. The super class
	 * will take care of delivering it; the implementation here just adds a
	 * little more logic.
	 */
	@Override
	public void deliverResult(HashMap<String,PickList> data) {
		if (isReset()) {
			// An async query came in while the loader is reset. We
			// don't need the result.
			releaseResources(data);
			return;
		}
		HashMap<String,PickList> oldData = dataMap;
		dataMap = data;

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
		if (dataMap != null) {
			// If we currently have a result available, deliver it
			// immediately.
			deliverResult(dataMap);
		}

		if (takeContentChanged() || dataMap == null) {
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
	public void onCanceled(HashMap<String,PickList> data) {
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
		if (dataMap != null) {
			releaseResources(dataMap);
			dataMap = null;
		}
	}

	/**
	 * Releases resources that has been initiated.
	 */
	private void releaseResources(HashMap<String,PickList> data) {
		if (cursor != null) {
			// release all resources used by the Loader
			cursor.close();
		}
		if (cursorPickListSql != null) {
			// release all resources used by the Loader
			cursorPickListSql.close();
		}

	}

}
