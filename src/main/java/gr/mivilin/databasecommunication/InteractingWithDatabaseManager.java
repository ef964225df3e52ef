/*
 * Routes SQL selects and insert, update and delete commands either to a remote web service over
 * HTTP or to a local database, chosen by the mode code in a DatabaseCommunicationProperties
 * object. Every outcome is wrapped in a one-element JSONArray whose object carries a success flag
 * plus data, a result string or an error description. Online paths build a SQL string from a
 * command object and send it through DatabaseFunctions.executeHttpRequest, then unwrap the
 * processed response. Offline paths open a LocalDbManager, run the statement, turn any Cursor into
 * JSON and close the database again. The class keeps no state; the properties object supplies URL,
 * credentials, error texts and the logging flag on every call.
 */
package gr.mivilin.databasecommunication;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.net.HttpURLConnection;
import java.util.Locale;

import org.json.JSONException;

/*
 Result JSONArray structure of a select query:
 [
	{
	 	"success" : true|false,
	 	"description" : "" --> IF success=>false
	 	"data" : <JSONArray> --> IF success=>true
	}
 ]

The result of a local insert command will be returned with this JSONArray:
[
 	{
 		"success" : true|false,
 	 	"description" : "" --> IF success=>false
 	 	"jsonresult" : "[{tempID:123}]" --> IF success=>true && scope_identity is true
 	}
]

Possible error codes:
JSONHTTPERRORCODE
JSONLOCALDBERRORCODE
JSONGENERALERRORCODE

MODE_OFFLINE and MODE_ONLINE are used as constants to check if we have Online or Offline mode.
Online mode: The queries and the insert/update/delete commands are executed through the WebService.
Offline mode: The queries and the insert/update/delete commands are executed in the local database.
*/
public class InteractingWithDatabaseManager {
	/**
	 * Web-service method names: selects and commands that must return rows go to GETEXTENSIVEDATA,
	 * while commands sent with COMMAND_NO_RESULTS_CODE go to EXECUTEQUERY.
	 */
	private static final String GETEXTENSIVEDATA = "GetExtensiveDataTable2";
	private static final String EXECUTEQUERY = "ExecuteQuery2";
	/**
	 * Request parameter names, always sent as one array whose positions match the value array
	 * built at each call: SQL, company id, user name, password, application version.
	 */
	private static final String SQL_PARAM = "SqlString";
	private static final String COMPANYID_PARAM = "CompanyID";
	private static final String USERNAME_PARAM = "UserName";
	private static final String PASSWORD_PARAM = "Password";
	private static final String APPLICATION_VERSION = "ApplicationVersion";
	
	/**
	 * Keys of the JSON objects this class returns; callers read JSONSTATUS first, then JSONDATA
	 * for selects, JSONRESULT for local inserts, or JSONDESCRIPTION when the status is false.
	 */
	public static final String JSONSTATUS = "success";
	public static final String JSONDATA = "data";
	public static final String JSONRESULT = "jsonresult";
	public static final String JSONDESCRIPTION = "description";
	
	/**
	 * Origin codes for createErrorJsonArray(String, int); all three produce the same JSON, so they
	 * only label the failing side at the call site.
	 */
	public static final int JSONHTTPERRORCODE = 0;
	public static final int JSONLOCALDBERRORCODE = 1;
	public static final int JSONGENERALERRORCODE = 2;
	
	/**
	 * Compared with getOfflineOnlineMode; the general methods test only for MODE_OFFLINE, so any
	 * other value, not just MODE_ONLINE, takes the web-service branch.
	 */
	public static final int MODE_ONLINE = 1;
	public static final int MODE_OFFLINE = 2;
	
	/**
	 * Choice passed to executeWebServiceCommand: COMMAND_NO_RESULTS_CODE selects EXECUTEQUERY, any
	 * other value selects GETEXTENSIVEDATA so a trailing SELECT can return rows.
	 */
	public static final int COMMAND_NO_RESULTS_CODE = 100;
	public static final int COMMAND_WITH_RESULTS_CODE = 101;

	/*Runs a SQL Query for a select and returns the select results */
	@Deprecated
	public static JSONArray executeQuery (Activity activity, String sqlString, ProgressDialog progressDialog, DatabaseCommunicationProperties propertiesObject)
	{
		JSONArray queryResult = new JSONArray();
		//Check if we want to report the communication query
		boolean writeDBCommunicationFile = getWriteCommunicationFileLog(propertiesObject);
		int modeCode = getOfflineOnlineCode(propertiesObject);
		
		// Offline runs the SQL against the database named by the SLMID; online sends it with the
		// activity and dialog so the response processor can use them.
		if (modeCode == MODE_OFFLINE)
		{
			//Offline
			queryResult = communicationWithLocalDB(activity, sqlString, propertiesObject);
		}
		else //Online
		{
			queryResult = communicationWithWebService(activity, sqlString, progressDialog, propertiesObject);
		}
		
		//If we want to see the queries
		if (writeDBCommunicationFile)
			CommunicationWithWSReporter.writeToFile(sqlString);
		return queryResult;
	}
	
	/*Runs a SQL Query for a select and returns the select results */
	public static JSONArray executeQueryWithoutProgressDialog(Context context, String sqlString, DatabaseCommunicationProperties propertiesObject)
	{
		// Same flow as executeQuery but needs only a Context, because the online branch uses the
		// processor's variant that takes no Activity or dialog.
		JSONArray queryResult = new JSONArray();
		//Check if we want to report the communication query
		boolean writeDBCommunicationFile = getWriteCommunicationFileLog(propertiesObject);
		int modeCode = getOfflineOnlineCode(propertiesObject);
		
		if (modeCode == MODE_OFFLINE)
		{
			//Offline
			queryResult = communicationWithLocalDB(context, sqlString, propertiesObject);
		}
		else //Online
		{
			// The result here is already normalised to [{"success":true,"data":[...]}] or an error
			// array, the same shape the offline branch produces.
			queryResult = communicationWithWebServiceWithoutDialog(sqlString, propertiesObject);
		}
		
		//If we want to see the queries
		if (writeDBCommunicationFile)
			CommunicationWithWSReporter.writeToFile(sqlString);
		return queryResult;
	}
	
	/*Runs only queries for offline mode */
	public static JSONArray executeQueryOffline(Context context, String sqlString, DatabaseCommunicationProperties propertiesObject)
	{
		// Unlike the general query methods, online mode is refused here instead of falling through
		// to the web service.
		JSONArray queryResult = new JSONArray();
		//Check if we want to report the communication query
		boolean writeDBCommunicationFile = getWriteCommunicationFileLog(propertiesObject);
		int modeCode = getOfflineOnlineCode(propertiesObject);
		
		// The SQL is logged only inside the offline branch, so a refused online call leaves no log
		// entry.
		if (modeCode == MODE_OFFLINE)
		{
			//Offline
			queryResult = communicationWithLocalDB(context, sqlString, propertiesObject);
			//If we want to see the queries
			if (writeDBCommunicationFile)
				CommunicationWithWSReporter.writeToFile(sqlString);
		}
		else //Online
		{
			String errorMessage = "executeQueryOffline: You tried to execute an Online Query.";
			// A general-error array is returned with success false; nothing is sent over the
			// network in this case.
			queryResult = createErrorJsonArray(errorMessage, JSONGENERALERRORCODE);
		}
		
		return queryResult;
	}
	
	/*Runs only queries for offline mode 
	 * The given id is used instead of the SLMID to open the local database
	 *  */
	public static JSONArray executeQueryOffline(Context context, String sqlString, DatabaseCommunicationProperties propertiesObject, String dbIdentifier)
	{
		// Same as the other executeQueryOffline except that the local database is opened by
		// dbIdentifier instead of the SLMID from the properties.
		JSONArray queryResult = new JSONArray();
		//Check if we want to report the communication query
		boolean writeDBCommunicationFile = getWriteCommunicationFileLog(propertiesObject);
		int modeCode = getOfflineOnlineCode(propertiesObject);
		
		if (modeCode == MODE_OFFLINE)
		{
			//Offline
			queryResult = communicationWithLocalDB(context, sqlString, propertiesObject, dbIdentifier);
			//If we want to see the queries
			if (writeDBCommunicationFile)
				CommunicationWithWSReporter.writeToFile(sqlString);
		}
		else //Online
		{
			String errorMessage = "executeQueryOffline: You tried to execute an Online Query.";
			queryResult = createErrorJsonArray(errorMessage, JSONGENERALERRORCODE);
		}
		
		return queryResult;
	}
	
