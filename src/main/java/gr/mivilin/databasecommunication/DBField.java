/*
 * Record of whether a column was found in a table. getKey builds the same table-space-column
 * string that DBFieldsLRUCache uses as its key.
 */
package gr.mivilin.databasecommunication;

public class DBField {
	private String tableName;
	private String columnName;
	private boolean exists;
	
	public DBField(String tableName,String columnName,boolean exists)
	{
		this.tableName=tableName;
		this.columnName=columnName;
		this.exists=exists;
	}

	public String getTableName() {
		return tableName;
	}

	public String getColumnName() {
		return columnName;
	}

	public boolean exists() {
		return exists;
	}
	
	public String getKey()
	{
		return tableName + " " + columnName;
	}

}
