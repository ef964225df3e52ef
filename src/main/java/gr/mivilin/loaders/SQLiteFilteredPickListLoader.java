/*
 * Finds the picklist entries of one picklist code whose display text matches an optional filter,
 * and returns their SPicklistID values in list-position order. The query is built as text, with
 * the code and filter quoted inline. When the application has alphabet replacements, the filter
 * becomes a glob pattern with character classes; otherwise it becomes a LIKE pattern. When
 * tblSurveyPicklist has a sql field, the last non-null sql value has its $CUSID$, $SLMID$ and
 * $VISITID$ tokens filled from the application and is run, and one sequential number per row of
 * that result is appended to the returned list. The list is cached and redelivered through the
 * usual loader callbacks.
 */
package gr.mivilin.loaders;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;

import gr.mivilin.application.SurveysApp;
import gr.mivilin.classes.PickListTag;
import gr.mivilin.database.SurveysDataBaseCommunicationProperties;
import gr.mivilin.databasecommunication.DbHelper;
import gr.mivilin.databasecommunication.InteractingWithDatabaseManager;
import gr.mivilin.databasecommunication.SqlUtilities;
import gr.mivilin.extras.StringUtils;

import java.util.ArrayList;

public class SQLiteFilteredPickListLoader  extends AsyncTaskLoader<ArrayList<Integer>>{

	DbHelper db = null;
	String[] args = null;
	private Cursor cursor;
	private Cursor cursorPickListSql;
	private String pickListCode;
	private ArrayList<Integer> dataMap;
	private String filter;

	public SQLiteFilteredPickListLoader(Context context,DbHelper db, String pickListCode,String filter) {
		super(context); 
		this.db = db; 
		this.pickListCode = pickListCode; 
		this.filter = filter; 
	}

	public ArrayList<Integer> getmData() {
		return dataMap;
	}


