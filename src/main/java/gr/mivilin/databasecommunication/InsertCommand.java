/*
 * Holds a table and column/value pairs, turns them into an INSERT statement and reports
 * INSERT_COMMAND so the transaction classes group it with other inserts. It also keeps one unicode
 * flag per pair and a scope identity flag, both off at construction.
 */
package gr.mivilin.databasecommunication;

/**
 * This class is used to create an insert command that will be executed agains a Sql database
 */
public class InsertCommand implements Command {
	private String table;
	private String[][] values;
	/**
	 * One flag per values row, all false at first; changeSingleUnicodeField toggles one by index
	 * and setParametersUnicodeField replaces the array without checking its length.
	 */
	private boolean[] unicodeField;
	private boolean scopeIdentity;
	
	/**
	 * 
	 * @param targetTable The table against which the insert will be executed
	 * @param valuesToInsert A 2-d String array that contains the values to  insert in the table. The first table(values[x][0]) contains the name
	 * of the column and the second one(values[x][1])  contains the value to insert to that column. 
	 */
	public InsertCommand(String targetTable, String[][] valuesToInsert) {
		table = targetTable;
		values = valuesToInsert;
		this.scopeIdentity = false;
		unicodeField = new boolean[valuesToInsert.length];
	}

	/**
	 * 
	 * @return the targeted table of the InsertCommand
	 */
	public String getTable() {
		return table;
	}

	/**
	 * @return Returns the SQL query of the InsertCommand. For example if the command was inserted in a vehicle database the results might be
	 * like this one:<br> 
	 * INSERT INTO cdVehicles (cdVehicleID,slmid,LicensePlate) VALUES ('1','8','AxBc123')	
	 */
	public String getQuery() {
		// For {{"slmid","8"},{"Name","O'Neil"}} on table T this yields INSERT INTO T (slmid,Name)
		// VALUES ('8','O''Neil'): every value is quoted with single quotes doubled, a null value
		// becomes 'null', and column names are used as given.
		String result = "INSERT INTO " + getTable() + " ";
		String columnNames = "(";
		String columnValues = " VALUES (";
		for(int i=0; i<getValues().length; i++){
			columnNames = columnNames + getValues()[i][0] + ",";
			columnValues = columnValues + "'" + String.valueOf(getValues()[i][1]).replace("'", "''") + "',";
		}
		
		// Drop the trailing comma and close the parentheses
		columnNames = columnNames.substring(0, columnNames.lastIndexOf(',')) + ")";
		// With an empty values array there is no comma, so lastIndexOf returns -1 and these
		// substring calls throw.
		columnValues = columnValues.substring(0, columnValues.lastIndexOf(',')) + ")";

		result = result + columnNames + columnValues;
				
		return result;
	}

	/*
	 * @see gr.mivilin.databasecommunication.Command#getValues()
	 */
	public String[][] getValues() {
		return values;
	}
	
	public boolean[] getUnicodeFields(){
		return this.unicodeField;
	}
	
	public void changeSingleUnicodeField(int field){
		unicodeField[field] = !unicodeField[field];
	}
	
	public void setParametersUnicodeField(boolean[] unicodeFields){
		this.unicodeField = unicodeFields;
	}
	
	public boolean hasScopeIdentity(){
		return scopeIdentity;
	}
	
	public void setScopeIdentity(boolean value){
		scopeIdentity = value;
	}
	
	public int getCommandCode(){
		return INSERT_COMMAND;
	}
}