	/*
	 * Executes a General Insert Command. 
	 * 
	 * If it's an Insert with scope identity, so we need to take the temporary id,
	 * it returns a JSONArray with the result temp id.
	 * If it's only an insert command it returns only the status, ...true|false...
	 */
	@Deprecated
	public static JSONArray executeGeneralSingleInsertCommand (Activity activity, InsertCommand insertCommand, ProgressDialog progressDialog, 
			DatabaseCommunicationProperties propertiesObject)
	{
		JSONArray queryResult = new JSONArray();
		String sqlString; //To save the sql string that will be generated according to the result
		// The scope-identity flag drives both paths: offline it asks the local insert for
		// last_insert_rowid, online it appends a SCOPE_IDENTITY select and switches the endpoint.
		boolean hasScopedIdentity = insertCommand.hasScopeIdentity();
		int modeCode = getOfflineOnlineCode(propertiesObject);
		String slmid = propertiesObject.getSLMID();
		
		if (modeCode == MODE_OFFLINE)
		{
			//Offline
			try {
				// An ArrayIndexOutOfBoundsException here comes from a values row with fewer than
				// two entries; it is turned into a local-database error array instead of
				// propagating.
				queryResult = executeAndTransformInsertCommand(activity, slmid, insertCommand, hasScopedIdentity, propertiesObject);
			}
			catch (ArrayIndexOutOfBoundsException aioobe)
			{
				String errorMessage = "Parameters values isn't correct";
				return createErrorJsonArray(errorMessage, JSONLOCALDBERRORCODE);
			}
		}
		else //Online
		{
			//Create the insert command according to the data given
			try
			{
				// Building the SQL can throw when unicodeFields is shorter than values or a values
				// row lacks its value entry; that becomes an HTTP-coded error array before any
				// request is made.
				sqlString = createInsertCommandForOnlineExecution(insertCommand, hasScopedIdentity);
			}
			catch (ArrayIndexOutOfBoundsException aioobe)
			{
				String errorMessage = "Parameters values isn't correct";
				return createErrorJsonArray(errorMessage, JSONHTTPERRORCODE);
			}
			
			//Execute the insert command
			if (hasScopedIdentity)
				queryResult = executeWebServiceCommand(activity, sqlString, COMMAND_WITH_RESULTS_CODE, progressDialog, propertiesObject);
			else
				queryResult = executeWebServiceCommand(activity, sqlString, COMMAND_NO_RESULTS_CODE, progressDialog, propertiesObject);
			//If we want to see the queries
			if (getWriteCommunicationFileLog(propertiesObject))
				CommunicationWithWSReporter.writeToFile(sqlString);
		}
		// Only the online branch writes the SQL to the log; the offline insert leaves no log
		// entry.
		return queryResult;
	}
	
	/**
	 * Offline-only insert: runs the command against the SLMID database and refuses online mode
	 * with a general error instead of contacting the web service.
	 */
	public static JSONArray executeGeneralSingleInsertCommandOffline (Context context, InsertCommand insertCommand,
			DatabaseCommunicationProperties propertiesObject)
	{
		JSONArray queryResult = new JSONArray();
		boolean hasScopedIdentity = insertCommand.hasScopeIdentity();
		int modeCode = getOfflineOnlineCode(propertiesObject);
		String slmid = propertiesObject.getSLMID();
		
		if (modeCode == MODE_OFFLINE)
		{
			//Offline
			try {
				// On success the array holds jsonresult as a string, "[]" or "[{"tempID":...}]"
				// depending on the command's scope-identity flag.
				queryResult = executeAndTransformInsertCommand(context, slmid, insertCommand, hasScopedIdentity, propertiesObject);
			}
			catch (ArrayIndexOutOfBoundsException aioobe)
			{
				String errorMessage = "Parameters values isn't correct";
				return createErrorJsonArray(errorMessage, JSONLOCALDBERRORCODE);
			}
		}
		else //Online
		{
			String errorMessage = "executeGeneralSingleInsertCommandOffline: You tried to execute an Online Command.";
			queryResult = createErrorJsonArray(errorMessage, JSONGENERALERRORCODE);
		}
		return queryResult;
	}
	
	/*
	 * Executes a General Update Command.
	 * 
	 * It returns a JSONArray in order to be formated as the other general sql queries
	 */
	@Deprecated
	public static JSONArray executeGeneralSingleUpdateCommand (Activity activity, UpdateCommand updateCommand, ProgressDialog progressDialog,
			DatabaseCommunicationProperties propertiesObject)
	{
		// Online updates are sent to EXECUTEQUERY with no rows expected; offline updates go
		// through executeAndTransformUpdateCommand, which returns [{"success":true}] on success.
		JSONArray queryResult = new JSONArray();
		String sqlString;
		int modeCode = getOfflineOnlineCode(propertiesObject);
		String slmid = propertiesObject.getSLMID();
		
		if (modeCode == MODE_OFFLINE)
		{
			//Offline
			queryResult = executeAndTransformUpdateCommand(activity, slmid, updateCommand, propertiesObject);
		}
		else //Online
		{
			try
			{
				// Throws when unicodeFields has fewer entries than values or a values row lacks
				// its value; the caller gets an HTTP-coded error array.
				sqlString = createUpdateCommandForOnlineExecution (updateCommand);
			}
			catch (ArrayIndexOutOfBoundsException aioobe)
			{
				String errorMessage = "Parameters values isn't correct";
				return createErrorJsonArray(errorMessage, JSONHTTPERRORCODE);
			}
			
			// The raw processed web-service array is returned here, not rewrapped with JSONSTATUS
			// and JSONDATA.
			queryResult = executeWebServiceCommand(activity, sqlString, COMMAND_NO_RESULTS_CODE, progressDialog, propertiesObject);
			//If we want to see the queries
			if (getWriteCommunicationFileLog(propertiesObject))
				CommunicationWithWSReporter.writeToFile(sqlString);
		}
		
		return queryResult;
	}
	
	/**
	 * Offline-only update: refuses online mode with a general error; offline it sets null or
	 * "null" values to SQL NULL through executeUpdatesInLocalDb.
	 */
	public static JSONArray executeGeneralSingleUpdateCommandOffline (Context context, UpdateCommand updateCommand,
			DatabaseCommunicationProperties propertiesObject)
	{
		JSONArray queryResult = new JSONArray();
		int modeCode = getOfflineOnlineCode(propertiesObject);
		String slmid = propertiesObject.getSLMID();
		
		if (modeCode == MODE_OFFLINE)
		{
			//Offline
			queryResult = executeAndTransformUpdateCommand(context, slmid, updateCommand, propertiesObject);
		}
		else //Online
		{
			String errorMessage = "executeGeneralSingleUpdateCommandOffline: You tried to execute an Online Command.";
			queryResult = createErrorJsonArray(errorMessage, JSONGENERALERRORCODE); 
		}
		return queryResult;
	}
	
	/*
	 * Executes a General Delete Command.
	 * 
	 * It returns a JSONArray in order to be formated as the other general sql queries
	 */
	@Deprecated
	public static JSONArray executeGeneralSingleDeleteCommand (Activity activity, DeleteCommand deleteCommand, ProgressDialog progressDialog,
			DatabaseCommunicationProperties propertiesObject)
	{
		// Delete follows the update pattern: offline runs through LocalDbManager.makeDelete,
		// online builds a DELETE string and sends it to EXECUTEQUERY.
		JSONArray queryResult = new JSONArray();
		String sqlString;
		int modeCode = getOfflineOnlineCode(propertiesObject);
		String slmid = propertiesObject.getSLMID();
		
		if (modeCode == MODE_OFFLINE)
		{
			//Offline
			queryResult = executeAndTransformDeleteCommand(activity, slmid, deleteCommand, propertiesObject);
		}
		else //Online
		{
			try
			{
				sqlString = createDeleteCommandForOnlineExecution (deleteCommand);
			}
			catch (ArrayIndexOutOfBoundsException aioobe)
			{
				String errorMessage = "Parameters values isn't correct";
				return createErrorJsonArray(errorMessage, JSONHTTPERRORCODE);
			}
			
			// The SQL is logged after the request, only on the online path and only when building
			// the string succeeded.
			queryResult = executeWebServiceCommand(activity, sqlString, COMMAND_NO_RESULTS_CODE, progressDialog, propertiesObject);
			//If we want to see the queries
			if (getWriteCommunicationFileLog(propertiesObject))
				CommunicationWithWSReporter.writeToFile(sqlString);
		}
		
		return queryResult;
	}
	
