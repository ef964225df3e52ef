/*
 * Static helpers for the database layer. They post parameters to a web service method, build
 * zero-row queries that probe a column, and hand out blocks of new IDs from a table's srPDARange
 * row. That row holds a prime range, an optional secondary range and CurrentToGive, the next
 * unused prime value. getNewID only computes IDs, while getNewIDAndUpdateDB also writes back the
 * advanced counter or promotes the secondary range. Errors are returned as DbResult or
 * HttpResponseResult objects carrying a flag and message rather than thrown.
 */
package gr.mivilin.databasecommunication;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import org.json.JSONArray;

public class DatabaseFunctions
{

	/**
	 * No separator is added between webServiceUrl and methodName. The request is always a POST,
	 * and RestClient itself decides which execution path runs.
	 */
	public static HttpResponseResult executeHttpRequest(boolean writeToFile, String webServiceUrl, String methodName, String[] params, String[] values)
	{
		HttpResponseResult httpResponse = new HttpResponseResult();

		// A length mismatch sends nothing and yields an error result; params[i] is paired with
		// values[i].
		if (params.length == values.length)
		{
			RestClient client = new RestClient(webServiceUrl + methodName);
			try
			{
				for (int i = 0, length = params.length; i < length; i++)
				{
					client.AddParam(params[i], values[i]);
				}

				if (client.isNewNetworkMethodSelected())
				{
					httpResponse = client.ExecuteNewNetworkMethod(RequestMethod.POST);
				}
				else
				{
					httpResponse = client.Execute(RequestMethod.POST);
				}

			}
			catch (Exception e)
			{
				e.printStackTrace();
				httpResponse.setErrorOccured(true);
				httpResponse.setErrorMessage(e.getMessage());
			}
		}
		else
		{
			httpResponse.setErrorOccured(true);
			httpResponse.setErrorMessage("NAME AND VALUE ARRAY SHOULD HAVE THE SAME LENGTH");
		}

		// The debug file receives only values[0], and it is written whatever the outcome,
		// including after a length mismatch.
		if (writeToFile && values.length > 0)
		{
			CommunicationWithWSReporter.writeToFile(values[0]);
		}

		return httpResponse;
	}

	/**
	 * The query asks for no rows, so it exercises only the table and column names: offline mode
	 * uses LIMIT 0, online mode uses TOP 0. Names are concatenated unquoted into the SQL.
	 */
	public static JSONArray checkFieldExists(Activity activity, String tableName, String fieldName, ProgressDialog dialog,
			DatabaseCommunicationProperties properties)
	{
		StringBuilder queryToExecute = new StringBuilder();
		if (properties.getOfflineOnlineMode() == InteractingWithDatabaseManager.MODE_OFFLINE)
		{
			queryToExecute.append("select ").append(fieldName).append(" from ").append(tableName).append(" limit 0");
		}
		else
		{
			queryToExecute.append("select top 0 ").append(fieldName).append(" from ").append(tableName);
		}

		return InteractingWithDatabaseManager.executeQuery(activity, queryToExecute.toString(), dialog, properties);
	}

	/**
	 * Same query choice as checkFieldExists, run through the path that shows no progress dialog
	 * and accepts any Context.
	 */
	public static JSONArray checkFieldExistsWithoutProgressDialog(Context activity, String tableName, String fieldName,
			DatabaseCommunicationProperties properties)
	{
		StringBuilder query = new StringBuilder();
		if (properties.getOfflineOnlineMode() == InteractingWithDatabaseManager.MODE_OFFLINE)
		{
			query.append("select ").append(fieldName).append(" from ").append(tableName).append(" limit 0");
		}
		else
		{
			query.append("select top 0 ").append(fieldName).append(" from ").append(tableName);
		}

		return InteractingWithDatabaseManager.executeQueryWithoutProgressDialog(activity, query.toString(),
				properties);
	}

