/*
 * Exercises the survey's JavaScript hooks through the real screens. Each test first rewrites rows
 * of the installed database with TestHost.sql, then opens the intro and form activities, drives
 * menus and alert dialogs, and reads back the score menu view or the latest alert message.
 * TestHost.install in setUp and TestHost.stop in tearDown bracket every test. TestHost.settle
 * follows each click so that queued work has run before anything is asserted. The helpers read
 * state through Robolectric shadows: the newest AlertDialog, its message, the score text only
 * while it is visible, and row counts taken over a fresh database connection.
 */
package gr.mivilin.scripting;

import static gr.mivilin.surveys.TestHost.clickText;
import static gr.mivilin.surveys.TestHost.first;
import static gr.mivilin.surveys.TestHost.row;
import static gr.mivilin.surveys.TestHost.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicInteger;

import gr.mivilin.application.SurveysApp;
import gr.mivilin.surveys.MainActivity;
import gr.mivilin.surveys.R;
import gr.mivilin.surveys.SurveysIntroActivity;
import gr.mivilin.surveys.TestHost;
import stubs.HostApp;

@RunWith(RobolectricTestRunner.class)
@Config(application = SurveysApp.class)
public class ScriptingTest {

    @Before
    public void setUp() throws Exception {
        TestHost.install();
    }

    @After
    public void tearDown() throws Exception {
        TestHost.stop();
    }

    /**
     * The recursive query inserts 19,999 conditions, ids 2 through 20000, all on rule 1, each
     * comparing the same question and answer with 'equals'. The form must still open with the
     * script's score of 100.0. Typing 5 into the integer question then gives 105.0, which shows
     * that the score is recalculated after an answer changes.
     */
    @Test
    public void scoreIsTheSurveyScriptResultAndFollowsAnswers() throws Exception {
        // The demo script, its score raised by 100 so that it differs from the default score script.
        sql("UPDATE tblSurveys SET JavaScript = ?", HostApp.JAVASCRIPT.replace("return result;", "return result + 100;"));
        // Many like conditions on the demo rule, so that the rules load after the rest.
        sql("WITH RECURSIVE n(i) AS (SELECT 2 UNION ALL SELECT i + 1 FROM n WHERE i < 20000) INSERT INTO tblSurveyConditions "
                + "(SurveyCondition_ID,SurveyRule_ID,Value1,Value2,Operator,EvaluateOrder) SELECT i, 1, ?, ?, 'equals', i FROM n",
                "Q" + HostApp.Q_DISPLAY_COMPLETE, "P" + HostApp.P_NO);
        MainActivity form = TestHost.openNewSurvey(TestHost.openIntro());
        // No dialog at all: opening the form raised neither a script error nor an alert.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("100.0/20", score(form));

        // Setting the text of the entry field and settling is enough to recalculate the score; no
        // Done action is sent.
        row(form, HostApp.Q_INTEGER).findViewById(R.id.q_entry_field_btn).performClick();
        ((EditText) form.findViewById(R.id.entry_field_cancel_edittext_id)).setText("5");
        TestHost.settle();
        assertEquals("105.0/20", score(form));
    }

    /**
     * With no survey script, the score comes from the default script. The two default rows each
     * score 2, so the result is 2 + 2 = 4.0, and their quantities of 4 and 6 play no part.
     */
    @Test
    public void surveyWithoutScriptUsesDefaultScoreScriptOrNone() throws Exception {
        // Two stock answers of score 2 each: the default script sums the scores of a multi-answer question.
        sql("UPDATE tblSurveys SET JavaScript = NULL");
        sql("UPDATE tblSurveyPicklist SET answerScore = 2 WHERE Picklist_Code = 'STOCK'");
        // The default answer query yields two rows, with 141 and 142 in the first column and
        // quantities '4' and '6'; doubled single quotes escape the quotes inside the SQL literal.
        sql("UPDATE tblSurveyQuestions SET DefaultSQLValue = 'SELECT 141, ''4'' AS quantity UNION ALL SELECT 142, ''6''' "
                + "WHERE Survey_QID = ?", HostApp.Q_LIST_QUANTITIES);
        MainActivity form = TestHost.openNewSurvey(TestHost.openIntro());
        assertEquals("4.0/20", score(form));

        // With ScoreByDefault set to '0' and still no survey script, a newly opened form hides the
        // score view, so score returns null.
        sql("UPDATE Configuration SET configvalue = '0' WHERE configcode = 'ScoreByDefault'");
        form = TestHost.openNewSurvey(TestHost.openIntro());
        assertNull(score(form));
    }