	/**
	 * Offline-only delete: refuses online mode with a general error instead of contacting the web
	 * service.
	 */
	public static JSONArray executeGeneralSingleDeleteCommandOffline (Context context, DeleteCommand deleteCommand,
			DatabaseCommunicationProperties propertiesObject)
	{
		JSONArray queryResult = new JSONArray();
		int modeCode = getOfflineOnlineCode(propertiesObject);
		String slmid = propertiesObject.getSLMID();
		
		if (modeCode == MODE_OFFLINE)
		{
			//Offline
			queryResult = executeAndTransformDeleteCommand(context, slmid, deleteCommand, propertiesObject);
		}
		else //Online
		{
			String errorMessage = "executeGeneralSingleDeleteCommandOffline: You tried to execute an Online Command.";
			queryResult = createErrorJsonArray(errorMessage, JSONGENERALERRORCODE); 
		}
		return queryResult;
	}
	
	/*
	 * Communicates with the webservice and executes the query and returns the results to a JSONArray (The select that we asked for)
	 */
	public static JSONArray communicationWithWebService(Activity activity, String sqlString, ProgressDialog progressDialog,
			DatabaseCommunicationProperties propertiesObject)
	{
		// The five parameter names are paired by position with the five values below; the company
		// id is turned into a decimal string by getSyncCompanyID.
		HttpResponseResult response;
		response = DatabaseFunctions.executeHttpRequest(false, getUrl(propertiesObject), GETEXTENSIVEDATA,
				new String[] {SQL_PARAM, COMPANYID_PARAM, USERNAME_PARAM, PASSWORD_PARAM, APPLICATION_VERSION},
				new String[] {sqlString, getSyncCompanyID(propertiesObject), getSyncUsername(propertiesObject), getSyncPassword(propertiesObject), propertiesObject.getApplicationVersion()});
		
		//We get the result from the webservice. It's in a result set in a result set. 
		//Row 0 - Column 0 of result set
		if (!response.getErrorOccured() && response.getHttpStatusCode() == HttpURLConnection.HTTP_OK)
		{
			//Process the Http Response and get the unstructured result
			HttpResponseProcessor processor = new HttpResponseProcessor(propertiesObject);
			// Only a transport success with HTTP 200 reaches the processor; its IResult carries
			// either an error flag or the parsed JSONArray.
			IResult result = processor.processHttpResponseResultReturnResult(activity, progressDialog, response);
			if (result.getErrorOccured())
			{
				//We have error because error occurred while processing the result from the WebService.
				return createErrorJsonArray(result, propertiesObject);
			}
			// The cast assumes the processor's result is a JSONArray; a null result is reported
			// through the processor's error message.
			JSONArray httpResult = (JSONArray) result.getResult();
			if (httpResult == null) //Result was null
			{
				//We have error because result was null in processing the result from the WebService.
				return createErrorJsonArray(result, propertiesObject);
			}
			JSONArray formatedTempArray = new JSONArray();
			JSONObject formatedTempObject = new JSONObject();
			try {
				// The web service nests the rows as a JSON string in the first object's jsonresult
				// field; for example [{"jsonresult":"[{\"id\":\"5\"}]"}] becomes
				// [{"success":true,"data":[{"id":"5"}]}].
				JSONObject tempObject = httpResult.getJSONObject(0);
				String tempValue = tempObject.getString(JSONRESULT);
						
				JSONArray trueResult = new JSONArray(tempValue);
				
				//Create the formated return value
				formatedTempObject.put(JSONSTATUS, true);
				formatedTempObject.put(JSONDATA, trueResult);
				formatedTempArray.put(formatedTempObject);
				
				return formatedTempArray;
			} catch (JSONException e) {
				e.printStackTrace();
				// An empty array, a missing jsonresult key or an unparsable string all land here,
				// and the caller sees the configured online-database message, not the exception
				// text.
				String errorMessage = propertiesObject.getErrorMessageFromOnlineDatabase();
				return createErrorJsonArray(errorMessage, JSONHTTPERRORCODE);
			}
		}
		else
		{
			// The flag is set so that a non-200 status without a transport error is also reported
			// as an error; the description then comes from the response's own message.
			response.setErrorOccured(true);
			return createErrorJsonArray(response, propertiesObject);
		}
	}
	
	/**
	 * Identical to communicationWithWebService except that the response is processed without an
	 * Activity or progress dialog, so it can run from any context.
	 */
	public static JSONArray communicationWithWebServiceWithoutDialog(String sqlString, DatabaseCommunicationProperties propertiesObject)
	{
		HttpResponseResult response;
		response = DatabaseFunctions.executeHttpRequest(false, getUrl(propertiesObject), GETEXTENSIVEDATA,
				new String[] {SQL_PARAM, COMPANYID_PARAM, USERNAME_PARAM, PASSWORD_PARAM, APPLICATION_VERSION},
				new String[] {sqlString, getSyncCompanyID(propertiesObject), getSyncUsername(propertiesObject), getSyncPassword(propertiesObject), propertiesObject.getApplicationVersion()});
		
		//We get the result from the webservice. It's in a result set in a result set. 
		//Row 0 - Column 0 of result set
		if (!response.getErrorOccured() && response.getHttpStatusCode() == HttpURLConnection.HTTP_OK)
		{
			//Process the Http Response and get the unstructured result
			HttpResponseProcessor processor = new HttpResponseProcessor(propertiesObject);
			// The processor's no-dialog variant is used, keeping this path independent of any UI
			// object.
			IResult result = processor.processHttpResponseResultReturnResultWithoutDialog(response);
			if (result.getErrorOccured())
			{
				//We have error because error occurred while processing the result from the WebService.
				return createErrorJsonArray(result, propertiesObject);
			}
			JSONArray httpResult = (JSONArray) result.getResult();
			if (httpResult == null) //Result was null
			{
				//We have error because result was null in processing the result from the WebService.
				return createErrorJsonArray(result, propertiesObject);
			}
			JSONArray formatedTempArray = new JSONArray();
			JSONObject formatedTempObject = new JSONObject();
			try {
				JSONObject tempObject = httpResult.getJSONObject(0);
				String tempValue = tempObject.getString(JSONRESULT);
						
				// Parsing the jsonresult string yields the row array placed under JSONDATA; an
				// invalid string throws JSONException and is caught below.
				JSONArray trueResult = new JSONArray(tempValue);
				
				//Create the formated return value
				formatedTempObject.put(JSONSTATUS, true);
				formatedTempObject.put(JSONDATA, trueResult);
				formatedTempArray.put(formatedTempObject);
				
				return formatedTempArray;
			} catch (JSONException e) {
				e.printStackTrace();
				String errorMessage = propertiesObject.getErrorMessageFromOnlineDatabase();
				return createErrorJsonArray(errorMessage, JSONHTTPERRORCODE);
			}
		}
		else
		{
			response.setErrorOccured(true);
			// A failed request or non-200 status is reported with the response's own error
			// message, not the configured web-service text.
			return createErrorJsonArray(response, propertiesObject);
		}
	}
	
