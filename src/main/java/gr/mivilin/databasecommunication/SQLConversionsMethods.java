/*
 * Wraps an SQL expression so that it yields only the date part. It picks an SQLite strftime call
 * or a cast/floor expression according to the offline/online mode from the properties.
 */
package gr.mivilin.databasecommunication;

public class SQLConversionsMethods {
    public static final int CONVERT_DATETIME_TO_DATE_CODE = 0;

    /**
     * Any conversionType other than CONVERT_DATETIME_TO_DATE_CODE returns the statement unchanged.
     * For "d", the offline mode gives "strftime('%Y-%m-%d', d)" and the other mode gives
     * "cast(floor(cast(d as float)) as datetime)".
     */
    public static String convertSQLStatement(String statement, int conversionType, DatabaseCommunicationProperties properties) {
        switch (conversionType) {
            case CONVERT_DATETIME_TO_DATE_CODE: {
                StringBuilder sqlBuilder = new StringBuilder();

                // Code 2 means the local SQLite database is in use
                if (InteractingWithDatabaseManager.getOfflineOnlineCode(properties) == InteractingWithDatabaseManager.MODE_OFFLINE) {
                    sqlBuilder.append("strftime('%Y-%m-%d', ")
                            .append(statement)
                            .append(")");
                } else {
                    // The float form counts days, so floor drops the time of day and the value is
                    // cast back to midnight of the same date.
                    sqlBuilder.append("cast(floor(cast(")
                            .append(statement)
                            .append(" as float)) as datetime)");
                }
                statement = sqlBuilder.toString();
                break;
            }
        }

        return statement;
    }
}
