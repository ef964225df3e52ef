/*
 * Loads, on a background thread, a fixed set of configuration values into the SurveysApp instance,
 * then the row of one survey by id, and returns it to the host activity. newInstance stores the id
 * in the fragment arguments, and onCreate reads it back and executes the task straight away with
 * it. The task first walks the Configuration rows. It then builds a tblSurveys query holding only
 * the columns the database has, maps the row to a Survey and wraps it in a DbResult. The inherited
 * GeneralAsyncTask forwards that result to the host's onPostExecute together with mFragmentId.
 */
package gr.mivilin.headlessfragments;

import android.database.Cursor;
import android.os.Bundle;

import gr.mivilin.application.SurveysApp;
import gr.mivilin.classes.Survey;
import gr.mivilin.database.SurveysDataBaseCommunicationProperties;
import gr.mivilin.databasecommunication.DBFieldsLRUCache;
import gr.mivilin.databasecommunication.DbHelper;
import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.databasecommunication.IResult;
import gr.mivilin.databasecommunication.InteractingWithDatabaseManager;
import gr.mivilin.databasecommunication.LocalDbManager;
import gr.mivilin.databasecommunication.SqlUtilities;

public class GetSurveyInfoFragment extends TaskFragment {

    /**
     * Values go into the arguments bundle, which the framework keeps when it recreates the
     * fragment; onCreate reads SurveyID back from it.
     */
    public static GetSurveyInfoFragment newInstance(int surveyId, String taskDescription){
        Bundle args = new Bundle();
        args.putInt("SurveyID",surveyId);
        args.putString("taskDescription",taskDescription);
        GetSurveyInfoFragment fragment = new GetSurveyInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The superclass marks the fragment retained, so the task keeps running across
        // configuration changes.
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        int surveyId = args.getInt("SurveyID");
        // The task is executed here with the id rather than through start(), because start() calls
        // execute() with no parameters and doInBackground reads params[0]; the inherited
        // onPreExecute sets the running flag.
        task = new GetSurveyInfoAsyncTask();
        task.execute(surveyId);
    }

    private class GetSurveyInfoAsyncTask extends GeneralAsyncTask {