	/**
	 * Sends a select to GETEXTENSIVEDATA and returns the processor's IResult as is, leaving the
	 * nested jsonresult string for the caller to unpack.
	 */
	public static IResult executeHTTPRequestSynchronously (String sqlString, DatabaseCommunicationProperties propertiesObject)
	{
		HttpResponseResult response;
		
		response = DatabaseFunctions.executeHttpRequest(false, getUrl(propertiesObject), GETEXTENSIVEDATA,
				new String[] {SQL_PARAM, COMPANYID_PARAM, USERNAME_PARAM, PASSWORD_PARAM, APPLICATION_VERSION},
				new String[] {sqlString, getSyncCompanyID(propertiesObject), getSyncUsername(propertiesObject), getSyncPassword(propertiesObject), propertiesObject.getApplicationVersion()});
		
		if (!response.getErrorOccured() && response.getHttpStatusCode() == HttpURLConnection.HTTP_OK)
		{
			//Process the Http Response and get the unstructured result
			HttpResponseProcessor processor = new HttpResponseProcessor(propertiesObject);
			// On HTTP 200 with no transport error, the processed result is returned unchanged,
			// including any error flag the processor set.
			return processor.processHttpResponseResultReturnResultWithoutDialog(response);
		}
		else
		{
			response.setErrorOccured(true);
			// On failure the response object itself is returned, its message replaced with the
			// configured web-service error text.
			response.setErrorMessage(propertiesObject.getErrorMessageFromWebService());
			return response;
		}
	}
	
	/*
	 * We get the command and put all together to create the insert command. 
	 * If we have scope identity, we add the statement SCOPE_IDENTITY() to create a special select that will return the temporary id
	 */
	public static String createInsertCommandForOnlineExecution (InsertCommand insertCommand, boolean hasScopeIdentity) throws ArrayIndexOutOfBoundsException
	{
		// Each values row is {column, value} and unicodeFields runs parallel to it; for example
		// table Items, values {{"Name","O'Neil"},{"Qty",null}}, unicode {true,false} and scope
		// identity give INSERT INTO Items (Name, Qty) VALUES (N'O''Neil', null);SELECT
		// SCOPE_IDENTITY() as tempID.
		StringBuilder insertCommandBuffer = new StringBuilder();
		
		String table = insertCommand.getTable();
		String[][] values = insertCommand.getValues();
		boolean[] unicodeFields = insertCommand.getUnicodeFields();
		
		//Table string
		insertCommandBuffer.append("INSERT INTO ");
		insertCommandBuffer.append(table);
		insertCommandBuffer.append(" (");
		
		//Values string
		for (int i = 0; i < values.length; i++)
		{
			//Put the column name
			insertCommandBuffer.append(values[i][0]);
			// The separator is left out after the last column so the list closes cleanly before
			// the closing parenthesis.
			if (i != values.length - 1)
				insertCommandBuffer.append(", ");
		}
		insertCommandBuffer.append(") VALUES (");
		
		for (int i = 0; i < values.length; i++)
		{
			// Both Java null and the text "null" in any letter case become an unquoted SQL null,
			// so the literal word null cannot be stored as text this way.
			if (values[i][1] == null || values[i][1].equalsIgnoreCase("null"))
			{
				insertCommandBuffer.append("null");
				if (i != values.length - 1)
					insertCommandBuffer.append(", ");
			}
			else 
			{
				//Put the value. Check if it's normal string or unicode
				if (unicodeFields[i])
					insertCommandBuffer.append("N");
				// Every non-null value is written as a quoted string literal, numbers included,
				// prefixed with N when its unicodeFields entry is true.
				insertCommandBuffer.append("'");
				// Doubling each single quote keeps an apostrophe inside the literal, e.g. O'Neil
				// becomes 'O''Neil'.
				insertCommandBuffer.append(values[i][1].replace("'", "''"));
				insertCommandBuffer.append("'");
				if (i != values.length - 1)
					insertCommandBuffer.append(", ");
			}
		}
		// The semicolon ends the INSERT so the optional SCOPE_IDENTITY select can follow in the
		// same batch and return the new id as tempID.
		insertCommandBuffer.append(");");
		
		//If we want, add the scope identity. The temporary id will be returned as a select.
		if (hasScopeIdentity)
			insertCommandBuffer.append("SELECT SCOPE_IDENTITY() as tempID");
		
		return insertCommandBuffer.toString();
	}
	
	/*
	 * We get the command and put all together to create the update command. 
	 */
	public static String createUpdateCommandForOnlineExecution (UpdateCommand updateCommand)
	{
		// Example: table Items, values {{"Qty","3"}}, unicode {false}, where "ID = 7" gives UPDATE
		// Items SET Qty = '3' WHERE ID = 7; with N and quote doubling applied as in the insert
		// builder.
		StringBuilder updateCommandBuffer = new StringBuilder();
		
		String table = updateCommand.getTable();
		String[][] values = updateCommand.getValues();
		String whereQuery = updateCommand.getWhereStatement();
		boolean[] unicodeFields = updateCommand.getUnicodeFields();
		
		//Table string
		updateCommandBuffer.append("UPDATE ");
		updateCommandBuffer.append(table);
		updateCommandBuffer.append(" SET ");
		
		//SET VALUES STATEMENT
		for (int i = 0; i < values.length; i++)
		{
			updateCommandBuffer.append(values[i][0]);
			updateCommandBuffer.append(" = ");
			//null or "null" sets SQL NULL, as in the insert command and the local update
			if (values[i][1] == null || values[i][1].equalsIgnoreCase("null"))
			{
				updateCommandBuffer.append("null");
				if (i != values.length - 1)
					updateCommandBuffer.append(", ");
				// The separator has already been written for a null value, so the loop skips the
				// quoting block below.
				continue;
			}
			
			//Check if it's a string or unicode
			if (unicodeFields[i])
				updateCommandBuffer.append("N");
			updateCommandBuffer.append("'");
			// Single quotes are doubled so an apostrophe in the value stays inside the literal.
			updateCommandBuffer.append(values[i][1].replace("'", "''"));
			updateCommandBuffer.append("'");
			
			if (i != values.length - 1)
				updateCommandBuffer.append(", ");
		}
		
		//WHERE STATEMENT
		if (whereQuery == null || whereQuery.equalsIgnoreCase("null"))
		{
			//No where query in this update
		}
		else
		{
			updateCommandBuffer.append(" WHERE ");
			// The where statement is inserted verbatim, so it must already be a complete SQL
			// condition with its own quoting.
			updateCommandBuffer.append(whereQuery);
		}
		
		updateCommandBuffer.append(";");
		
		return updateCommandBuffer.toString();
	}
	
	/*
	 * We get the command and put all together to create the delete command. 
	 */
	public static String createDeleteCommandForOnlineExecution (DeleteCommand deleteCommand)
	{
		// Only table and where statement are read; this builder touches no arrays.
		String table = deleteCommand.getTable();
		String whereQuery = deleteCommand.getWhereStatement();
		
		// The where statement is concatenated as given and is always preceded by WHERE, so the
		// caller must supply a complete condition.
		return "DELETE FROM " + table + " WHERE " + whereQuery + ";";
	}
	
