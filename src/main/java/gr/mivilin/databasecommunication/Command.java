/*
 * Describes one database change: its operation code (one of the three constants), target table, a
 * two-dimensional values array and a query.
 */
package gr.mivilin.databasecommunication;

public interface Command {

	int INSERT_COMMAND = 1;
	int DELETE_COMMAND= 2;
	int UPDATE_COMMAND= 3;
	
	public int getCommandCode();
	public String getTable();
	public String[][] getValues();
	public String getQuery();
	
}