	/**
	 * Reads the table's srPDARange row and returns nrOfNewANRs consecutive IDs as a long[] without
	 * storing anything, so two calls with no update in between return the same IDs. It opens
	 * localDB for reading itself and closes it on every return path.
	 */
	public static DbResult getNewID(LocalDbManager localDB, String tableName, int nrOfNewANRs)
	{
		localDB.openDBReadable();
		long tempANRs[] = new long[nrOfNewANRs]; // will hold the anrs

		DbResult responseResult = new DbResult();

		String query = "select PrimeFrom,PrimeTo,SecondaryFrom,SecondaryTo,CurrentToGive from srPDARange where TableName="
				+ "'" + tableName + "'";
		DbResult result = localDB.executeQueryInLocalDB(query);
		if (result.getErrorOccured())
		{
			localDB.closeDB();
			return result;
		}

		Cursor mycursor = (Cursor) result.getResult();
		int nrOfResults = mycursor.getCount();
		// Zero rows means no range is known for this table; when there are several rows, only the
		// first is used.
		if (nrOfResults == 0)
		{
			responseResult.setErrorMessage("No results available");
			responseResult.setErrorOccured(true);
			mycursor.close();
			localDB.closeDB();
			return responseResult;
		}
		else
		{
			mycursor.moveToFirst();

			long CurrentToGive;
			// Column indexes follow the select list: 0 PrimeFrom, 1 PrimeTo, 2 SecondaryFrom, 3
			// SecondaryTo, 4 CurrentToGive. PrimeFrom is never read here.
			if (mycursor.isNull(4))
			{
				mycursor.close();
				localDB.closeDB();
				return createErrorResponse("The GiveCurrent field of the " + tableName + " is empty, please synchronize");
			}
			else
			{
				CurrentToGive = mycursor.getLong(4);
			}

			long PrimeTo;
			if (mycursor.isNull(1))
			{
				mycursor.close();
				localDB.closeDB();
				return createErrorResponse("The PrimeTo field of the " + tableName + " is empty, please synchronize");

			}
			else
			{
				PrimeTo = mycursor.getLong(1);
			}

			// The last ID needed is CurrentToGive + n - 1. For example, CurrentToGive 98, PrimeTo
			// 100 and n 5 give 102 > 100, so the prime range supplies 98, 99 and 100 and the
			// secondary range supplies the other two.
			if ((CurrentToGive + nrOfNewANRs - 1) > PrimeTo)
			{
				// if we do not have enough values left in the PrimeRange, need to use values from the second range
				int k = 0;
				int nrOfValues = 0;

				long SecondaryFrom;
				long SecondaryTo;

				if (mycursor.isNull(2) || mycursor.isNull(3))
				{
					mycursor.close();
					localDB.closeDB();
					return createErrorResponse("The available ranges for the " + tableName
							+ " are currently exhausted, please synchronize and try again");
				}
				else
				{
					SecondaryFrom = mycursor.getLong(2);
					SecondaryTo = mycursor.getLong(3);

					// take all the values still left in the prime range
					for (nrOfValues = 0; nrOfValues <= (PrimeTo - CurrentToGive); nrOfValues++)
					{
						tempANRs[k] = nrOfValues + CurrentToGive;
						k++;
					}

					// the secondary range must cover the remaining values
					int remainingValues = nrOfNewANRs - k;
					// With SecondaryFrom 500 and two values still needed, the secondary range must
					// span at least two IDs, such as 500–501, which yields 500 and 501.
					if ((SecondaryTo - SecondaryFrom + 1) < remainingValues)
					{
						mycursor.close();
						localDB.closeDB();
						return createErrorResponse("Not enough array values from secondary range");
					}

					for (int i = 0; i < remainingValues; i++)
					{
						tempANRs[k] = (i + SecondaryFrom);
						k++;
					}

					responseResult.setErrorOccured(false);
					responseResult.setResult(tempANRs);
				}
			}
			else
			{
				// Enough prime values remain: for example, CurrentToGive 10 and n 3 give 10, 11
				// and 12.
				for (int y = 0; y < nrOfNewANRs; y++)
				{
					tempANRs[y] = y + CurrentToGive;
				}
				responseResult.setErrorOccured(false);
				responseResult.setResult(tempANRs);
			}

		}
		mycursor.close();
		localDB.closeDB();
		return responseResult;
	}