	/*
	 * Communicates with the Web Service and executes a given query without getting any results. 
	 * If a specific query is passed we can take the Temporary Id returned by the webservice, if we have inserted data
	 */
	@Deprecated
	public static JSONArray executeWebServiceCommand(Activity activity, String sqlString, int code, ProgressDialog progressDialog,
			DatabaseCommunicationProperties propertiesObject)
	{
		// Both branches differ only in endpoint: EXECUTEQUERY for COMMAND_NO_RESULTS_CODE,
		// GETEXTENSIVEDATA for anything else, so an insert followed by SELECT SCOPE_IDENTITY() can
		// return its row.
		if (code == COMMAND_NO_RESULTS_CODE)
		{
			HttpResponseResult response = DatabaseFunctions.executeHttpRequest(false, getUrl(propertiesObject), EXECUTEQUERY,
					new String[] {SQL_PARAM, COMPANYID_PARAM, USERNAME_PARAM, PASSWORD_PARAM, APPLICATION_VERSION},
					new String[] {sqlString, getSyncCompanyID(propertiesObject), getSyncUsername(propertiesObject), getSyncPassword(propertiesObject), propertiesObject.getApplicationVersion()});
			
			if (!response.getErrorOccured() && response.getHttpStatusCode() == HttpURLConnection.HTTP_OK)
			{
				//Process the Http Response and get the unstructured result
				HttpResponseProcessor processor = new HttpResponseProcessor(propertiesObject);
				IResult result = processor.processHttpResponseResultReturnResult(activity, progressDialog, response);
				if (result.getErrorOccured())
				{
					//We have error because error occurred while processing the result from the WebService.
					return createErrorJsonArray(result, propertiesObject);
				}
				JSONArray httpResult = (JSONArray) result.getResult();
				if (httpResult == null)
				{
					//We have error because result was null in processing the result from the WebService.
					return createErrorJsonArray(result, propertiesObject);
				}
				// Unlike the select methods, the processed array is returned unwrapped, so callers
				// see the web service's own structure instead of success and data keys.
				return httpResult;
			}
			else
			{
				response.setErrorOccured(true);
				return createErrorJsonArray(response, propertiesObject);
			}
		}
		//Generate a JSONArray so it returns the result, as the select query of the web service returns the result
		//The DatabaseCommand executed can have select or insertRowID so we take the value and add it to the results
		else
		{
			// Any code other than COMMAND_NO_RESULTS_CODE reaches this branch, not only
			// COMMAND_WITH_RESULTS_CODE.
			HttpResponseResult response = DatabaseFunctions.executeHttpRequest(false, getUrl(propertiesObject), GETEXTENSIVEDATA,
					new String[] {SQL_PARAM, COMPANYID_PARAM, USERNAME_PARAM, PASSWORD_PARAM, APPLICATION_VERSION},
					new String[] {sqlString, getSyncCompanyID(propertiesObject), getSyncUsername(propertiesObject), getSyncPassword(propertiesObject), propertiesObject.getApplicationVersion()});
			
			if (!response.getErrorOccured() && response.getHttpStatusCode() == HttpURLConnection.HTTP_OK)
			{
				//Process the Http Response and get the unstructured result
				HttpResponseProcessor processor = new HttpResponseProcessor(propertiesObject);
				IResult result = processor.processHttpResponseResultReturnResult(activity, progressDialog, response);
				if (result.getErrorOccured())
				{
					//We have error because error occurred while processing the result from the WebService.
					return createErrorJsonArray(result, propertiesObject);
				}
				JSONArray httpResult = (JSONArray) result.getResult();
				if (httpResult == null)
				{
					//We have error because result was null in processing the result from the WebService.
					return createErrorJsonArray(result, propertiesObject);
				}
				return httpResult;
			}
			else
			{
				response.setErrorOccured(true);
				return createErrorJsonArray(response, propertiesObject);
			}
		}
	}
	
	/**
	 * Same endpoint choice and error handling as executeWebServiceCommand, but the response is
	 * processed without an Activity or progress dialog.
	 */
	public static JSONArray executeWebServiceCommandWithoutDialog(Context context, String sqlString, int code, DatabaseCommunicationProperties propertiesObject)
	{
		if (code == COMMAND_NO_RESULTS_CODE)
		{
			HttpResponseResult response = DatabaseFunctions.executeHttpRequest(false, getUrl(propertiesObject), EXECUTEQUERY,
					new String[] {SQL_PARAM, COMPANYID_PARAM, USERNAME_PARAM, PASSWORD_PARAM, APPLICATION_VERSION},
					new String[] {sqlString, getSyncCompanyID(propertiesObject), getSyncUsername(propertiesObject), getSyncPassword(propertiesObject), propertiesObject.getApplicationVersion()});
			
			if (!response.getErrorOccured() && response.getHttpStatusCode() == HttpURLConnection.HTTP_OK)
			{
				//Process the Http Response and get the unstructured result
				HttpResponseProcessor processor = new HttpResponseProcessor(propertiesObject);
				IResult result = processor.processHttpResponseResultReturnResultWithoutDialog(response);
				if (result.getErrorOccured())
				{
					//We have error because error occurred while processing the result from the WebService.
					return createErrorJsonArray(result, propertiesObject);
				}
				JSONArray httpResult = (JSONArray) result.getResult();
				if (httpResult == null)
				{
					//We have error because result was null in processing the result from the WebService.
					return createErrorJsonArray(result, propertiesObject);
				}
				// The processor's array is passed back as is, with no success or data wrapping
				// added.
				return httpResult;
			}
			else
			{
				response.setErrorOccured(true);
				return createErrorJsonArray(response, propertiesObject);
			}
		}
		//Generate a JSONArray so it returns the result, as the select query of the web service returns the result
		//The DatabaseCommand executed can have select or insertRowID so we take the value and add it to the results
		else
		{
			// Commands expecting rows use the select endpoint so the trailing SELECT's output is
			// returned.
			HttpResponseResult response = DatabaseFunctions.executeHttpRequest(false, getUrl(propertiesObject), GETEXTENSIVEDATA,
					new String[] {SQL_PARAM, COMPANYID_PARAM, USERNAME_PARAM, PASSWORD_PARAM, APPLICATION_VERSION},
					new String[] {sqlString, getSyncCompanyID(propertiesObject), getSyncUsername(propertiesObject), getSyncPassword(propertiesObject), propertiesObject.getApplicationVersion()});
			
			if (!response.getErrorOccured() && response.getHttpStatusCode() == HttpURLConnection.HTTP_OK)
			{
				//Process the Http Response and get the unstructured result
				HttpResponseProcessor processor = new HttpResponseProcessor(propertiesObject);
				IResult result = processor.processHttpResponseResultReturnResultWithoutDialog(response);
				if (result.getErrorOccured())
				{
					//We have error because error occurred while processing the result from the WebService.
					return createErrorJsonArray(result, propertiesObject);
				}
				JSONArray httpResult = (JSONArray) result.getResult();
				if (httpResult == null)
				{
					//We have error because result was null in processing the result from the WebService.
					return createErrorJsonArray(result, propertiesObject);
				}
				return httpResult;
			}
			else
			{
				response.setErrorOccured(true);
				return createErrorJsonArray(response, propertiesObject);
			}
		}
	}
	
	/*
	 * Communicates with the local database and returns the query results to a JSONArray
	 */
	public static JSONArray communicationWithLocalDB(Context context, String sqlString, DatabaseCommunicationProperties propertiesObject)
	{
		// The local database file is identified by the SLMID from the properties object.
		String slmid = propertiesObject.getSLMID();
		LocalDbManager dbManager = new LocalDbManager(context, slmid, propertiesObject);
		JSONArray structuredResult;
		
		// The database is opened readable and is closed on both the error and the success path
		// before returning.
		dbManager.openDBReadable();
		DbResult<Cursor> result = dbManager.executeQueryInLocalDB(sqlString);
		if (result.getErrorOccured())
		{
			dbManager.closeDB();
			return createErrorJsonArray(result, propertiesObject);
		}
		// The cursor is fully read into JSON before it and the database are closed, because its
		// rows cannot be read afterwards.
		Cursor c = result.getResult();
		structuredResult = transformCursorToJSONArray(c, propertiesObject);
		c.close();
		
		dbManager.closeDB();
		return structuredResult;
	}
	
	/*
	 * Communicates with the local database and returns the query results to a JSONArray
	 * The given id is used instead of the SLMID to open the local database
	 */
	public static JSONArray communicationWithLocalDB(Context context, String sqlString, DatabaseCommunicationProperties propertiesObject, String dbIdentifier)
	{
		// The database is opened by the given identifier; everything else matches the SLMID
		// overload.
		LocalDbManager dbManager = new LocalDbManager(context, dbIdentifier, propertiesObject);
		JSONArray structuredResult;
		
		dbManager.openDBReadable();
		DbResult<Cursor> result = dbManager.executeQueryInLocalDB(sqlString);
		if (result.getErrorOccured())
		{
			dbManager.closeDB();
			return createErrorJsonArray(result, propertiesObject);
		}
		Cursor c = result.getResult();
		// A cursor with no rows yields [{"success":true,"data":[]}], never null.
		structuredResult = transformCursorToJSONArray(c, propertiesObject);
		c.close();
				
		dbManager.closeDB();
		return structuredResult;
	}
	
