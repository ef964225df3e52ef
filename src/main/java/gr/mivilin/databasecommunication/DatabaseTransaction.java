/*
 * Collects insert, update and delete commands and runs them as one transaction, either against the
 * local database or as a single SQL batch sent to the web service. Whether an object works offline
 * or online is decided once in the constructor from the properties, and each execute method
 * refuses to run in the other mode. Callers add commands with setCommands or
 * addCommandForTransaction, then call beginTransaction, which creates the local database manager
 * offline or the opening of the SQL batch online, and then call the matching execute method. Both
 * paths report their outcome as a JSONArray holding one object with a success flag and a
 * description.
 */
package gr.mivilin.databasecommunication;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class contains the needed logic for doing a database transaction
 */
public class DatabaseTransaction {
	/**
	 * Kept from the constructor and passed to every local execution call; beginTransaction takes
	 * the slmid from here rather than from its own argument.
	 */
	private DatabaseCommunicationProperties properties;
	/**
	 * Created only by beginTransaction in offline mode, and the offline execute path uses it
	 * without creating it, so beginTransaction must run before executing.
	 */
	private LocalDbManager dbManager;
	/**
	 * Assigned only in the constructors, so the mode of an existing transaction never changes.
	 */
	private boolean isOffline;
	/**
	 * Commands run in list order; nothing clears the list after execution, so executing again
	 * repeats the same commands.
	 */
	private ArrayList<Command> commands = new ArrayList<Command>();
	/**
	 * Opening of the online SQL batch, set by beginTransaction; the online execute path appends
	 * each command's SQL after it.
	 */
	private String onlineSql;
	/**
	 * Only the deprecated constructor sets this; it is the dialog executeTransaction hands to the
	 * online path, and it stays null with the Context constructor.
	 */
	private ProgressDialog activityDialog;
	private Context context;
	
	/**
	 * 
	 * @param currentActivity The current activity of the app
	 * @param activityDialog The ProgressDialog of the activity, used when the transaction is executed online
	 * @param prop Properties that decide the behavior of the app
	 * @deprecated Use the DatabaseTransaction class's other constructor. 
	 */
	@Deprecated 
	public DatabaseTransaction(Activity currentActivity, ProgressDialog activityDialog, DatabaseCommunicationProperties prop){
		// The Activity is stored as the context so executeTransaction can later cast it back to an
		// Activity for the online path.
		this.context = currentActivity;
		properties = prop;
		this.activityDialog = activityDialog;
		isOffline = InteractingWithDatabaseManager.getOfflineOnlineCode(prop)==InteractingWithDatabaseManager.MODE_OFFLINE ? true:false; 
	}
	
	/**
	 * 
	 * @param context The current context of the app.
	 * @param prop Properties that decide the behavior of the app
	 */
	public DatabaseTransaction(Context context, DatabaseCommunicationProperties prop){
		this.context = context;
		properties = prop;
		isOffline = InteractingWithDatabaseManager.getOfflineOnlineCode(prop)==InteractingWithDatabaseManager.MODE_OFFLINE ? true:false; 
	}
	