	/* Runs on a separate thread */
	@Override
	public ArrayList<Integer> loadInBackground() {


		String sql_extra_field = "";
	    // The sql column is added to the select list only when it exists, and this same result
	    // later decides whether the dynamic rows are appended.
	    boolean exists = SqlUtilities.FieldExists(getContext(), db, "tblSurveyPicklist", "sql", "0","0", "0", "0", ((SurveysApp)getContext().getApplicationContext()).getDBFieldsLRUCache());
	    if(exists)
		      sql_extra_field = ", sql ";
		/* Single quotes inside the code are doubled so they cannot end the quoted value */
		String sql = "SELECT List_Position, SPicklistID,Filter, Display_Value, other " + sql_extra_field + "FROM tblSurveyPicklist  " + "WHERE Picklist_Code='" + (pickListCode != null ? pickListCode.replace("'", "''") : null) + "' ";

		StringBuilder query = new StringBuilder(sql);

		String[] alphabetReplacements = ((SurveysApp)getContext().getApplicationContext()).getAlphabetReplacements();
	   
		// For example, filter ab with no replacements inserts " AND Display_Value LIKE '%ab%' ",
		// while replacements holding "aá" insert " AND Display_Value glob '*[aá]b*' ". In SQLite,
		// GLOB is case-sensitive while LIKE ignores ASCII case. The clause goes before a lowercase
		// "order by" found past the first character, and otherwise at the end.
		if(filter!=null){
			int qpos = query.length();
			if (query.indexOf("order by") > 0)
				qpos = query.indexOf("order by");
			query.insert(qpos,
					" AND " + (alphabetReplacements!=null ? "Display_Value glob '*" : "Display_Value LIKE '%") + (alphabetReplacements!=null ? (findAndReplaceValuesWithBuilder(alphabetReplacements, filter)).replace("'", "''") : filter.replace("'", "''"))
					+ (alphabetReplacements!=null ? "*' " : "%' "));
		}

		// ORDER BY is appended only after the filter, so the AND clause stays inside the WHERE.
		sql = query.toString() + " ORDER BY List_Position";

		// This query runs through InteractingWithDatabaseManager with local database properties,
		// not through the db field.
		Cursor cursor = InteractingWithDatabaseManager.prepareCursorQueryWithLocalDB(getContext(),sql,new SurveysDataBaseCommunicationProperties(getContext())).getResult();

		/* Check if we can read data */
		cursor.moveToFirst();

		ArrayList<Integer> storeValues = new ArrayList<Integer>();

		while(!cursor.isAfterLast())
		{   
			try
			{ 
				PickListTag curPickListTag = new PickListTag();
				if (cursor.getColumnIndex("List_Position") != -1)
					curPickListTag.setPosition(cursor.getInt(cursor.getColumnIndex("List_Position"))-1);
				if (cursor.getColumnIndex("SPicklistID") != -1){
					curPickListTag.setId(cursor.getInt(cursor.getColumnIndex("SPicklistID")));
					// The returned list holds the ids in List_Position order.
					storeValues.add(cursor.getInt(cursor.getColumnIndex("SPicklistID")));
				}
				if (cursor.getColumnIndex("Display_Value") != -1)
					curPickListTag.setDisplayValue(cursor.getString(cursor.getColumnIndex("Display_Value")));
				if (cursor.getColumnIndex("Filter") != -1)
					curPickListTag.setFilter(cursor.getInt(cursor.getColumnIndex("Filter")));

				
				// When several rows carry sql, each later one replaces cursorPickListSql, so only
				// the last one is used below; the one it replaces is closed.
				if (cursor.getColumnIndex("Sql") != -1){
					String picklistSql = cursor.getString(cursor.getColumnIndex("sql"));
					if(picklistSql!=null){
						// Tokens are substituted before the statement runs; for example, "... =
						// $cusid$" with customer id 17 becomes "... = 17".
						String fullDynamicPickListsql = replaceTokensDynamicPicklistSql(picklistSql);
						if(cursorPickListSql!=null){
							cursorPickListSql.close();
						}
						cursorPickListSql =  InteractingWithDatabaseManager.prepareCursorQueryWithLocalDB(getContext(),fullDynamicPickListsql,new SurveysDataBaseCommunicationProperties(getContext())).getResult();
					}
				}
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
 
		// Dynamic rows are appended only when the sql column was selected; if no row carried sql,
		// cursorPickListSql may be null, and createDynamicPickList then adds nothing.
		if(!StringUtils.isEmpty(sql_extra_field)){
			createDynamicPickList(storeValues,cursorPickListSql);
		}
		
		return storeValues;
	}
	
	/**
	 * Appends 1, 2, 3 and so on, one number per row of the dynamic query, after the picklist ids;
	 * for example, ids [5, 9] and a three-row result give [5, 9, 1, 2, 3]. The cursor is closed at
	 * the end.
	 */
	private void createDynamicPickList(ArrayList<Integer> storeValues,Cursor cursorSql){
        
		if(cursorSql!=null){
			
			/* Check if we can read data */
			cursorSql.moveToFirst();
	        int pos =0;
	        pos++;
			while(!cursorSql.isAfterLast())
			{   
				try
				{ 
					PickListTag curPickListTag = new PickListTag();
					storeValues.add(pos++);
					if (cursorSql.getColumnIndex("DisplayValue") != -1)
						curPickListTag.setDisplayValue(cursorSql.getString(cursorSql.getColumnIndex("DisplayValue")));
					if (cursorSql.getColumnIndex("StoreValue") != -1)
						curPickListTag.setStoreValue(cursorSql.getString(cursorSql.getColumnIndex("StoreValue")));
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				/* Go to the next table row */
				cursorSql.moveToNext();
			}

			/* Close cursor */
			cursorSql.close();
		}		
	}
	
	
    /**
     * Each token is matched without regard to case by stripping its own dollar signs and wrapping
     * the bare name in escaped ones, so $CUSID$ also matches $cusid$, and every occurrence is
     * replaced.
     */
    private String replaceTokensDynamicPicklistSql(String sql) {
		
    	String[][] map_values = makeTokenValuesArray();
    	
    	for (int i = 0; i < map_values.length; i++) {  		
    		if (map_values[i][1].contains("$"))  
    			map_values[i][1] = map_values[i][1].replaceAll("\\$","\\\\\\$");  // Escape $ for use in the regex replacement
    		sql = sql.replaceAll("(?i)\\$" + map_values[i][0].substring(1, map_values[i][0].length() - 1) + "\\$", map_values[i][1]);               
    	}         
		return sql;
	}
    
	private String[][] makeTokenValuesArray() {
		// Each row pairs a fixed token with its current application value.
		String[][] map_values = new String[3][];

		map_values[0] = new String[2];
		map_values[0][0] = "$CUSID$";
		map_values[0][1] = ((SurveysApp)getContext().getApplicationContext()).getCusid();
		map_values[1] = new String[2];
		map_values[1][0] = "$SLMID$";
		
		// A missing SLMID or visit id is written as the text null, which the substituted SQL reads
		// as SQL NULL.
		if (((SurveysApp)getContext().getApplicationContext()).getSlmid() != null)
			map_values[1][1] = ((SurveysApp)getContext().getApplicationContext()).getSlmid();
		else  
			map_values[1][1] = "null";

		map_values[2] = new String[2];
		map_values[2][0] = "$VISITID$"; 
		String value = ((SurveysApp)getContext().getApplicationContext()).getVisitId();

		if (value != null)
			map_values[2][1] = value;
		else  
			map_values[2][1] = "null";
		
		return map_values;    
	}

	/* runs on UI */
	@Override
	public void deliverResult(ArrayList<Integer> data) {
		// A result arriving after reset is dropped; otherwise it is cached, delivered only while
		// started, and the replaced list is released.
		if(isReset())
		{
			releaseResources(data);
			return;
		}

		ArrayList<Integer> oldData = dataMap;
		dataMap = data;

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
		if(dataMap != null)
		{
			deliverResult(dataMap);
		}

		// The cached ids are resent on start, and the query reruns only when content changed or
		// nothing is cached.
		if(takeContentChanged() || dataMap == null)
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
		onStopLoading();
		if(dataMap != null)
		{
			releaseResources(dataMap);
			dataMap = null;
		}
	}

	@Override
	public void onCanceled(ArrayList<Integer> data)
	{
		super.onCanceled(data);
		releaseResources(data);
	}

	/**
	 * Each load closes its own picklist cursor.
	 */
	private void releaseResources(ArrayList<Integer> data)
	{
		if(cursor != null)
		{
			cursor.close();
		}
	}
	
    /**
     * Replaces each character of str_to_scan that occurs in a replacement string with that whole
     * string in brackets, using the first string that contains it, and copies every other
     * character. For example, replacements {"aá","eé"} and "café" give "c[aá]f[eé]". A null
     * replacement array returns the input unchanged, and an empty input gives an empty string.
     */
    public static String findAndReplaceValuesWithBuilder(String[] repl_values, String str_to_scan) {
    	
    	if(repl_values==null)
    		return str_to_scan;

		StringBuilder result = new StringBuilder();
		for(int i = 0; i < str_to_scan.length(); i++) {
		    boolean found = false;
		    for(String val: repl_values) {
		        if (val.contains(""+str_to_scan.charAt(i))) {
		            result.append("[").append(val).append("]");
		            found = true;
		            break;
		        }
		    }
		    if (!found) {
		        result.append(str_to_scan.charAt(i));
		    }
		}

		return result.toString();
	}

}