	/*
	 * Creates the LocalDbManager for one connection, executes the given Query and returns the Cursor. 
	 * The LocalDbManager is left open so that the Cursor can still be read.
	 */
	public static DbResult<Cursor> prepareCursorQueryWithLocalDB(Context context, String sqlString, DatabaseCommunicationProperties propertiesObject)
	{
		// Unlike communicationWithLocalDB, neither the cursor nor the database is closed here; the
		// caller must close the returned cursor after reading it.
		String slmid = propertiesObject.getSLMID();
		boolean writeDBCommunicationFile = getWriteCommunicationFileLog(propertiesObject);
		LocalDbManager dbManager = new LocalDbManager(context, slmid, propertiesObject);
		
		dbManager.openDBReadable();
		// The DbResult is returned even when it carries an error, and the SQL is logged in either
		// case.
		DbResult<Cursor> result = dbManager.executeQueryInLocalDB(sqlString);
		//If we want to see the queries
		if (writeDBCommunicationFile)
			CommunicationWithWSReporter.writeToFile(sqlString);
		
		return result;
	}
	
	/*
	 * Transforms the given Cursor to JSONArray in order to get the data from the query (that gave us the cursor) like the other JSONArray methods.
	 * If we didn't return any result the data array is empty but it cannot return null.
	 */
	public static JSONArray transformCursorToJSONArray(Cursor c, DatabaseCommunicationProperties propertiesObject)
	{
		// This overload drops null columns from each row object instead of storing them.
		return transformCursorToJSONArray(c, propertiesObject, false);
	}
	
	/*
	 * Transforms the given Cursor to JSONArray in order to get the data from the query (that gave us the cursor) like the other JSONArray methods.
	 * If we didn't return any result the data array is empty but it cannot return null.
	 */
	public static JSONArray transformCursorToJSONArray(Cursor cursor, DatabaseCommunicationProperties propertiesObject, boolean acceptNulls)
	{
		JSONObject formatedTempObject;
		JSONArray structuredResult = new JSONArray();
		
		// A null cursor is treated as a failed local query and reported with the configured
		// local-database message.
		if (cursor == null)
		{
			//We have an error in executing the sql query in local database.
			String errorMessage = propertiesObject.getErrorMessageFromLocalDatabase();
			return createErrorJsonArray(errorMessage, JSONLOCALDBERRORCODE);
		}
		
		// On an empty cursor moveToFirst has nothing to select and getCount is zero, so the loop
		// runs zero times and data stays an empty array.
		cursor.moveToFirst();
		
		try
		{
			JSONArray data = new JSONArray();
			// The loop is driven by getCount, moving one row forward after each row object is
			// added.
			for (int i = 0; i < cursor.getCount(); i++)
			{
				JSONObject row = new JSONObject();
				for (int j = 0; j < cursor.getColumnCount(); j++)
				{
					// Keys are lower-cased with Locale.ENGLISH so the result does not depend on
					// the device language; two columns that differ only in case end up under one
					// key, the later one replacing the earlier.
					String columnName = cursor.getColumnName(j);
					// Every value is read with getString, so numbers reach the JSON as strings,
					// e.g. an integer 5 becomes "5".
					String columnValue = cursor.getString(j);
					
					// For a row (ID=5, Name=NULL) the result is {"id":"5"} when acceptNulls is
					// false and {"id":"5","name":"null"} when it is true.
					if (columnValue == null)
					{
						if (acceptNulls)
							columnValue = "null";
						else
							continue;
					}
					//Get the column names in lower case
					row.put(columnName.toLowerCase(Locale.ENGLISH), columnValue);
				}
				data.put(row);
				cursor.moveToNext();
			}
			
			//Create the JSONArray. Put it to [{}]
			formatedTempObject = new JSONObject();
			formatedTempObject.put(JSONSTATUS, true);
			formatedTempObject.put(JSONDATA, data);
			structuredResult.put(formatedTempObject);
		}
		catch (Exception je)
		{
			// Any exception while reading the cursor or building JSON discards the partial data
			// and returns an error array with the exception's message.
			je.printStackTrace();
			return createErrorJsonArray(je.getMessage(), JSONLOCALDBERRORCODE);
		}
		
		return structuredResult;
	}
	
	/*
	 * Returns the new ids that are retrieved from the srPDARange table with a DbResult
	 * The actual values will be stored in result of DbResult
	 */
	public static DbResult getIdsFromSrPDARange(String table, StringBuffer columnNameWithIdentityColumn,
			LocalDbManager dbManager, int nrOfIdentitiesNeeded, DatabaseCommunicationProperties propertiesObject)
	{
		// Results travel two ways: the identity column name is appended to the caller's
		// StringBuffer, and the id array or an error JSONArray is placed in the returned DbResult.
		DbResult identitiesResult = new DbResult<>();
		
		//Get the IdentityColumn Name from the srPDARange table so that when we do inserts we can put this column name and add the new temporary identity
		DbResult<Cursor> srPdaRangeResult = dbManager.executeQueryInLocalDB("SELECT IdentityColumn FROM srPDARange WHERE tablename = '" + table + "';");
		if (srPdaRangeResult.getErrorOccured())
		{
			identitiesResult.setErrorOccured(true);
			identitiesResult.setErrorMessage(srPdaRangeResult.getErrorMessage());
			// The error JSONArray is stored as the result so callers can return it directly as
			// their own error.
			identitiesResult.setResult(createErrorJsonArray(srPdaRangeResult, propertiesObject));
			return identitiesResult;
		}
		Cursor identityColumnCursor = srPdaRangeResult.getResult();
		// Zero rows or a null IdentityColumn mean the table has no temporary identity column; the
		// buffer is left unchanged and no ids are requested.
		identityColumnCursor.moveToFirst();
		//If we didn't take a result return
		if (identityColumnCursor.getCount() == 0 || identityColumnCursor.isNull(0))
		{
			//There is no entry for this table in the srPDARange table.
		}
		else //We have a temporary identity column that we can fill in our table
		{
			//Store the identity column name in the buffer
			columnNameWithIdentityColumn.append(identityColumnCursor.getString(0));
			//Get the new IDs and update DB
			DbResult newIdentityResult = DatabaseFunctions.getNewIDAndUpdateDB(dbManager, table, nrOfIdentitiesNeeded);
			if (newIdentityResult.getErrorOccured())
			{
				identitiesResult.setErrorOccured(true);
				identitiesResult.setErrorMessage(newIdentityResult.getErrorMessage());
				identitiesResult.setResult(createErrorJsonArray(newIdentityResult.getErrorMessage(), JSONLOCALDBERRORCODE));
				// The lookup cursor is closed on the failure path here and on the normal path
				// below.
				identityColumnCursor.close();
				return identitiesResult;
			}
			identitiesResult.setResult(newIdentityResult.getResult());
		}
		identityColumnCursor.close();
		
		return identitiesResult;
	}
	