    /**
     * Each hook defined in the script runs at its own point. OnNewSurvey's two-button alert calls
     * Started from its positive button. BeforeSave's alert holds back the save until it is closed.
     * AfterSave receives the new header id, and the form finishes only after that alert is closed.
     */
    @Test
    public void scriptPointsRunWithTheirAlertsAndContinueToTheJavaStep() throws Exception {
        sql("UPDATE tblSurveys SET JavaScript = ?", ""
                + "function OnNewSurvey() { SF.showAlertWithTwoButtons('Start a new check?', 'Start', 'Started', 'Later', null); }\n"
                + "function Started() { SF.showAlertWithOneButton('Started', null, null); }\n"
                + "function BeforeSave() { SF.showAlertWithOneButton('Saving', 'Go', null); }\n"
                + "function AfterSave(id) { SF.showAlertWithOneButton('Saved ' + id, null, null); }\n");
        SurveysIntroActivity intro = TestHost.openIntro();
        shadowOf(intro).clickMenuItem(R.id.new_survey);
        TestHost.settle();
        assertEquals("Start a new check?", message());
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Started", message());
        // While the Started alert is open no activity has been started yet, so the Java step waits
        // for the script's last dialog.
        assertNull(shadowOf(intro).peekNextStartedActivityForResult());
        click(DialogInterface.BUTTON_NEUTRAL);
        MainActivity form = TestHost.openNext(intro, MainActivity.class);

        clickText(row(form, HostApp.Q_RADIO), "Good");
        clickText(row(form, HostApp.Q_DISPLAY_COMPLETE), "Yes");
        shadowOf(form).clickMenuItem(R.id.save);
        TestHost.settle();
        assertEquals("Saving", message());
        // While the BeforeSave alert is showing, the visit still has only the demo's header row,
        // so the insert has not happened yet.
        assertEquals(1, count("SELECT * FROM tblSurveyDataHeader WHERE visitid = ?", HostApp.VISITID));
        click(DialogInterface.BUTTON_NEUTRAL);
        // The new header is the visit's only row other than the demo's saved one, and its id is
        // the one AfterSave must print.
        String saved = first("SELECT SurveyData_ID FROM tblSurveyDataHeader WHERE visitid = ? AND SurveyData_ID <> ?",
                HostApp.VISITID, HostApp.SAVED_SURVEY_DATA_ID);
        assertEquals("Saved " + saved, message());
        assertFalse(form.isFinishing());
        click(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(form.isFinishing());
        // The form reports result code 5 after a completed save.
        assertEquals(5, shadowOf(form).getResultCode());

        // A custom event continues to the Java step only when its function returns a value.
        AtomicInteger javaSteps = new AtomicInteger();
        SurveyScripting custom = new SurveyScripting(intro, "function Ready() { return 'ready'; }\nfunction Quiet() { }", HostApp.SURVEY_ID);
        custom.getScriptAndExecute("Ready", new Object[0], javaSteps, "incrementAndGet");
        custom.callCustomEvent("Quiet", new Object[0]);
        assertEquals(1, javaSteps.get());
        custom.callCustomEvent("Ready", new Object[0]);
        assertEquals(2, javaSteps.get());
    }

    @Test
    public void scriptErrorShowsItsMessage() throws Exception {
        sql("UPDATE tblSurveys SET JavaScript = ?", "function CalculateSurveyScore() {\n    return missing + 1;\n}");
        MainActivity form = TestHost.openNewSurvey(TestHost.openIntro());
        // A single dialog is shown for the failing score script.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // The message carries the script line in "(#2)", the line of the undefined name.
        assertEquals("ReferenceError: \"missing\" is not defined. (#2)", message());
        assertNull(score(form));

        // A syntax error names its line; the Java step (here: opening the form) does not follow.
        sql("UPDATE tblSurveys SET JavaScript = ?", "function OnNewSurvey() {\n    return 1 +;\n}");
        SurveysIntroActivity intro = TestHost.openIntro();
        shadowOf(intro).clickMenuItem(R.id.new_survey);
        TestHost.settle();
        // "(?s)" lets ".*" span newlines in the multi-line message, and the message is passed as
        // the failure text of the assertion.
        assertTrue(message(), message().matches("(?s)Device .*, error ScriptingHandler.executeMethod: syntax error.*"
                + "\nScript error in line 2: return 1 \\+;"));
        // After the syntax error the intro starts no form.
        assertNull(shadowOf(intro).peekNextStartedActivityForResult());

        // An evaluation error while the number is not typed in yet; once it is, the score follows again.
        sql("UPDATE tblSurveys SET JavaScript = ?", "function CalculateSurveyScore() {\n    var typed = SF.getAnswersStoreValuesByQuestionId("
                + HostApp.Q_INTEGER + ");\n    return SF.getAnswersScoreByQuestionId(" + HostApp.Q_INTEGER + ", typed[0])[0];\n}");
        form = TestHost.openNewSurvey(TestHost.openIntro());
        // Before anything is typed, the script's lookup of the typed value fails with "Can't find
        // method". Once 5 is entered, the score reads 5.0 again.
        assertTrue(message(), message().contains("Can't find method"));
        row(form, HostApp.Q_INTEGER).findViewById(R.id.q_entry_field_btn).performClick();
        ((EditText) form.findViewById(R.id.entry_field_cancel_edittext_id)).setText("5");
        TestHost.settle();
        assertEquals("5.0/20", score(form));
    }

    @Test
    public void debuggerScriptOpensDebugDialogToSaveOrExecute() throws Exception {
        // A script that contains "debugger;" makes the new-survey action open a debug dialog in
        // place of running the script. Its neutral button saves the edited text to tblSurveys and
        // runs it, after which the form is started. Its positive button runs the edited text
        // without storing it, so the saved script stays as it was.
        sql("UPDATE tblSurveys SET JavaScript = ?", "debugger;\nfunction OnNewSurvey() { }");
        SurveysIntroActivity intro = TestHost.openIntro();
        String saved = "function OnNewSurvey() { SF.showAlertWithOneButton('saved', null, null); }";
        debug(intro, saved, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(saved, first("SELECT JavaScript FROM tblSurveys WHERE SurveyID = ?", HostApp.SURVEY_ID));
        assertEquals("saved", message());
        click(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(MainActivity.class.getName(),
                shadowOf(intro).getNextStartedActivityForResult().intent.getComponent().getClassName());

        debug(intro, "function OnNewSurvey() { SF.showAlertWithOneButton('executed', null, null); }",
                DialogInterface.BUTTON_POSITIVE);
        assertEquals("executed", message());
        assertEquals(saved, first("SELECT JavaScript FROM tblSurveys WHERE SurveyID = ?", HostApp.SURVEY_ID));
    }

    /** New survey from the intro: the debug dialog shows the script; the given text replaces it and the button runs it. */
    private static void debug(SurveysIntroActivity intro, String script, int button) throws Exception {
        shadowOf(intro).clickMenuItem(R.id.new_survey);
        TestHost.settle();
        EditText code = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.JavascriptSourceToDebugEditText);
        // Every call expects the dialog to show the script set at the start of the test, even
        // after the table holds the saved text.
        assertEquals("debugger;\nfunction OnNewSurvey() { }", code.getText().toString());
        code.setText(script);
        click(button);
    }

    /**
     * Reads the message of the most recently created alert dialog, whichever screen showed it.
     */
    private static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void click(int button) throws Exception {
        // The dialog must still be showing before its button is pressed, and settling afterwards
        // runs the handler and the work it queues.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        TestHost.settle();
    }

    private static String score(MainActivity form) {
        // The score text sits in the action view of the score menu item; a hidden text view counts
        // as no score and is returned as null.
        TextView text = shadowOf(form).getOptionsMenu().findItem(R.id.scoreMenuItemId).getActionView()
                .findViewById(R.id.ScoreTextViewId);
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : null;
    }

    private static int count(String sql, String... args) throws Exception {
        // Opens a new connection for each call and closes both the connection and the cursor; the
        // result is the number of rows the query returns, not a COUNT(*) value.
        try (SQLiteDatabase db = HostApp.openDatabase(RuntimeEnvironment.getApplication());
             Cursor cursor = db.rawQuery(sql, args)) {
            return cursor.getCount();
        }
    }
}