	/**
	 * This is an internal method to create a json to return an error related to the transaction. 
	 * @param description The description of the error
	 * @param errorCode An int that specifies the error code.
	 * @return A json that contains the error.
	 */
	private static JSONArray createErrorJsonArray(String description, int errorCode){
		// Builds a one-element array whose object has success false and the given description, the
		// same shape as the success results, so callers can always read index 0. A JSONException
		// from put is only printed and the object is still added.
		JSONArray result = new JSONArray();
		JSONObject obj = new JSONObject();
		try {
			obj.put("success", false);
			if(errorCode==InteractingWithDatabaseManager.JSONHTTPERRORCODE){
				obj.put("description", description);
			}else if(errorCode==InteractingWithDatabaseManager.JSONLOCALDBERRORCODE){
				obj.put("description", description);
			}else{
				obj.put("description", description);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		result.put(obj);
		return result;
	}
	
	
	/**
	 * This method clears the current commands array and adds the given commands
	 * @param arrayToInsert The array of commands that will be added to the transaction   
	 */
	public void setCommands(Command[] arrayToInsert){
		// The list is cleared before the array is copied in, so a null array throws after the
		// earlier commands are already gone.
		commands.clear();
		Collections.addAll(commands, arrayToInsert);
		
	}

	/**
	 * 
	 * @return Returns the current number of commands that have been added to the transaction.
	 */
	public int getNumberOfCommands(){
		return commands.size();
	}

	/**
	 * This method inserts a single command that will be added to the current commands of the transaction.
	 * @param commandToAdd  The command that will be added to the transaction.
	 */
	public void addCommandForTransaction(Command commandToAdd){
		commands.add(commandToAdd);
		
	}
	
	/**
	 * Offline this opens a new LocalDbManager with the slmid from the stored properties and the
	 * prop argument; online it only sets the opening of the SQL batch, which turns on XACT_ABORT
	 * and begins the transaction.
	 */
	public void beginTransaction(DatabaseCommunicationProperties prop){
		if(isOffline){
			String slmid = this.properties.getSLMID();
			dbManager = new LocalDbManager(context, slmid, prop);
			return;
		}else{
			// An error in any statement rolls the whole transaction back and ends the batch
			onlineSql = "SET XACT_ABORT ON BEGIN TRANSACTION ";
		}
	}
		
	/**
	 *	This method executes the commands of the transaction if user is OFFLINE.
	 *	@return This method returns a JSONArray that can have two forms. The first is with the following fields.<br>
	 *	Success JSON Boolean - A boolean that shows the success of the query.<br>
	 *	Description JSON String - An empty string.<br>
	 *	jsonresult JSON String - An empty JSON array as a string.<p> 
	 *	The second form is the result from an execution with an error. In case of an error the method will return a jsonArray with the following fields:<br>
	 * 	Success Boolean - Will have a value of false.<br>
	 * 	Description String - The description of any error occurred.	
	 */
	public JSONArray executeTransactionOffline(){
		return executeTransactionOffline(true);
	}
	
	/**
	 * Executes the commands in the local database, grouping consecutive commands of the same kind and table.
	 * @param checkForCommands Whether to return an error when no commands have been added
	 * @return The result of the execution
	 */
	private JSONArray executeTransactionOffline(boolean checkForCommands){
		// The public overload asks for the emptiness check; executeTransaction passes false
		// because it has already checked.
		if(checkForCommands && commands.isEmpty()){
			return createErrorJsonArray("There are currently no inserted commands.",InteractingWithDatabaseManager.JSONGENERALERRORCODE);
		}
		if(!isOffline){
			return createErrorJsonArray("executeTransactionOffline: You tried to execute an Online Transaction.",InteractingWithDatabaseManager.JSONGENERALERRORCODE);
		}
		
		JSONArray result = new JSONArray();
		dbManager.openDBWritable();
		try {
			
			dbManager.beginTransaction(LocalDbManager.DATABASE_READWRITE);
			// Each buffer holds consecutive commands of one kind for one table; it is flushed as
			// one batch when a command of another kind or for another table arrives.
			ArrayList<DeleteCommand> deletes = new ArrayList<DeleteCommand>();
			ArrayList<UpdateCommand> updates = new ArrayList<UpdateCommand>();
			ArrayList<InsertCommand> inserts = new ArrayList<InsertCommand>();
			int j;
			
			
			
			
			
			// Worked through for [insert A, insert A, delete B, update A]: the two inserts
			// collect; the delete is buffered and, later in the same pass, the inserts run as one
			// batch; the update flushes the delete; the final block below runs the update. A
			// buffered command runs only after everything before it, so list order is kept.
			for(int i=0; i<commands.size(); i++){
				//DeleteCommand
				if(commands.get(i).getCommandCode()==Command.DELETE_COMMAND){
					if(deletes.size() != 0){
						DeleteCommand previousCommand = deletes.get(deletes.size()-1);
						// Table names are compared ignoring case, so cdVehicles and CDVEHICLES
						// stay in one batch.
						if(!previousCommand.getTable().equalsIgnoreCase(commands.get(i).getTable())){
							DeleteCommand[] commArray = new DeleteCommand[deletes.size()];
							for(j=0; j<commArray.length; j++) commArray[j] = deletes.get(j);
							DbResult resultX = InteractingWithDatabaseManager.executeDeletesInLocalDb(dbManager, commArray,properties);
							// A failed batch throws, which skips every later batch and the commit.
							if(resultX.getErrorOccured()){
								throw new Exception("Error when executing the delete: " + resultX.getErrorMessage());
							}
							deletes.clear();
						}
					}
					// The cast relies on the command code matching the class; a mismatch throws
					// ClassCastException, which the catch below turns into an error result.
					deletes.add(((DeleteCommand)commands.get(i)));
				}else if(deletes.size() != 0){
					// Any non-delete command ends the current delete run, so the collected deletes
					// run before anything after them.
					DeleteCommand[] commArray = new DeleteCommand[deletes.size()];
					for(j=0; j<commArray.length; j++) commArray[j] = deletes.get(j);
					DbResult resultX = InteractingWithDatabaseManager.executeDeletesInLocalDb(dbManager, commArray,properties);
					if(resultX.getErrorOccured()){
						throw new Exception("Error when executing the delete: " + resultX.getErrorMessage());
					}
					deletes.clear();
				}
				
				
				
				
				//UpdateCommand
				if(commands.get(i).getCommandCode()==Command.UPDATE_COMMAND){
					if(updates.size() != 0){
						UpdateCommand previousCommand = updates.get(updates.size()-1);
						if(!previousCommand.getTable().equalsIgnoreCase(commands.get(i).getTable())){
							UpdateCommand[] commArray = new UpdateCommand[updates.size()];
							for(j=0; j<commArray.length; j++) commArray[j] = updates.get(j);
							DbResult resultX = InteractingWithDatabaseManager.executeUpdatesInLocalDb(dbManager, commArray,properties);
							if(resultX.getErrorOccured()){
								throw new Exception("Error when executing the update: " + resultX.getErrorMessage());
							}
							updates.clear();
						}
					}
					updates.add(((UpdateCommand)commands.get(i)));
				}else if(updates.size() != 0){
					UpdateCommand[] commArray = new UpdateCommand[updates.size()];
					for(j=0; j<commArray.length; j++) commArray[j] = updates.get(j);
					DbResult resultX = InteractingWithDatabaseManager.executeUpdatesInLocalDb(dbManager, commArray,properties);
					if(resultX.getErrorOccured()){
						throw new Exception("Error when executing the update: " + resultX.getErrorMessage());
					}
					updates.clear();
				}
				
				
								
				//InsertCommand
				if(commands.get(i).getCommandCode()==Command.INSERT_COMMAND){
					// Same grouping as the delete and update blocks; by this point any pending
					// deletes or updates have already been flushed above.
					if(inserts.size() != 0){
						InsertCommand previousCommand = inserts.get(inserts.size()-1);
						if(!previousCommand.getTable().equalsIgnoreCase(commands.get(i).getTable())){
							InsertCommand[] commArray = new InsertCommand[inserts.size()];
							for(j=0; j<commArray.length; j++) commArray[j] = inserts.get(j);
							DbResult resultX = InteractingWithDatabaseManager.executeInsertsInLocalDB(dbManager, commArray,properties);
							if(resultX.getErrorOccured()){
								throw new Exception("Error when executing the insert: " + resultX.getErrorMessage());
							}
							inserts.clear();
						}
					}
					inserts.add(((InsertCommand)commands.get(i)));
				}else if(inserts.size() != 0){
					InsertCommand[] commArray = new InsertCommand[inserts.size()];
					for(j=0; j<commArray.length; j++) commArray[j] = inserts.get(j);
					DbResult resultX = InteractingWithDatabaseManager.executeInsertsInLocalDB(dbManager, commArray,properties);
					if(resultX.getErrorOccured()){
						throw new Exception("Error when executing the insert: " + resultX.getErrorMessage());
					}
					inserts.clear();
				}
				
				
			}

			// After every loop pass only the buffer of the current command's kind can be
			// non-empty, so at most one of these three flushes does any work and their order does
			// not change the result.
			if(inserts.size() != 0){
				InsertCommand[] commArray = new InsertCommand[inserts.size()];
				for(j=0; j<commArray.length; j++) commArray[j] = inserts.get(j);
				DbResult resultX = InteractingWithDatabaseManager.executeInsertsInLocalDB(dbManager, commArray,properties);
				if(resultX.getErrorOccured()){
					throw new Exception("Error when executing the insert: " + resultX.getErrorMessage());
				}
				inserts.clear();
			}
			
			if(deletes.size() != 0){
				DeleteCommand[] commArray = new DeleteCommand[deletes.size()];
				for(j=0; j<commArray.length; j++) commArray[j] = deletes.get(j);
				DbResult resultX = InteractingWithDatabaseManager.executeDeletesInLocalDb(dbManager, commArray,properties);
				if(resultX.getErrorOccured()){
					throw new Exception("Error when executing the delete: " + resultX.getErrorMessage());
				}
				deletes.clear();
			}
			
			if(updates.size() != 0){
				UpdateCommand[] commArray = new UpdateCommand[updates.size()];
				for(j=0; j<commArray.length; j++) commArray[j] = updates.get(j);
				DbResult resultX = InteractingWithDatabaseManager.executeUpdatesInLocalDb(dbManager, commArray,properties);
				if(resultX.getErrorOccured()){
					throw new Exception("Error when executing the update: " + resultX.getErrorMessage());
				}
				updates.clear();
			}
			
			
			// Reached only when every batch succeeded; any throw above skips the commit and lands
			// in the catch blocks.
			dbManager.commitTransaction();
			
		} catch (Exception e) {
			e.printStackTrace();
			// The transaction is ended without the commit step and the database closed before the
			// message is returned as an error entry.
			dbManager.endTransaction();
			dbManager.closeDB();
			return createErrorJsonArray(e.getMessage(),InteractingWithDatabaseManager.JSONLOCALDBERRORCODE);
		} catch (Error e) {
			
			// Errors are handled the same way as exceptions, so the database is closed either way.
			e.printStackTrace();
			dbManager.endTransaction();
			dbManager.closeDB();
			return createErrorJsonArray(e.getMessage(),InteractingWithDatabaseManager.JSONLOCALDBERRORCODE);
		}
		
		dbManager.endTransaction();
		
		JSONObject obj = new JSONObject();
		try{
			obj.put("success", true);
			obj.put("description", "");
			JSONArray tempArray = new JSONArray();
			// jsonresult holds the text of an empty array, "[]", as a string rather than a nested
			// array.
			obj.put("jsonresult", tempArray.toString());
		}catch (JSONException e) {
			e.printStackTrace();
			return createErrorJsonArray(e.getMessage(),InteractingWithDatabaseManager.JSONGENERALERRORCODE);
		}
		
		result.put(obj);
		
		dbManager.closeDB();
			

		return result;
	}
	
	
	
	/**
	 *	This method executes the commands of the transaction if user is ONLINE.
	 *	@param activity The Activity from which the method was called.
	 *	@param dialog The ProgressDialog of the activity
	 *	@return This method returns a JSONArray that can have two forms. The first is with the following fields.<br>
	 *	Success JSON Boolean - A boolean that shows the success of the query.<br>
	 *	Description JSON String - The description of any error occurred.<br>
	 *	jsonresult JSON String - The result of the query as it was returned from WebService.<p> 
	 *	The second form is the result from an execution with an error. In case of an error the method will return a jsonArray with the following fields (if not passed before with ProgressDialog):<br>
	 * 	Success Boolean - Will have a value of false.<br>
	 * 	Description String - The description of any error occurred.	
	 */
	public JSONArray executeTransactionOnline(final Activity activity,final ProgressDialog dialog){
		return executeTransactionOnline(activity, dialog, true);
	}
	
	private JSONArray executeTransactionOnline(final Activity activity,final ProgressDialog dialog, boolean checkForCommands){
		if(checkForCommands && commands.isEmpty()){
			return createErrorJsonArray("There are currently no inserted commands.",InteractingWithDatabaseManager.JSONGENERALERRORCODE);
		}
		if(isOffline){
			return createErrorJsonArray("executeTransactionOnline: You tried to execute an Offline Transaction.",InteractingWithDatabaseManager.JSONGENERALERRORCODE);
		}
		
		// The batch is the prefix from beginTransaction, then each command's SQL in list order,
		// then a closing statement that commits when @@ERROR is 0 and rolls back otherwise.
		// Commands are not grouped as they are offline, and each is matched by class, so a Command
		// of another class adds nothing.
		String sql = onlineSql;
		for(int i=0; i<commands.size(); i++){
			if(commands.get(i) instanceof InsertCommand){
				sql = sql + InteractingWithDatabaseManager.createInsertCommandForOnlineExecution((InsertCommand)commands.get(i),false);
			}
			
			if(commands.get(i) instanceof UpdateCommand){
				sql = sql + InteractingWithDatabaseManager.createUpdateCommandForOnlineExecution((UpdateCommand)commands.get(i));
			}
			
			if(commands.get(i) instanceof DeleteCommand){
				sql = sql + InteractingWithDatabaseManager.createDeleteCommandForOnlineExecution((DeleteCommand)commands.get(i));
			}
			
		}
		
		sql = sql + "if @@ERROR=0 begin commit transaction end else begin rollback transaction end";
		// The whole batch goes to the web service in one call with the code asking for results
		// back, and the returned JSONArray is passed straight to the caller.
		return InteractingWithDatabaseManager.executeWebServiceCommand(activity, sql, InteractingWithDatabaseManager.COMMAND_WITH_RESULTS_CODE, dialog, properties);
	}
	
	
	
	/**
	 * 	This method works the same as the method executeTransactionOnline if user is ONLINE, or the method executeTransactionOffline if user is OFFLINE.
	 *	@return A JSONArray with the result. Check the appropriate method (executeTransactionOffline or executeTransactionOnline)
	 *	for detailed information of the structure of the result
	 */
	@Deprecated
	public JSONArray executeTransaction(){
		// The emptiness check is done once here, which is why both private variants are called
		// with false.
		if(commands.isEmpty()){
			return createErrorJsonArray("There are currently no inserted commands.",InteractingWithDatabaseManager.JSONGENERALERRORCODE);
		}
		if(isOffline){
			return executeTransactionOffline(false);
		}else{
			// Online execution needs an Activity and uses the dialog from the deprecated
			// constructor; a Context that is not an Activity returns an error entry instead.
			if(!(context instanceof Activity)) return createErrorJsonArray("Context you provided is not an instance of Activity.",InteractingWithDatabaseManager.JSONGENERALERRORCODE);
			return executeTransactionOnline((Activity)context, activityDialog, false);
		}
	}
	
	

}