	/*
	 * Executes General Insert Commands in the local Database.
	 * It updates the srPDARange table and insert the new values in the table. 
	 * If the insertCommand requires scope identity then the result will hold a JSONObject with the temporary id
	 */
	public static DbResult executeInsertsInLocalDB(LocalDbManager dbManager, InsertCommand[] insertCommands,
			DatabaseCommunicationProperties propertiesObject)
	{
		// At least one command is required: the table is read from insertCommands[0], and every
		// command in the batch is inserted into that same table.
		DbResult resultOfInsert = new DbResult<>();
		
		//Variables that we need outside the for-loop to avoid re-init
		StringBuffer columnNameWithIdentityColumnBuffer = new StringBuffer();
		// The tables named by the other commands are never read.
		String table = insertCommands[0].getTable();
		ContentValues values;
		values = new ContentValues();
		long[] temporaryIdentities = null;
		String columnNameWithIdentityColumn = "";
		
		//If we have scope identity we need to hold the result in an JSONObject, from the select Id query
		//on the local database
		JSONObject scopeIdentityResult = null;
		boolean hasScopeIdentity = false;
		
		//We run the GetIdsFromSrPDARangeCommand here for all of our commands so we have fewer commands executed locally
		DbResult getIdsResult;
		// A single srPDARange lookup requests insertCommands.length ids at once instead of one
		// lookup per insert.
		getIdsResult = getIdsFromSrPDARange(table, columnNameWithIdentityColumnBuffer, dbManager, insertCommands.length, propertiesObject);
		if (getIdsResult.getErrorOccured())
		{
			return getIdsResult;
		}
		// When an identity column exists, command i is given temporaryIdentities[i], so the array
		// must hold one id per command.
		temporaryIdentities = (long[]) getIdsResult.getResult();
		columnNameWithIdentityColumn = columnNameWithIdentityColumnBuffer.toString();
		
		for (int i = 0; i < insertCommands.length; i++)
		{
			// One ContentValues object is reused, so it is cleared first to drop the previous
			// command's columns.
			values.clear();
			
			InsertCommand command = insertCommands[i];
			hasScopeIdentity = command.hasScopeIdentity();
			
			if (temporaryIdentities != null)
			{
				//Add the identity column that will refer to the identity column in the local database
				values.put(columnNameWithIdentityColumn, temporaryIdentities[i]);
			}
			
			String[][] commandValuesArray = command.getValues();
			
			//Put the values of the command, null values are skipped
			for (int j = 0; j < commandValuesArray.length; j++)
			{
				// A null or "null" value leaves the column out of the insert, so the database
				// applies its default, unlike the update path which writes NULL.
				if (commandValuesArray[j][1] != null && !commandValuesArray[j][1].equalsIgnoreCase("null"))
					values.put(commandValuesArray[j][0], commandValuesArray[j][1]);
			}
			//Make the insert and check the result
			resultOfInsert = dbManager.makeInsert(table, values);
			// The batch stops at the first failed insert; this method does not undo the inserts
			// already made.
			if (resultOfInsert.getErrorOccured())
			{
				//We pass to the the value of the result to avoid making another variable
				resultOfInsert.setResult(createErrorJsonArray(resultOfInsert, propertiesObject));
				return resultOfInsert;
			}
			
			//Handle scope Identity
			if (hasScopeIdentity)
			{
				Cursor cScopeIdentity;
				//Execute the command last_insert_rowid() in order to get the id of the last insert
				resultOfInsert = dbManager.executeQueryInLocalDB("SELECT last_insert_rowid()");
				if (resultOfInsert.getErrorOccured())
				{
					String errorMessage = "Couldn't execute scope identity in table " + table;
					resultOfInsert.setResult(createErrorJsonArray(errorMessage, JSONLOCALDBERRORCODE));
					return resultOfInsert;
				}
				cScopeIdentity = (Cursor) resultOfInsert.getResult();
				cScopeIdentity.moveToFirst();
				//It should return only one value as we called the last_insert_rowid() one time. 
				if (cScopeIdentity.getCount() == 0)
				{
					resultOfInsert.setErrorOccured(true);
					String errorMessage = "Scope identity in table " + table + " hasn't returned any results";
					resultOfInsert.setResult(createErrorJsonArray(errorMessage, JSONLOCALDBERRORCODE));
					return resultOfInsert;
				}	
				else
				{
					String tempIdentity = cScopeIdentity.getString(0);
					scopeIdentityResult = new JSONObject();
					try {
						// The id is stored as a string, e.g. {"tempID":"42"}; each scope-identity
						// command overwrites the result, so only the last one is returned.
						scopeIdentityResult.put("tempID", tempIdentity);
						resultOfInsert.setResult(scopeIdentityResult);
					} catch (JSONException e) {
						e.printStackTrace();
						resultOfInsert.setErrorOccured(true);
						resultOfInsert.setResult(createErrorJsonArray(e.getMessage(), JSONGENERALERRORCODE));
						return resultOfInsert;
					}
				}
				cScopeIdentity.close();
			}
		}
		
		// After the loop the result is either the last scope-identity object or the DbResult of
		// the last makeInsert.
		return resultOfInsert;
	}
	
	
	/*
	 * Opens the local database, executes the given insertCommand, after that it closes the database and returns the result of this execution
	 */
	protected static JSONArray executeAndTransformInsertCommand (Context context, String slmid, InsertCommand insertCommand,
			boolean hasScopeIdentity, DatabaseCommunicationProperties propertiesObject) throws IndexOutOfBoundsException
	{
		// Wraps the single command in a one-element array so the batch insert logic serves it,
		// then shapes the outcome like a web-service response.
		DbResult queryResult;
		JSONArray tempArray = new JSONArray();
		JSONObject formatedTempObject = new JSONObject();
		
		InsertCommand[] insertCommandArray = new InsertCommand[1];
		insertCommandArray[0] = insertCommand;
		
		//We return to this variable the result of the executeInsertsInLocalDB method in order to check if we have any error or we get a result
		LocalDbManager dbManager = new LocalDbManager(context, slmid, propertiesObject);
		// The database is opened writable and closed before the result is inspected, so no
		// connection stays open on either path.
		dbManager.openDBWritable();
		
		queryResult = executeInsertsInLocalDB(dbManager, insertCommandArray, propertiesObject);
		
		dbManager.closeDB();
		
		// On failure the DbResult already holds an error JSONArray, set by executeInsertsInLocalDB
		// or getIdsFromSrPDARange.
		if (queryResult.getErrorOccured())
			return (JSONArray)queryResult.getResult();
		
		try {
			//Create the object that will contain the values of the scope identity or any other result
			formatedTempObject.put(JSONSTATUS, true);
			
			//We add the result as jsonresult.
			//The array is empty but if the command executed has scope identity, the JSONArray will have a value
			JSONArray scopeIdentityResultArray = new JSONArray();
			// Example: with scope identity the return is
			// [{"success":true,"jsonresult":"[{\"tempID\":\"42\"}]"}]; without it jsonresult is
			// "[]".
			if (hasScopeIdentity) //Add the result, that is an JSONObject. => {tempId:123}
				scopeIdentityResultArray.put(queryResult.getResult());
			// The array is stored as a string so jsonresult has the same string-encoded form the
			// web service returns.
			formatedTempObject.put(JSONRESULT, scopeIdentityResultArray.toString());
			
		} catch (JSONException e) {
			e.printStackTrace();
			return createErrorJsonArray(e.getMessage(), JSONLOCALDBERRORCODE);
		}
		
		//Add the formated object to the tempArray to put this result to a JSONArray
		tempArray.put(formatedTempObject);
		return tempArray;
	}
	
	/*
	 * Executes General Update Commands in the local Database.
	 */
	public static DbResult executeUpdatesInLocalDb (LocalDbManager dbManager, UpdateCommand[] updateCommands,
			DatabaseCommunicationProperties propertiesObject)
	{
		// Commands may target different tables; each one is applied with its own table and where
		// statement through makeUpdate.
		DbResult updateResult = new DbResult<>();
		ContentValues values;
		JSONObject formatedTempObject;
		values = new ContentValues();
		
		for (int i = 0; i < updateCommands.length; i++)
		{
			UpdateCommand command = updateCommands[i];
			
			String table = command.getTable();
			String[][] commandValuesArray = command.getValues();
			String whereStatement = command.getWhereStatement();
			
			//Put the values of the command
			for (int j = 0; j < commandValuesArray.length; j++)
			{
				//Check also for "NULL"
				if (commandValuesArray[j][1] != null && !commandValuesArray[j][1].equalsIgnoreCase("null"))
					values.put(commandValuesArray[j][0], commandValuesArray[j][1]);
				else
					//In order to put null we need to put it like that. If you pass values.put(column, null) you get an NullPointerException
					values.putNull(commandValuesArray[j][0]);
			}
			//Make the update and check the result
			updateResult = dbManager.makeUpdate(table, values, whereStatement, null);
			// The batch stops at the first failed update, and the returned result carries an error
			// JSONArray.
			if (updateResult.getErrorOccured())
			{
				//We pass to the the value of the result to avoid making another variable
				updateResult.setResult(createErrorJsonArray(updateResult, propertiesObject));
				return updateResult;
			}
			//Reset the values
			values.clear();
		}
		
		formatedTempObject = new JSONObject();
		try {
			formatedTempObject.put(JSONSTATUS, true);
		} catch (JSONException e) {
			e.printStackTrace();
			updateResult.setErrorOccured(true);
			updateResult.setResult(createErrorJsonArray(e.getMessage(), JSONLOCALDBERRORCODE));
			return updateResult;
		}
		
		// On success the DbResult of the last makeUpdate call is returned.
		return updateResult;
	}
	