	/**
	 * Computes IDs like getNewID and then records their consumption in srPDARange. It neither
	 * opens nor closes localDB, so the caller must have it open for reading and updating; only the
	 * cursor is closed here.
	 */
	public static DbResult getNewIDAndUpdateDB(LocalDbManager localDB, String tableName, int nrOfNewANRs)
	{
		long tempANRs[] = new long[nrOfNewANRs]; // will hold the new anrs

		DbResult responseResult = new DbResult();

		String query = "select PrimeFrom,PrimeTo,SecondaryFrom,SecondaryTo,CurrentToGive from srPDARange where TableName="
				+ "'" + tableName + "'";
		DbResult result = localDB.executeQueryInLocalDB(query);
		if (result.getErrorOccured())
		{
			return result;
		}

		Cursor mycursor = (Cursor) result.getResult();
		int nrOfResults = mycursor.getCount();
		if (nrOfResults == 0)
		{
			responseResult.setErrorMessage("No results available");
			responseResult.setErrorOccured(true);
			mycursor.close();
			return responseResult;
		}
		else
		{
			mycursor.moveToFirst();

			long CurrentToGive = 0;
			if (mycursor.isNull(4))
			{
				mycursor.close();
				return createErrorResponse("The GiveCurrent field of the " + tableName + " is empty, please synchronize");
			}
			else
			{
				CurrentToGive = mycursor.getLong(4);
			}

			long PrimeTo = 0;
			if (mycursor.isNull(1))
			{
				mycursor.close();
				return createErrorResponse("The PrimeTo field of the " + tableName + " is empty, please synchronize");

			}
			else
			{
				PrimeTo = mycursor.getLong(1);
			}

			if ((CurrentToGive + nrOfNewANRs - 1) > PrimeTo)
			{
				// if we do not have enough values left in the PrimeRange, need to use values from the second range
				int k = 0;
				int nrOfValues = 0;

				long SecondaryFrom;
				long SecondaryTo;

				if (mycursor.isNull(2) || mycursor.isNull(3))
				{
					mycursor.close();
					return createErrorResponse("The available ranges for the " + tableName
							+ " are currently exhausted, please synchronize and try again");
				}
				else
				{
					SecondaryFrom = mycursor.getLong(2);
					SecondaryTo = mycursor.getLong(3);

					// take all the values still left in the prime range
					for (nrOfValues = 0; nrOfValues <= (PrimeTo - CurrentToGive); nrOfValues++)
					{
						tempANRs[k] = nrOfValues + CurrentToGive;
						k++;
					}

					// the secondary range must cover the remaining values
					int remainingValues = nrOfNewANRs - k;
					if ((SecondaryTo - SecondaryFrom + 1) < remainingValues)
					{
						mycursor.close();
						return createErrorResponse("Not enough array values from secondary range");
					}

					for (int i = 0; i < remainingValues; i++)
					{
						tempANRs[k] = (i + SecondaryFrom);
						k++;
					}

					// UPDATE TABLE WITH RANGES
					DbResult updateResult = updateFromAndTo(SecondaryFrom, SecondaryTo, SecondaryFrom + remainingValues, tableName,
							localDB);
					// By this point updateFromAndTo has made the secondary range the new prime
					// range, set CurrentToGive just past the IDs taken, and cleared the secondary
					// columns. For example, secondary 500–599 with two IDs taken stores prime
					// 500–599 and CurrentToGive 502. If this update fails, the IDs are not
					// returned.
					if (updateResult.getErrorOccured())
					{
						mycursor.close();
						return createErrorResponse("Update of the whole table in " + tableName + " wasn't succesfull due to:\n"
								+ updateResult.getErrorMessage());
					}
					responseResult.setErrorOccured(false);
					responseResult.setResult(tempANRs);
				}
			}
			else
			{
				for (int y = 0; y < nrOfNewANRs; y++)
				{
					tempANRs[y] = y + CurrentToGive;
				}

				DbResult updateResult = null;
				// When the request ends exactly at PrimeTo, the prime range is used up, so the
				// secondary range is promoted with CurrentToGive at its start. A SecondaryFrom of
				// 0 makes updateFromAndTo null the prime columns instead.
				if ((CurrentToGive + nrOfNewANRs - 1) == PrimeTo)
				{
					updateResult = updateFromAndTo(mycursor.getLong(2), mycursor.getLong(3), mycursor.getLong(2), tableName, localDB);
				}
				else
				{
					// Otherwise only the counter advances: CurrentToGive 10 with n 3 stores 13.
					updateResult = updateCurrentToGiveInLocalDb((CurrentToGive + nrOfNewANRs), tableName, localDB);
				}

				if (updateResult.getErrorOccured())
				{
					mycursor.close();
					return createErrorResponse("Update of CurrentToGive field in " + tableName + " failed because:\n"
							+ updateResult.getErrorMessage());
				}

				responseResult.setErrorOccured(false);
				responseResult.setResult(tempANRs);
			}

		}

		mycursor.close();
		return responseResult;
	}

	/**
	 * Matches the row on tablename and passes no where arguments, so the name is embedded directly
	 * in the clause.
	 */
	private static DbResult updateCurrentToGiveInLocalDb(long currentToGive, String dbTableName, LocalDbManager localDB)
	{
		ContentValues cv = new ContentValues();
		cv.put("CurrentToGive", currentToGive);
		String whereClause = "tablename = '" + dbTableName + "'";
		return localDB.makeUpdate("srPDARange", cv, whereClause, null);
	}

	private static DbResult updateFromAndTo(long primeFrom, long primeTo, long currentToGive, String dbTableName, LocalDbManager localDB)
	{
		ContentValues cv = new ContentValues();
		// A primeFrom of 0 means there is no range to promote, so the prime columns and
		// CurrentToGive become NULL. The secondary columns are cleared in both cases.
		if (primeFrom == 0)
		{
			cv.putNull("PrimeFrom");
			cv.putNull("PrimeTo");
			cv.putNull("CurrentToGive");
		}
		else
		{
			cv.put("PrimeFrom", primeFrom);
			cv.put("PrimeTo", primeTo);
			cv.put("CurrentToGive", currentToGive);
		}
		cv.putNull("SecondaryFrom");
		cv.putNull("SecondaryTo");
		String whereClause = "tablename = '" + dbTableName + "'";
		return localDB.makeUpdate("srPDARange", cv, whereClause, null);
	}

	/**
	 * Used by both ID methods for their early failure returns.
	 */
	protected static DbResult createErrorResponse(String errorMessage)
	{
		DbResult responseResult = new DbResult();
		responseResult.setErrorMessage(errorMessage);
		responseResult.setErrorOccured(true);
		return responseResult;
	}

}
