/*
 * Runs a list of insert, update and delete commands in one local database transaction and reports
 * the outcome as a DbResult. It groups commands like the offline path of DatabaseTransaction:
 * consecutive commands of one kind and table are buffered and handed to
 * InteractingWithLocalDbManager as one array. Unlike that class it has no online mode and no
 * separate begin step, because the LocalDbManager is created in the constructor. A failed batch
 * throws, which skips the commit and closes the database.
 */
package gr.mivilin.databasecommunication;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;

public class DatabaseTransactionForLocalDb {
	/**
	 * Created once per object, opened at the start and closed at the end of every execution.
	 */
	private LocalDbManager dbManager;
	private ArrayList<Command> commands = new ArrayList<Command>();
	
	public DatabaseTransactionForLocalDb(Context context, DatabaseCommunicationProperties properties){
		dbManager = new LocalDbManager(context, properties);
	}
	
	/**
	 * This method clears the current commands array and adds the given commands
	 * @param arrayToInsert The array of commands that will be added to the transaction   
	 */
	public void setCommands(Command[] arrayToInsert){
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
	 * Commands are not cleared afterwards, so calling this again runs the same commands again.
	 */
	public DbResult executeTransaction(){
		return executeTransactionOffline(true);
	}
	
	/**
	 * Returns an error DbResult for an empty list, an empty DbResult<Object> after a successful
	 * commit, and an error DbResult with the message for any batch failure, exception or Error.
	 */
	private DbResult executeTransactionOffline(boolean checkForCommands){
		if(checkForCommands && commands.isEmpty()){
			return DatabaseFunctions.createErrorResponse("There are currently no inserted commands.");
		}
		dbManager.openDBWritable();
		try {
			
			dbManager.beginTransaction(LocalDbManager.DATABASE_READWRITE);
			ArrayList<DeleteCommand> deletes = new ArrayList<DeleteCommand>();
			ArrayList<UpdateCommand> updates = new ArrayList<UpdateCommand>();
			ArrayList<InsertCommand> inserts = new ArrayList<InsertCommand>();
			
			// size is read once, so the loop covers the commands present when execution starts.
			// For [update T, update t, insert T] the two updates form one batch because the table
			// comparison ignores case; the insert flushes them, then the final block runs the
			// insert.
			for(int i=0, size = commands.size(); i<size; i++){
				//DeleteCommand
				if(commands.get(i).getCommandCode()==Command.DELETE_COMMAND){
					if(deletes.size() != 0){
						DeleteCommand previousCommand = deletes.get(deletes.size()-1);
						if(!previousCommand.getTable().equalsIgnoreCase(commands.get(i).getTable())){
							executeDeleteCommands(deletes);
							deletes.clear();
						}
					}
					deletes.add(((DeleteCommand)commands.get(i)));
				}else if(deletes.size() != 0){
					executeDeleteCommands(deletes);
					deletes.clear();
				}
				
				//UpdateCommand
				if(commands.get(i).getCommandCode()==Command.UPDATE_COMMAND){
					if(updates.size() != 0){
						UpdateCommand previousCommand = updates.get(updates.size()-1);
						if(!previousCommand.getTable().equalsIgnoreCase(commands.get(i).getTable())){
							executeUpdateCommands(updates);
							updates.clear();
						}
					}
					updates.add(((UpdateCommand)commands.get(i)));
				}else if(updates.size() != 0){
					executeUpdateCommands(updates);
					updates.clear();
				}
				
				//InsertCommand
				if(commands.get(i).getCommandCode()==Command.INSERT_COMMAND){
					if(inserts.size() != 0){
						InsertCommand previousCommand = inserts.get(inserts.size()-1);
						if(!previousCommand.getTable().equalsIgnoreCase(commands.get(i).getTable())){
							executeInsertCommands(inserts);
							inserts.clear();
						}
					}
					inserts.add(((InsertCommand)commands.get(i)));
				}else if(inserts.size() != 0){
					executeInsertCommands(inserts);
					inserts.clear();
				}
			}

			// Only the buffer of the last command's kind can still hold commands here, so the
			// order of these flushes does not matter.
			if(inserts.size() != 0){
				executeInsertCommands(inserts);
				inserts.clear();
			}
			if(deletes.size() != 0){
				executeDeleteCommands(deletes);
				deletes.clear();
			}
			if(updates.size() != 0){
				executeUpdateCommands(updates);
				updates.clear();
			}
			
			// Reached only after every batch succeeded.
			dbManager.commitTransaction();
			
		} catch (Exception e) {
			e.printStackTrace();
			dbManager.endTransaction();
			dbManager.closeDB();
			return DatabaseFunctions.createErrorResponse(e.getMessage());
		} catch (Error e) {
			e.printStackTrace();
			dbManager.endTransaction();
			dbManager.closeDB();
			return DatabaseFunctions.createErrorResponse(e.getMessage());
		}
		
		dbManager.endTransaction();
		
		dbManager.closeDB();
		
		return new DbResult<Object>();
	}

	/**
	 * Copies the buffer into an array for InteractingWithLocalDbManager and turns a reported error
	 * into an exception, so the caller's catch ends the transaction without committing; the update
	 * and delete helpers below work the same way.
	 */
	private void executeInsertCommands(ArrayList<InsertCommand> commandArray) throws Exception {
		InsertCommand[] commArray = new InsertCommand[commandArray.size()];
		for(int j=0; j<commArray.length; j++){
			commArray[j] = commandArray.get(j);
		}
		DbResult<?> resultX = InteractingWithLocalDbManager.executeInsertsInLocalDB(dbManager, commArray);
		if(resultX.getErrorOccured()){
			throw new Exception("Error when executing the insert: " + resultX.getErrorMessage());
		}
	}

	private void executeUpdateCommands(ArrayList<UpdateCommand> commandArray) throws Exception {
		UpdateCommand[] commArray = new UpdateCommand[commandArray.size()];
		for(int j=0; j<commArray.length; j++){
			commArray[j] = commandArray.get(j);
		}
		DbResult<?> resultX = InteractingWithLocalDbManager.executeUpdatesInLocalDb(dbManager, commArray);
		if(resultX.getErrorOccured()){
			throw new Exception("Error when executing the update: " + resultX.getErrorMessage());
		}
	}

	private void executeDeleteCommands(ArrayList<DeleteCommand> commandArray) throws Exception {
		DeleteCommand[] commArray = new DeleteCommand[commandArray.size()];
		for(int j=0; j<commArray.length; j++){
			commArray[j] = commandArray.get(j);
		}
		DbResult<?> resultX = InteractingWithLocalDbManager.executeDeletesInLocalDb(dbManager, commArray);
		if(resultX.getErrorOccured()){
			throw new Exception("Error when executing the delete: " + resultX.getErrorMessage());
		}
	}
	
}