	/**
	 * Runs one update in a freshly opened writable database and returns [{"success":true}] on
	 * success or the error array held by the DbResult.
	 */
	protected static JSONArray executeAndTransformUpdateCommand(Context context, String slmid, UpdateCommand updateCommand,
			DatabaseCommunicationProperties propertiesObject) throws IndexOutOfBoundsException
	{
		DbResult queryResult;
		JSONArray tempArray = new JSONArray();
		JSONObject formatedTempObject = new JSONObject();
		
		UpdateCommand[] commandArray = new UpdateCommand[1];
		commandArray[0] = updateCommand;
		
		//We return to this variable the result of the executeUpdatesInLocalDb method in order to check if we have any error
		LocalDbManager dbManager = new LocalDbManager(context, slmid, propertiesObject);
		
		dbManager.openDBWritable();
		queryResult = executeUpdatesInLocalDb(dbManager, commandArray, propertiesObject);
		// The database is closed before the result is checked, so it is released on both paths.
		dbManager.closeDB();
		
		if (queryResult.getErrorOccured())
			return (JSONArray) queryResult.getResult();
		
		try {
			//Create the object that will contain the status
			formatedTempObject.put(JSONSTATUS, true);
		} catch (JSONException e) {
			e.printStackTrace();
			return createErrorJsonArray(e.getMessage(), JSONLOCALDBERRORCODE);
		}
		
		//Add the formated object to the tempArray to put this result to a JSONArray
		tempArray.put(formatedTempObject);
		return tempArray;
	}
	
	/*
	 * Executes General Delete Commands in the local Database.
	 */
	public static DbResult executeDeletesInLocalDb (LocalDbManager dbManager, DeleteCommand[] deleteCommands,
			DatabaseCommunicationProperties propertiesObject)
	{
		// Each delete uses its own table and where statement; no selection arguments are passed.
		DbResult deleteResult = new DbResult<>();
		JSONObject formatedTempObject;
		
		for (int i = 0; i < deleteCommands.length; i++)
		{
			DeleteCommand command = deleteCommands[i];
			String table = command.getTable();
			String whereStatement = command.getWhereStatement();
			
			//Make the delete and check the result
			deleteResult = dbManager.makeDelete(table, whereStatement, null);
			// Stops at the first failed delete; the deletes already done are not undone here.
			if (deleteResult.getErrorOccured())
			{
				//We pass to the the value of the result to avoid making another variable
				deleteResult.setResult(createErrorJsonArray(deleteResult, propertiesObject));
				return deleteResult;
			}
		}
		
		formatedTempObject = new JSONObject();
		try {
			formatedTempObject.put(JSONSTATUS, true);
		} catch (JSONException e) {
			e.printStackTrace();
			deleteResult.setErrorOccured(true);
			deleteResult.setResult(createErrorJsonArray(e.getMessage(), JSONLOCALDBERRORCODE));
			return deleteResult;
		}
		
		return deleteResult;
	}
	
	/**
	 * Runs one delete in a freshly opened writable database and returns [{"success":true}] or the
	 * error array held by the DbResult.
	 */
	protected static JSONArray executeAndTransformDeleteCommand(Context context, String slmid, DeleteCommand deleteCommand,
			DatabaseCommunicationProperties propertiesObject) throws IndexOutOfBoundsException
	{
		DbResult queryResult;
		JSONArray tempArray = new JSONArray();
		JSONObject formatedTempObject = new JSONObject();
		
		DeleteCommand[] commandArray = new DeleteCommand[1];
		commandArray[0] = deleteCommand;
		
		//We return to this variable the result of the executeDeletesInLocalDb method in order to check if we have any error
		LocalDbManager dbManager = new LocalDbManager(context, slmid, propertiesObject);
		
		dbManager.openDBWritable();
		queryResult = executeDeletesInLocalDb(dbManager, commandArray, propertiesObject);
		// Closing happens before checking the result, so the connection is released whether the
		// delete succeeded or not.
		dbManager.closeDB();
		
		if (queryResult.getErrorOccured())
			return (JSONArray) queryResult.getResult();
		
		try {
			//Create the object that will contain the status
			formatedTempObject.put(JSONSTATUS, true);
		} catch (JSONException e) {
			e.printStackTrace();
			return createErrorJsonArray(e.getMessage(), JSONLOCALDBERRORCODE);
		}
		
		//Add the formated object to the tempArray to put this result to a JSONArray
		tempArray.put(formatedTempObject);
		return tempArray;
	}
	
	/**
	 * Builds [{"success":false,"description":message}] from a result's error message; a null
	 * result uses the configured general error message.
	 */
	private static JSONArray createErrorJsonArray(IResult result, DatabaseCommunicationProperties propertiesObject)
	{
		String errorMessage;
		JSONArray errorArray = new JSONArray();
		JSONObject errorObject = new JSONObject();
		try {
			errorObject.put(JSONSTATUS, false);
			if (result == null)
			{
				errorMessage = propertiesObject.getGeneralErrorMessageInInteractingWithDatabase();
				errorObject.put(JSONDESCRIPTION, errorMessage);
			}
			else
				if (result instanceof HttpResponseResult)
				{
					errorMessage = result.getErrorMessage();
					errorObject.put(JSONDESCRIPTION, errorMessage);
				}
				else if (result instanceof DbResult)
				{
					errorMessage = result.getErrorMessage();
					errorObject.put(JSONDESCRIPTION, errorMessage);
				}
				else //We will never get into this point. Just in case if we have added new result class
				{
					errorMessage = result.getErrorMessage();
					errorObject.put(JSONDESCRIPTION, errorMessage);
				}
		} catch (JSONException e) {
			// If putting a key fails, the object is still appended, possibly without a
			// description.
			e.printStackTrace();
		}
		errorArray.put(errorObject);
		return errorArray;
	}
	
	/**
	 * The code does not change the output; every branch writes the same success false and
	 * description.
	 */
	private static JSONArray createErrorJsonArray(String errorMessage, int code)
	{
		JSONArray errorArray = new JSONArray();
		JSONObject errorObject = new JSONObject();
		try {
			errorObject.put(JSONSTATUS, false);
			// Example: ("Scope identity failed", JSONLOCALDBERRORCODE) gives
			// [{"success":false,"description":"Scope identity failed"}].
			if (code == JSONHTTPERRORCODE)
				errorObject.put(JSONDESCRIPTION, errorMessage);
			else if (code == JSONLOCALDBERRORCODE)
				errorObject.put(JSONDESCRIPTION, errorMessage);
			else
				errorObject.put(JSONDESCRIPTION, errorMessage);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		errorArray.put(errorObject);
		return errorArray;
	}
	
	//*********Returns the parameters from the properties object and not from the consts 
	private static String getUrl (DatabaseCommunicationProperties propertiesObject)
	{
		// Connection values are read from the properties object on every call, so changing them
		// takes effect on the next request.
		return propertiesObject.getSyncURL();
	}
	
	private static String getSyncUsername (DatabaseCommunicationProperties propertiesObject)
	{
		return propertiesObject.getSyncUsername();
	}
	
	private static String getSyncPassword (DatabaseCommunicationProperties propertiesObject)
	{
		return propertiesObject.getSyncPassword();
	}
	
	private static String getSyncCompanyID (DatabaseCommunicationProperties propertiesObject)
	{
		// The numeric company id is converted to its decimal string because all HTTP parameter
		// values are strings.
		return Integer.toString(propertiesObject.getSyncCompanyID());
	}
	
	private static boolean getWriteCommunicationFileLog (DatabaseCommunicationProperties propertiesObject)
	{
		// Decides whether the public methods append each executed SQL string to the communication
		// log file.
		return propertiesObject.getWriteDBCommunicationFile(); 
	}
	
	public static int getOfflineOnlineCode (DatabaseCommunicationProperties propertiesObject)
	{
		// Public so callers can check the mode before choosing an offline-only or a general
		// method.
		return propertiesObject.getOfflineOnlineMode();
	}
}