        /**
         * Holds the last survey mapped from the query; it stays null when no row has the requested
         * id, and the result then carries a single null.
         */
        private Survey survey;
        @Override
        protected IResult doInBackground(Object... params) {

            // The FieldExists checks below inspect the helper from this readable connection.
            LocalDbManager manager = new LocalDbManager(getApplicationContext(),
                    ((SurveysApp) getApplicationContext()).getSlmid(),
                    new SurveysDataBaseCommunicationProperties(getApplicationContext()));
            manager.openDBReadable();
            DbHelper dbHelper = manager.getDbHelper();

            // Only these seven configuration codes are read; the loop below matches each row's
            // code case-insensitively and skips any other code.
            String strRubricsQuery = "SELECT configcode,extraconfigvalue,configvalue FROM Configuration WHERE configcode in " +
                    "('AlphabetReplace','MAXVIDEOSIZE','MAXMEDIASIZE','ThumbnailSize', 'ScoreByDefault', 'MaxImageSize', 'SurveysScanningMethod')";

            Cursor cursorRubrics = InteractingWithDatabaseManager.prepareCursorQueryWithLocalDB(mAppContext,
                    strRubricsQuery, new SurveysDataBaseCommunicationProperties(mAppContext)).getResult();

            cursorRubrics.moveToFirst();
            while (!cursorRubrics.isAfterLast()){
                if (cursorRubrics.getColumnIndex("configcode") != -1) {
                    String configcode = cursorRubrics.getString(cursorRubrics.getColumnIndex("configcode"));
                    // The extra value is split on commas, so "a,b,c" becomes the three
                    // replacements a, b and c.
                    if (configcode.equalsIgnoreCase("AlphabetReplace")) {
                        if (cursorRubrics.getColumnIndex("extraconfigvalue") != -1) {
                            String alphabetRepl = cursorRubrics.getString(cursorRubrics.getColumnIndex("extraconfigvalue"));
                            ((SurveysApp) mAppContext.getApplicationContext()).setAlphabetReplacements(alphabetRepl.split(","));
                        }
                    } else if (configcode.equalsIgnoreCase("MAXMEDIASIZE")) {
                        // Numeric settings are parsed with Integer.valueOf, so a non-numeric
                        // configvalue throws NumberFormatException out of doInBackground.
                        if (cursorRubrics.getColumnIndex("configvalue") != -1) {
                            String size = cursorRubrics.getString(cursorRubrics.getColumnIndex("configvalue"));
                            ((SurveysApp) mAppContext.getApplicationContext()).setMaxMediaSize(Integer.valueOf(size));
                        }

                    } else if (configcode.equalsIgnoreCase("MAXVIDEOSIZE")) {
                        if (cursorRubrics.getColumnIndex("configvalue") != -1) {
                            String size =  cursorRubrics.getString(cursorRubrics.getColumnIndex("configvalue"));
                            ((SurveysApp) mAppContext.getApplicationContext()).setMaxVideoSize(Integer.valueOf(size));
                        }
                    } else if (configcode.equalsIgnoreCase("ThumbnailSize")) {
                        if (cursorRubrics.getColumnIndex("configvalue") != -1) {
                            String size =  cursorRubrics.getString(cursorRubrics.getColumnIndex("configvalue"));
                            ((SurveysApp) mAppContext.getApplicationContext()).setThumbnailSize(Integer.valueOf(size));
                        }

                    } else if (configcode.equalsIgnoreCase("ScoreByDefault")) {
                        // Only a value that parses to 1 turns scoring on by default; "0" or "2"
                        // both give false.
                        if (cursorRubrics.getColumnIndex("configvalue") != -1) {
                            String scoreByDefault =  cursorRubrics.getString(cursorRubrics.getColumnIndex("configvalue"));
                            ((SurveysApp) mAppContext.getApplicationContext()).setScoreByDefault(Integer.valueOf(scoreByDefault) == 1);
                        }

                    } else if (configcode.equalsIgnoreCase("MaxImageSize")) {
                        if (cursorRubrics.getColumnIndex("configvalue") != -1) {
                            String maxSize =  cursorRubrics.getString(cursorRubrics.getColumnIndex("configvalue"));
                            SurveysApp.getsInstance().setMaxImageSize(Integer.valueOf(maxSize));
                        }

                    } else if (configcode.equalsIgnoreCase("SurveysScanningMethod")) {
                        if (cursorRubrics.getColumnIndex("configvalue") != -1) {
                            String method = cursorRubrics.getString(cursorRubrics.getColumnIndex("configvalue"));
                            SurveysApp.getsInstance().setScanningMethod(Integer.valueOf(method));
                        }

                    }
                }
                cursorRubrics.moveToNext();
            }
            // The configuration cursor is closed before the survey query opens its own.
            cursorRubrics.close();

            // The two base columns are always selected. Each optional column is added only when
            // FieldExists reports it in tblSurveys, so the query still runs on databases lacking
            // it.
            StringBuilder strQuery  = new StringBuilder();
            DBFieldsLRUCache dbFieldsLRUCache = ((SurveysApp)getApplicationContext()).getDBFieldsLRUCache();
            strQuery.append("SELECT tblSurveys.SurveyID, tblSurveys.Survey_Title");
            if (SqlUtilities.FieldExists(getApplicationContext(),dbHelper,"tblSurveys","SurveyTemplateSql","0","0","0","0",dbFieldsLRUCache)){
                strQuery.append(", tblSurveys.SurveyTemplateSql");
            }
            if (SqlUtilities.FieldExists(getApplicationContext(),dbHelper,"tblSurveys","baseScore","0","0","0","0",dbFieldsLRUCache)){
                strQuery.append(", tblSurveys.baseScore");
            }
            if (SqlUtilities.FieldExists(getApplicationContext(),dbHelper,"tblSurveys","maxScore","0","0","0","0",dbFieldsLRUCache)){
                strQuery.append(", tblSurveys.maxScore");
            }
            if (SqlUtilities.FieldExists(getApplicationContext(), dbHelper,"tblSurveys","JavaScript","0","0","0","0",dbFieldsLRUCache)){
                strQuery.append(", tblSurveys.JavaScript");
            }
            if (SqlUtilities.FieldExists(getApplicationContext(), dbHelper, "tblSurveys","QuestionFilter","0","0","0","0",dbFieldsLRUCache)){
                strQuery.append(", tblSurveys.QuestionFilter");
            }
            // The id is appended as text, so 42 yields "... WHERE tblSurveys.SurveyID = 42".
            strQuery.append(" FROM tblSurveys WHERE tblSurveys.SurveyID = ").append(params[0]);

            Cursor cursor =  InteractingWithDatabaseManager.prepareCursorQueryWithLocalDB(mAppContext,
                    strQuery.toString(), new SurveysDataBaseCommunicationProperties(mAppContext)).getResult();

            cursor.moveToFirst();
            // Each row overwrites survey, so with several rows the last one wins. A mapping
            // failure notifies the host through onCancelled, but the loop goes on and a result is
            // still returned.
            while (!cursor.isAfterLast()) {
                try {
                    survey = cursorRowToSurvey(cursor);
                } catch (Exception e) {
                    e.printStackTrace();
                    mCallbacks.onCancelled();
                }
                cursor.moveToNext();
            }
            cursor.close();

            // The survey travels as the only element of an Object array, which the host reads from
            // the result in onPostExecute.
            DbResult result = new DbResult();
            result.setResult(new Object[]{survey});
            return result;
        }

        /**
         * Every field is set only when its column is in the cursor, so columns left out of the
         * query keep the Survey's default values.
         */
        private Survey cursorRowToSurvey(Cursor cursor) {
            Survey temp = new Survey();
            if (cursor.getColumnIndex("SurveyID") != -1) {
                temp.setId(cursor.getInt(cursor.getColumnIndex("SurveyID")));
            }
            if (cursor.getColumnIndex("Survey_Title") != -1) {
                temp.setTitle(cursor.getString(cursor.getColumnIndex("Survey_Title")));
            }
            if (cursor.getColumnIndex("SurveyTemplateSql") != -1) {
                temp.setTemplateSql(cursor.getString(cursor.getColumnIndex("SurveyTemplateSql")));
            }
            if (cursor.getColumnIndex("baseScore") != -1) {
                temp.setBaseScore(cursor.getInt(cursor.getColumnIndex("baseScore")));
            }
            if (cursor.getColumnIndex("maxScore") != -1) {
                temp.setMaxScore(cursor.getInt(cursor.getColumnIndex("maxScore")));
            }
            if (cursor.getColumnIndex("JavaScript") != -1) {
                temp.setScripts(cursor.getString(cursor.getColumnIndex("JavaScript")));
            }
            if (cursor.getColumnIndex("QuestionFilter") != -1) {
                temp.setQuestionFilter(cursor.getString(cursor.getColumnIndex("QuestionFilter")));
            }
            return temp;
        }
    }
}
