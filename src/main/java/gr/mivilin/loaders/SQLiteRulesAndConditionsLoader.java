package gr.mivilin.loaders;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;
import android.util.SparseArray;

import gr.mivilin.CursorLoader.support.CursorCaseInsensitiveWrapper;
import gr.mivilin.application.SurveysApp;
import gr.mivilin.classes.Condition;
import gr.mivilin.classes.Rule;
import gr.mivilin.databasecommunication.DbHelper;
import gr.mivilin.databasecommunication.SqlUtilities;

public class SQLiteRulesAndConditionsLoader extends AsyncTaskLoader<SparseArray<Rule>> {
    private SparseArray<Rule> dataMap;
    private Cursor cursor;

    DbHelper db = null;
    String rawQuery = null;
    String[] args = null;
    private int SurveyId;

    public SQLiteRulesAndConditionsLoader(Context context, DbHelper dbHelper, String rawQuery, String[] selectionArgs, int surveyId) {
        super(context);

        this.db = dbHelper;
        this.rawQuery = rawQuery;
        this.args = selectionArgs;
        this.SurveyId = surveyId;
    }

    public SparseArray<Rule> getmData() {
        return dataMap;
    }

    @Override
    public SparseArray<Rule> loadInBackground() {
        // Builds one Rule per SurveyRule_ID, each holding its conditions, keyed by rule id. Rows
        // that throw are logged and skipped, so a result may lack some conditions.
        SparseArray<Rule> mapRules = new SparseArray<>();
        // The optional column is selected only when this check reports it exists. Otherwise every
        // rule gets the "AND" default below.
        boolean FieldExists = SqlUtilities.FieldExists(getContext(), this.db, "tblSurveyRules", "ConditionsLogicalOperator", "6", "141", "1125", "2019", ((SurveysApp) getContext().getApplicationContext()).getDBFieldsLRUCache());

        StringBuilder sbSQLRules = new StringBuilder();
        sbSQLRules.append("SELECT tblSurveyRules.SurveyRule_ID, tblSurveyRules.Description, Survey_QID, QID_Iftrue, QID_Iffalse,");
        sbSQLRules.append("RuleEvaluateOrder, SurveyCondition_ID, Value1, Value2, Operator, EvaluateOrder");
        if (FieldExists) {
            sbSQLRules.append(",ConditionsLogicalOperator ");
        }
        // The ORDER BY keeps all rows of a rule next to each other. That matters because the loop
        // below starts a new Rule only when the id changes between consecutive rows.
        sbSQLRules.append(" FROM tblSurveyRules INNER JOIN tblSurveyConditions ON tblSurveyRules.SurveyRule_ID = tblSurveyConditions.SurveyRule_ID ")
                .append("WHERE tblSurveyRules.Survey_ID = ").append(SurveyId)
                .append(" ORDER BY tblSurveyRules.RuleEvaluateOrder,tblSurveyRules.SurveyRule_ID");
        Cursor cursor = new CursorCaseInsensitiveWrapper(db.getReadableDatabase().rawQuery(sbSQLRules.toString(), args));
        cursor.moveToFirst();
        Rule rule = null;
        // Each row is one (rule, condition) pair. For example, rows with rule ids 7, 7, 9 yield
        // two rules: 7 with two conditions and 9 with one.
        while (!cursor.isAfterLast()) {
            try {
                if (cursor.getColumnIndex("SurveyRule_ID") != -1) {
                    //start a new Rule when the id changes
                    int id = cursor.getInt(cursor.getColumnIndex("SurveyRule_ID"));
                    // Reuses the current Rule while consecutive rows share an id, so conditions
                    // accumulate on it.
                    if (rule == null || id != rule.getRuleId()) {
                        rule = new Rule();
                        rule.setRuleId(id);
                    }
                }
                // Rule-level fields are rewritten from every row of the rule. They come from
                // tblSurveyRules, so each row carries the same values.
                if (cursor.getColumnIndex("Description") != -1) {
                    rule.setDescription(cursor.getString(cursor.getColumnIndex("Description")));
                }
                if (cursor.getColumnIndex("Survey_QID") != -1) {
                    rule.setqId(cursor.getInt(cursor.getColumnIndex("Survey_QID")));
                }
                if (cursor.getColumnIndex("RuleEvaluateOrder") != -1) {
                    rule.setRuleEvaluateOrder(cursor.getInt(cursor.getColumnIndex("RuleEvaluateOrder")));
                }
                if (cursor.getColumnIndex("QID_IfTrue") != -1) {
                    rule.setqIdIfTrue(cursor.getInt(cursor.getColumnIndex("QID_IfTrue")));
                }
                if (cursor.getColumnIndex("QID_IfFalse") != -1) {
                    rule.setqIdIfFalse(cursor.getInt(cursor.getColumnIndex("QID_IfFalse")));
                }
                // A missing column or a NULL value both fall back to "AND".
                if (cursor.getColumnIndex("ConditionsLogicalOperator") != -1) {
                    String s = cursor.getString(cursor.getColumnIndex("ConditionsLogicalOperator"));
                    if (s == null) s = "AND";
                    rule.setConditionsLogicalOperator(s);
                } else rule.setConditionsLogicalOperator("AND");

                Condition condition = new Condition();
                if (cursor.getColumnIndex("SurveyCondition_ID") != -1) {
                    condition.setId(cursor.getInt(cursor.getColumnIndex("SurveyCondition_ID")));
                }
                if (cursor.getColumnIndex("Value1") != -1) {
                    condition.setValue1(cursor.getString(cursor.getColumnIndex("Value1")));
                }
                if (cursor.getColumnIndex("Value2") != -1) {
                    condition.setValue2(cursor.getString(cursor.getColumnIndex("Value2")));
                }
                if (cursor.getColumnIndex("Operator") != -1) {
                    condition.setOperator(cursor.getString(cursor.getColumnIndex("Operator")));
                }
                if (cursor.getColumnIndex("EvaluateOrder") != -1) {
                    condition.setEvaluateOrder(cursor.getInt(cursor.getColumnIndex("EvaluateOrder")));
                }
                rule.addCondition(condition);

                // Rules are keyed by id, so a rule id keeps a single entry however many condition
                // rows it has.
                if (mapRules.get(rule.getRuleId()) == null) {
                    mapRules.put(rule.getRuleId(), rule);
                } else {
                    //found existing Rule!  Replace with the newly constructed one
                    mapRules.setValueAt(mapRules.indexOfKey(rule.getRuleId()), rule);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            cursor.moveToNext();
        }
        // Closed here. The cursor is local to this load, so releaseResources on the main thread
        // cannot close it under a running load.
        cursor.close();

        return mapRules;
    }

    /**
     * Called when there is new data to deliver to the client.  The
     * super class will take care of delivering it; the implementation
     * here just adds a little more logic.
     */
    @Override
    public void deliverResult(SparseArray<Rule> newData) {
        if (isReset()) {
            // An async query came in while the loader is shutDown.  We
            // don't care about the result.
            releaseResources(newData);
            return;
        }
        // Keeps the previous result so it can be released after the new one is handed over.
        SparseArray<Rule> oldData = dataMap;
        dataMap = newData;

        if (isStarted()) {
            // If the Loader is in a started state, have the superclass deliver the
            // results to the client.
            super.deliverResult(newData);
        }

        // Invalidate the old data as we don't need it any more.
        if (oldData != null && oldData != newData) {
            releaseResources(oldData);
        }
    }

    /**
     * Handles a request to start the Loader.
     */
    @Override
    protected void onStartLoading() {
        if (dataMap != null) {
            // If we currently have a result available, deliver it immediately.
            deliverResult(dataMap);
        }
        // Reloads when the content changed or nothing has been loaded yet, even after delivering a
        // cached result.
        if (takeContentChanged() || dataMap == null) {
            forceLoad();
        }
    }

    /**
     * Handles a request to stop the Loader.
     */
    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    /**
     * Handles a request to shutDown the Loader.
     */
    @Override
    protected void onReset() {
        // Ensure the loader is stopped
        onStopLoading();

        // Clearing dataMap makes the next onStartLoading run a fresh load.
        if (dataMap != null) {
            releaseResources(dataMap);
            dataMap = null;
        }
    }

    @Override
    public void onCanceled(SparseArray<Rule> data) {
        super.onCanceled(data);
        // A cancelled load's result is never delivered, so it is released here instead.
        releaseResources(data);
    }

    private void releaseResources(SparseArray<Rule> data) {
        // The rules need no cleanup, and each load closes its own cursor.
        if (cursor != null) {
            cursor.close();
        }
    }


}
