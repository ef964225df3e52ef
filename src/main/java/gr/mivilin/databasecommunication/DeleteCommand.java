/*
 * Holds a target table and a WHERE condition and turns them into a DELETE statement; it reports
 * DELETE_COMMAND as its code, which is how the transaction classes group it with other deletes.
 */
package gr.mivilin.databasecommunication;

/**
 *	This class is used to create a delete command that will be executed agains a Sql database
 */
public class DeleteCommand implements Command {
	private String table;
	private String whereStatement;
	
	/**
	 * 
	 * @param targetTable The table against which the delete will be performed
	 * @param whereStatement The statement that will be appended to the end of the delete query, after WHERE. For example in a query like:<br> 
	 * DELETE FROM cdVehicles WHERE cdVehicles.cdVehicleID = 1<br>
	 * where statement would be: cdVehicles.cdVehicleID = 1
	 */
	public DeleteCommand(String targetTable, String whereStatement) {
		table = targetTable;
		this.whereStatement = whereStatement;
	}
	/**
	 * A DeleteCommand returns always a null String[][]
	 */
	public String[][] getValues() {
		return null;
	}

	/**
	 * 
	 * @return the targeted table of the DeleteCommand
	 */
	public String getTable() {
		return table;
	}

	/**
	 * @return Returns the SQL query of the DeleteCommand. For example a query like:<br> 
	 * DELETE FROM cdVehicles WHERE cdVehicles.cdVehicleID = 1<br>
	 * will return that string
	 */
	public String getQuery() {
		// Both parts are joined as given, so whereStatement must already be valid SQL; a null
		// condition yields the text null after WHERE.
		return "DELETE FROM "+ getTable() +" WHERE "+whereStatement;
	}
	
	/**
	 * 
	 * @return The WhereStatement specified in the constructor of the class
	 */
	public String getWhereStatement(){
		return whereStatement;
	}
	
	/** 
	 * @return The int constant that represents a DeleteCommand
	 */
	public int getCommandCode(){
		return DELETE_COMMAND;
	}

}
