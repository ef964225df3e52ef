package gr.mivilin.databasecommunication;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * Runs local SQL and records every statement, failed or not, in the reporter file. Batch methods
 * stop at the first failed command and return its result.
 */
public class InteractingWithLocalDbManager {

	/**
	 * The query is always written to the reporter. On error the error message comes first, then a
	 * space, then the query.
	 */
	public static DbResult<Cursor> executeRawQuery(Context ctx, String query, DatabaseCommunicationProperties dcp) {

		DbResult<Cursor> dbr = InteractingWithDatabaseManager.prepareCursorQueryWithLocalDB(ctx, query, dcp);
		if (dbr.getErrorOccured()) {

			// Write the query to reporter to be sent to the server.
			String errorMessage = dbr.getErrorMessage();
			CommunicationWithWSReporter.writeToFile(String.format("%1s %2s", errorMessage, query));
		} else {
			CommunicationWithWSReporter.writeToFile(query);
		}

		return dbr;

	}

	/**
	 * Returns an array of numbers reserved for table tablename by db table "srPDARange"
	 * By using this numbers the table tablename can insert records in the local database
	 * by using these numbers as the primary keys of the records that it inserts.
	 * 
	 * @param tablename the table the ids are reserved for
	 * @param identityColumn receives the name of the table's identity column
	 * @param dblMng the local database manager
	 * @param needed how many ids are needed
	 * @return the reserved ids, or an empty result if the table has no identity column
	 */
	public static DbResult<long[]> getIdsFromSrPDARange(String tablename, StringBuffer identityColumn,
			LocalDbManager dblMng, int needed) {

		DbResult<long[]> result = new DbResult<long[]>();

		//srpdarange table does not require the PDA id
		String escapedTableName = tablename == null ? null : tablename.replace("'", "''");
		// Single quotes are doubled so the name can sit inside the SQL string literal. A null name
		// becomes the text 'null'.
		String getIdentityColumnSql = "SELECT IdentityColumn FROM srPDARange" + " WHERE tablename = '" + escapedTableName
				+ "';";

		DbResult<Cursor> getColumnDbResult = dblMng.executeQueryInLocalDB(getIdentityColumnSql);
		if (getColumnDbResult.getErrorOccured()) {
			result.setErrorOccured(true);
			result.setErrorMessage(getColumnDbResult.getErrorMessage());
			return result;
		}

		Cursor columnCursor = getColumnDbResult.getResult();
		columnCursor.moveToFirst();

		//There is no identity column for this table, return empty DbResult
		if (columnCursor.getCount() == 0 || columnCursor.isNull(0)) {
			columnCursor.close();
			return result;
		}

		// This is an out-parameter. The caller must pass an empty buffer, or the column name is
		// appended to what is already there.
		identityColumn.append(columnCursor.getString(0));

		// get next available id and update 
		DbResult newIdsDbResult = DatabaseFunctions.getNewIDAndUpdateDB(dblMng, tablename, needed);
		if (newIdsDbResult.getErrorOccured()) {
			result.setErrorOccured(true);
			result.setErrorMessage(newIdsDbResult.getErrorMessage());
			columnCursor.close();
			return result;
		}
		long[] availableIds = (long[]) newIdsDbResult.getResult();
		result.setResult(availableIds);

		columnCursor.close();
		return result;
	}

