/*
 * Provides helpers for building SQL text and for inspecting the SQLite schema. They escape quotes,
 * replace $name$ placeholders, check whether a column exists, list a table's columns and make
 * upper-case UUIDs. The FieldExists variants look up DBFieldsLRUCache first and write their
 * outcome back, so a repeated lookup skips the database or web-service query. The Context
 * overloads drop the context and forward to the newer versions.
 */
package gr.mivilin.databasecommunication;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;

import gr.mivilin.CursorLoader.support.CursorCaseInsensitiveWrapper;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;

public class SqlUtilities {
    /**
     * Doubles every single quote so the value can sit inside an SQL string literal, for example
     * it's becomes it''s. It does not add the surrounding quotes, and null is returned as null.
     */
    public static String takeCareOfQuote(String value) {
        if (value == null) {
            return null;
        }

        if (value.contains("'")) {
            return value.replace("'", "''");
        }

        return value;
    }

    @Deprecated
    public static String replaceParameters(Context context, String sqlStatement, String[][] parametersArray,
            DatabaseCommunicationProperties properties) {
        return replaceParameters(sqlStatement, parametersArray, properties);
    }

    /**
     * First replaces $slmid$, $today$ and $now$ case-insensitively, wrapping the two date values
     * in single quotes. Then it replaces each pair of the array. In a pair, [0] is the placeholder
     * with one delimiter character at each end, of which only the inner text is used, and [1] goes
     * in verbatim without quotes. For example {"$code$","'A1'"} turns "where c=$CODE$" into "where
     * c='A1'". The inner text is placed into the regex as is, so regex metacharacters in it act as
     * regex syntax.
     */
    public static String replaceParameters(String sqlStatement, String[][] parametersArray, DatabaseCommunicationProperties properties) {
        String tempSqlStatement = sqlStatement.replaceAll("(?i)\\$slmid\\$", properties.getSLMID());

        DateFormatter dateFormatter = new DateFormatter();

        tempSqlStatement = tempSqlStatement
                .replaceAll("(?i)\\$today\\$", "'" + dateFormatter.formatCurrentDateToDefaultTimeZone() + "'")
                .replaceAll("(?i)\\$now\\$", "'" + dateFormatter.formatCurrentDateTimeToDefaultTimeZone() + "'");

        if (parametersArray == null) {
            return tempSqlStatement;
        }

        for (int i = 0; i < parametersArray.length; i++) {
            // A null value is logged and skipped, which leaves its placeholder in the SQL text.
            if (parametersArray[i][1] == null) {
                CommunicationWithWSReporter.writeToFile("Error -> replaceParameters: " + parametersArray[i][0] + " = NULL");
                continue;
            }
            // quoteReplacement keeps $ and \ literal in replaceAll, for example a$b becomes a\$b.
            // The escaped text is written back into the caller's array.
            if (parametersArray[i][1].contains("$") || parametersArray[i][1].contains("\\")) {
                parametersArray[i][1] = Matcher.quoteReplacement(parametersArray[i][1]);
            }
            tempSqlStatement = tempSqlStatement.replaceAll("(?i)\\$" + parametersArray[i][0].substring(1, parametersArray[i][0].length() - 1) +
                    "\\$", parametersArray[i][1]);
        }

        return tempSqlStatement;
    }

    @Deprecated
    public static boolean FieldExists(String mTablename, String mField, String countypre, String sqlity, String syrcaality, String v7conversion, Activity act, ProgressDialog pgs, DBFieldsLRUCache cache, DatabaseCommunicationProperties databaseCommunicationProperties) {
        // Asks the web service whether the column exists. Every failure is cached as false: a null
        // reply, an exception, success false or a null data array. Only a successful reply that
        // has a data array is cached as true, even if that array is empty.
        boolean found = false;
        DBField foundDbField = cache.get(mTablename, mField);

        if (foundDbField != null) {
            return foundDbField.exists();
        }

        JSONArray jsArray = null;

        // checkFieldExists* declare org.json.JSONArray but return the package JSONArray of
        // InteractingWithDatabaseManager.executeQuery*, so the casts always hold.
        if (pgs != null) {
            jsArray = (JSONArray) DatabaseFunctions.checkFieldExists(act, mTablename, mField, pgs, databaseCommunicationProperties);
        } else {
            jsArray = (JSONArray) DatabaseFunctions.checkFieldExistsWithoutProgressDialog(act, mTablename, mField, databaseCommunicationProperties);
        }

        if (jsArray == null) {
            cache.put(mTablename, mField, false);
            return found;
        }

        try {
            // Only the first object of the reply is examined.
            JSONObject jObject = jsArray.getJSONObject(0);
            boolean success = jObject.getBoolean("success");
            if (!success) {
                cache.put(mTablename, mField, false);
                return found;
            } else {
                JSONArray array = jObject.getJSONArray("data");
                if (array == null) {
                    cache.put(mTablename, mField, false);
                    return found;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            cache.put(mTablename, mField, false);
            return found;
        }
        cache.put(mTablename, mField, true);
        return true;
    }


    public static boolean FieldExists(Context context, DbHelper dbhelper, String mTablename, String mField, String countypre, String sqlity, String syrcaality, String v7conversion, DBFieldsLRUCache cache) {
        boolean found = false;
        DBField foundDbField = cache.get(mTablename, mField);

        if (foundDbField != null) {
            return foundDbField.exists();
        }

        Cursor cur = new CursorCaseInsensitiveWrapper(dbhelper.getReadableDatabase().rawQuery("PRAGMA table_info(" + mTablename + ")", null));
        cur.moveToFirst();
        while (!cur.isAfterLast()) {
            try {
                if (cur.getString(cur.getColumnIndex("name")).equalsIgnoreCase(mField)) {
                    found = true;
                    cache.put(mTablename, mField, true);
                    cur.close();
                    return found;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            cur.moveToNext();
        }
        cur.close();
        return found;
    }

    public static boolean FieldExists(Context context, LocalDbManager localDbManager, String mTablename, String mField, String countypre, String sqlity, String syrcaality, String v7conversion, DBFieldsLRUCache cache) {
        // Uses the DbHelper held by the LocalDbManager.
        return FieldExists(context, localDbManager.getDbHelper(), mTablename, mField, countypre, sqlity, syrcaality, v7conversion, cache);
    }

    public static String getRandomUUID() {
        // Gives the standard 36-character 8-4-4-4-12 hex form in upper case.
        return UUID.randomUUID().toString().toUpperCase(Locale.ENGLISH);
    }

    public static Set<String> GetFields(DbHelper dbhelper, String mTablename) {
        // Collects column names lower-cased, so lookups in the returned set must use lower case. A
        // missing table gives an empty set.
        Cursor cur = new CursorCaseInsensitiveWrapper(dbhelper.getReadableDatabase().rawQuery("PRAGMA table_info(" + mTablename + ")", null));
        Set<String> fieldsSet = new HashSet<>();
        cur.moveToFirst();
        while (!cur.isAfterLast()) {
            try {
                fieldsSet.add(cur.getString(cur.getColumnIndex("name")).toLowerCase());
            } catch (Exception e) {
                e.printStackTrace();
            }
            cur.moveToNext();
        }
        cur.close();

        return fieldsSet;
    }

}