	/**
	 * Every insert goes into the table of inserts[0], so the array must be non-empty and hold one
	 * table only. Returns the last insert's result, or the last row id as a String if that insert
	 * asked for scope identity.
	 */
	public static DbResult executeInsertsInLocalDB(LocalDbManager dblMng, InsertCommand[] inserts) {

		StringBuffer buf = new StringBuffer();
		String tableName = inserts[0].getTable();
		ContentValues sets = new ContentValues();
		DbResult results = null;
		// Requests inserts.length ids so that ids[i] pairs with inserts[i].
		results = getIdsFromSrPDARange(tableName, buf, dblMng, inserts.length);
		if (results.getErrorOccured())
			return results;
		long[] ids = (long[]) results.getResult();
		// Holds the identity column name filled in above, used as the key column.
		String pda_id = buf.toString();
		boolean scopeIdentity = false;

		//Open the local database with write Access if there is none open
		if (!dblMng.hasWriteAccessToDb()) {
			dblMng.openDBWritable();

		}

		for (int i = 0; i < inserts.length; i++) {
			// Cleared so values from the previous insert do not carry over.
			sets.clear();
			InsertCommand ins = inserts[i];
			scopeIdentity = ins.hasScopeIdentity();

			// ids is null when the table has no identity column. The key is then left to the
			// database.
			if (ids != null) {

				sets.put(pda_id, ids[i]);

			}

			String[][] insertValues = ins.getValues();
			for (String[] pair : insertValues) {

				// Null or the text "null" is skipped, so the column takes its default. Updates
				// instead store SQL NULL.
				if (pair[1] == null || pair[1].equalsIgnoreCase("null")) {
					continue;
				}

				sets.put(pair[0], pair[1]);


			}

			// On failure the earlier inserts in this batch are not undone here.
			results = dblMng.makeInsert(tableName, sets);
			if (results.getErrorOccured()) {

				// Write the query to reporter to be sent to the server.
				CommunicationWithWSReporter.writeToFile(String.format("%1s %2s", results.getErrorMessage(),
						ins.getQuery()));

				return results;


			} else {
				CommunicationWithWSReporter.writeToFile(ins.getQuery());

				//Fetch the last id if scope identity is required
				if (scopeIdentity) {

					// last_insert_rowid is per connection, so it must run right after this insert
					// on the same manager.
					results = dblMng.executeQueryInLocalDB("SELECT last_insert_rowid()");

					if (results.getErrorOccured()) {
						results.setErrorMessage("Couldn't execute scope identity in table " + tableName + "\n["
								+ results.getErrorMessage() + "]");
						return results;

					}
					Cursor currCursor = (Cursor) results.getResult();
					currCursor.moveToFirst();
					if (currCursor.getCount() == 0) {
						results.setErrorOccured(true);
						results.setErrorMessage("Scope identity in table " + tableName + " hasn't returned any results");
						return results;
					}
					//Give the last inserted row's id as a result
					String lastId = currCursor.getString(0);
					results.setResult(lastId);
					//Close the cursor
					currCursor.close();

				}

			}

		}

		return results;

	}

	/**
	 * Null or the text "null" sets the column to SQL NULL. The where clause is passed without
	 * arguments, so it must be complete SQL.
	 */
	public static DbResult executeUpdatesInLocalDb(LocalDbManager dbMng, UpdateCommand[] updates) {

		DbResult result = new DbResult();
		ContentValues sets = new ContentValues();

		//Open the local database with write Access if there is none open
		if (!dbMng.hasWriteAccessToDb()) {
			dbMng.openDBWritable();

		}

		for (UpdateCommand upd : updates) {
			String tableName = upd.getTable();
			String[][] updateValues = upd.getValues();
			String whereClause = upd.getWhereStatement();
			for (String[] values : updateValues) {

				if (values[1] == null || values[1].equalsIgnoreCase("null")) {
					sets.putNull(values[0]);
					continue;
				}
				sets.put(values[0], values[1]);
			}
			result = dbMng.makeUpdate(tableName, sets, whereClause, null);
			if (result.getErrorOccured()) {

				// Write the query to reporter to be sent to the server.
				CommunicationWithWSReporter.writeToFile(String.format("%1s %2s", result.getErrorMessage(),
						upd.getQuery()));

				return result;


			}
			else
				CommunicationWithWSReporter.writeToFile(upd.getQuery());

			// Cleared after each update so columns do not leak into the next table.
			sets.clear();

		}

		// An empty array returns a fresh result with no error.
		return result;

	}

	/**
	 * Deletes run in array order and stop at the first failure. An empty array returns a result
	 * with no error.
	 */
	public static DbResult executeDeletesInLocalDb(LocalDbManager dbMng, DeleteCommand[] deletes) {

		DbResult result = new DbResult();

		//Open the local database with write Access if there is none open
		if (!dbMng.hasWriteAccessToDb()) {
			dbMng.openDBWritable();

		}

		for (DeleteCommand del : deletes) {
			String tableName = del.getTable();

			result = dbMng.makeDelete(tableName, del.getWhereStatement(), null);
			if (result.getErrorOccured()) {
				// Write the query to reporter to be sent to the server.
				CommunicationWithWSReporter.writeToFile(String.format("%1s %2s", result.getErrorMessage(),
						del.getQuery()));

				return result;


			}
			else
				CommunicationWithWSReporter.writeToFile(del.getQuery());

		}
		return result;
	}

}
