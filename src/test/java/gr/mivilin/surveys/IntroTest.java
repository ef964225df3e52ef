/*
 * Robolectric tests that drive the survey intro screen against the fixture that TestHost installs
 * before each test and stops after it. Each test opens SurveysIntroActivity, optionally with a
 * host intent for another visit, customer or report mode, and then acts on rows, menu items,
 * dialogs and the back key. TestHost.settle is called after every action that loads data or shows
 * a dialog and before anything is asserted. Private helpers find onboarding hints on the window's
 * decor view, read row texts from the list's current child views, and build real touch events.
 */
package gr.mivilin.surveys;

import static gr.mivilin.surveys.TestHost.count;
import static gr.mivilin.surveys.TestHost.question;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.getkeepsafe.taptargetview.TapTargetView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import gr.mivilin.application.SurveysApp;
import gr.mivilin.application.SurveysSharedPreferencesManager;
import gr.mivilin.classes.DataHeader;
import gr.mivilin.classes.SurveyQuestion;
import stubs.HostApp;

/**
 * SurveysApp is the application here, so SurveysApp.getsInstance() in the assertions reads the
 * singleton that the intro fills while loading.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SurveysApp.class)
public class IntroTest {

    @Before
    public void setUp() throws Exception {
        // Every test depends on the rows that install provides, which are the survey, a saved
        // survey, a template and a signature named by the HostApp constants.
        TestHost.install();
    }

    @After
    public void tearDown() throws Exception {
        // Runs after every test, including failed ones, so what install set up is stopped before
        // the next test's install.
        TestHost.stop();
    }

    @Test
    public void openingTheModuleLoadsTheSurveyListsSavedSurveysAndTemplatesAndHintsOnce() throws Exception {
        SurveysIntroActivity intro = TestHost.openIntro();

        assertEquals("Store check", SurveysApp.getsInstance().getSurvey().getTitle());
        assertEquals(1048576, SurveysApp.getsInstance().getMaxImageSize());
        // The hint points at the first group; once tapped through, it does not show again.
        List<TapTargetView> hints = hints(intro);
        assertEquals(1, hints.size());
        // A width above zero shows that the hint was laid out and drawn, not just attached to the
        // window.
        assertTrue(hints.get(0).getWidth() > 0);
        ExpandableListView list = intro.findViewById(android.R.id.list);
        // Group 1 holds the templates and must be expanded before its row exists as a child view,
        // because texts reads only the current children.
        list.expandGroup(1);
        TestHost.settle();
        assertEquals(Arrays.asList("For Edit", "Survey created on 2024-05-02 09:15:00",
                "Templates", "Visit 6788 of 2024-04-18 10:00:00"), texts(list));
        // The hint is tapped at the centre of the list header it points at, and only that tap
        // records the screen as seen.
        tap(hints.get(0), intro.findViewById(R.id.lblListHeader));
        assertTrue(hintSeen());
        // A second intro opened after the hint was seen attaches no hint.
        assertEquals(0, hints(TestHost.openIntro()).size());
    }

    @Test
    public void theHintWaitsForBothListsAndIsNotMarkedSeenWithoutShowing() throws Exception {
        // Templates but no saved survey on this visit: whichever list loads first, one hint.
        SurveysIntroActivity intro = TestHost.openIntro(HostApp.surveyIntent(RuntimeEnvironment.getApplication()).putExtra("visitid", "9999"));

        // Exactly one hint must appear even though two lists load separately, so a second finished
        // load must not add another.
        assertEquals(1, hints(intro).size());
        // Showing the hint alone records nothing; only tapping through it does, as in the first
        // test.
        assertFalse(hintSeen());
    }

    @Test
    public void withNothingSavedOrOfferedTheIntroStartsANewSurveyAndLeavesAfterIt() throws Exception {
        // Visit 9999 with customer 999 has neither a saved survey nor a template, so the intro
        // skips its list and starts the form at once.
        SurveysIntroActivity intro = TestHost.openIntro(HostApp.surveyIntent(RuntimeEnvironment.getApplication())
                .putExtra("visitid", "9999").putExtra("cusid", "999"));

        Intent started = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // A null dataHeader extra tells the form to start a blank survey.
        assertNull(started.getParcelableExtra("dataHeader"));
        assertEquals(0, hints(intro).size());
        // The form is cancelled, and with nothing to list, the intro finishes and passes
        // RESULT_CANCELED back to its caller.
        shadowOf(intro).receiveResult(started, Activity.RESULT_CANCELED, null);
        TestHost.settle();
        assertTrue(intro.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(intro).getResultCode());
    }

    @Test
    public void newSurveyFromTheMenuRunsTheNewSurveyScriptFirstAndIsHiddenFromReports() throws Exception {
        SQLiteDatabase db = HostApp.openDatabase(RuntimeEnvironment.getApplication());
        // The survey's script is rewritten before the intro opens, so the intro reads the new
        // OnNewSurvey when it loads.
        db.execSQL("UPDATE tblSurveys SET JavaScript = ? WHERE SurveyID = ?", new Object[] {
                "function OnNewSurvey() { SF.showAlertWithOneButton('Check the shelf first', 'Start', null); }", HostApp.SURVEY_ID});
        db.close();
        SurveysIntroActivity intro = TestHost.openIntro();

        shadowOf(intro).clickMenuItem(R.id.new_survey);
        TestHost.settle();
        // The form must not start while the script's alert is still open.
        assertNull(shadowOf(intro).peekNextStartedActivity());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Check the shelf first", shadowOf(alert).getMessage().toString());
        // The single button of showAlertWithOneButton is the neutral one, and clicking it lets the
        // new-survey flow go on to the form.
        alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        TestHost.settle();
        MainActivity form = TestHost.openNext(intro, MainActivity.class);
        // The extra is present but holds null, which is how a new survey differs from an intent
        // that carries no header at all.
        assertTrue(form.getIntent().hasExtra("dataHeader"));
        assertNull(form.getIntent().getParcelableExtra("dataHeader"));

        SurveysIntroActivity fromReports = TestHost.openIntro(HostApp.surveyIntent(RuntimeEnvironment.getApplication())
                .putExtra("isFromReports", true));
        // In report mode the new-survey menu item is hidden, so no survey can be created from
        // there.
        assertFalse(shadowOf(fromReports).getOptionsMenu().findItem(R.id.new_survey).isVisible());
    }

    @Test
    public void tappingASavedSurveyOrATemplateOpensTheFormWithItsStoredAnswers() throws Exception {
        SurveysIntroActivity intro = TestHost.openIntro();
        ExpandableListView list = intro.findViewById(android.R.id.list);

        // The saved survey row is tapped without expanding anything, so its group is already open
        // when the intro is shown.
        tapRow(list, "Survey created on 2024-05-02 09:15:00");
        MainActivity edit = TestHost.openNext(intro, MainActivity.class);
        DataHeader saved = edit.getIntent().getParcelableExtra("dataHeader");
        assertEquals(HostApp.SAVED_SURVEY_DATA_ID, saved.getSurveyDataId());
        // A saved survey opens as an edit of the same record, while a template below opens with
        // isEditedSurvey false and only supplies answers.
        assertTrue(saved.isEditedSurvey());
        assertEquals("Display refreshed", answer(edit, HostApp.Q_COMMENTS));

        list.expandGroup(1);
        TestHost.settle();
        tapRow(list, "Visit 6788 of 2024-04-18 10:00:00");
        MainActivity fromTemplate = TestHost.openNext(intro, MainActivity.class);
        DataHeader template = fromTemplate.getIntent().getParcelableExtra("dataHeader");
        assertEquals(HostApp.TEMPLATE_SURVEY_DATA_ID, template.getSurveyDataId());
        assertFalse(template.isEditedSurvey());
        assertEquals("Price tags missing", answer(fromTemplate, HostApp.Q_WHY_INCOMPLETE));
    }

    @Test
    public void deletingASavedSurveyAfterItsConfirmationRemovesItsRows() throws Exception {
        SurveysIntroActivity intro = TestHost.openIntro();
        ExpandableListView list = intro.findViewById(android.R.id.list);

        // findViewById returns the first delete button among the list's children, which is the
        // saved survey's while the templates group is collapsed.
        list.findViewById(R.id.lblListItemDeleteButton).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to delete this saved survey?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.settle();

        // When the only saved survey is deleted, its "For Edit" group header goes too, and
        // isCompleted turns false.
        assertFalse(texts(list).contains("For Edit"));
        assertFalse(texts(list).contains("Survey created on 2024-05-02 09:15:00"));
        assertFalse(SurveysApp.getsInstance().isCompleted());
        String[] id = {HostApp.SAVED_SURVEY_DATA_ID};
        assertEquals(0, count("SELECT COUNT(*) FROM tblSurveyDataHeader WHERE SurveyData_ID = ?", id));
        assertEquals(0, count("SELECT COUNT(*) FROM tblSurveyDataDetail WHERE SurveyData_ID = ?", id));
        // The delete also removes the signature that belongs to the saved survey.
        assertEquals(0, count("SELECT COUNT(*) FROM tblSignature WHERE signatureID = ?", new String[] {HostApp.SIGNATURE_ID}));
        // The template of the previous visit stays.
        assertEquals(4, count("SELECT COUNT(*) FROM tblSurveyDataDetail WHERE SurveyData_ID = ?", new String[] {HostApp.TEMPLATE_SURVEY_DATA_ID}));
    }

    @Test
    public void aFailedDeleteKeepsTheSavedSurveyListedAndStored() throws Exception {
        SurveysIntroActivity intro = TestHost.openIntro();
        ExpandableListView list = intro.findViewById(android.R.id.list);
        SQLiteDatabase db = HostApp.openDatabase(RuntimeEnvironment.getApplication());
        // With the detail table dropped, the delete fails partway through its work.
        db.execSQL("DROP TABLE tblSurveyDataDetail");

        list.findViewById(R.id.lblListItemDeleteButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.settle();

        assertTrue(texts(list).contains("Survey created on 2024-05-02 09:15:00"));
        // After the failure the row stays listed, isCompleted stays true and the header row is
        // still stored.
        assertTrue(SurveysApp.getsInstance().isCompleted());
        assertEquals(1, count("SELECT COUNT(*) FROM tblSurveyDataHeader WHERE SurveyData_ID = ?", new String[] {HostApp.SAVED_SURVEY_DATA_ID}));
        db.close();
    }

    @Test
    public void backGivesOkOnlyWhenASurveyIsSavedForTheVisit() throws Exception {
        SurveysIntroActivity intro = TestHost.openIntro();
        intro.onBackPressed();
        assertTrue(intro.isFinishing());
        // The default visit has a saved survey, so back reports RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(intro).getResultCode());

        SurveysIntroActivity otherVisit = TestHost.openIntro(HostApp.surveyIntent(RuntimeEnvironment.getApplication()).putExtra("visitid", "9999"));
        otherVisit.onBackPressed();
        assertTrue(otherVisit.isFinishing());
        // Visit 9999 has no saved survey, so back reports RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(otherVisit).getResultCode());
    }

    private static boolean hintSeen() {
        // Boolean.TRUE.equals treats a missing map entry as not seen, without unboxing null.
        return Boolean.TRUE.equals(new SurveysSharedPreferencesManager(RuntimeEnvironment.getApplication()).getOnboardingFinishedScreens().get(400));
    }

    private static List<TapTargetView> hints(Activity activity) {
        List<TapTargetView> hints = new ArrayList<>();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Only direct children of the decor view are scanned, because that is where hints are
        // attached.
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof TapTargetView) {
                hints.add((TapTargetView) decor.getChildAt(i));
            }
        }
        return hints;
    }

    /** Taps the hint in the middle of the view it points at. */
    private static void tap(TapTargetView hint, View target) throws Exception {
        int[] hintAt = new int[2];
        int[] targetAt = new int[2];
        hint.getLocationInWindow(hintAt);
        target.getLocationInWindow(targetAt);
        // This converts the target's centre into the hint's coordinates. For example, a target at
        // (100, 300) of size 200x50 and a hint at (0, 24) give x = 100 + 100 = 200 and y = 276 +
        // 25 = 301.
        float x = targetAt[0] - hintAt[0] + target.getWidth() / 2f;
        float y = targetAt[1] - hintAt[1] + target.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down event and an up event 50 ms later at the same point make a single tap.
        hint.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        hint.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The settle lets the hint finish dismissing and saving the seen flag before the caller
        // asserts.
        TestHost.settle();
    }

    private static List<String> texts(ExpandableListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // The text is read from each row's first child, for group headers and item rows alike,
            // and only rows that currently have views are included.
            texts.add(((TextView) ((ViewGroup) list.getChildAt(i)).getChildAt(0)).getText().toString());
        }
        return texts;
    }

    private static void tapRow(ExpandableListView list, String text) throws Exception {
        int row = texts(list).indexOf(text);
        // The row text is the failure message, so a missing row is named in the test report.
        assertTrue(text, row >= 0);
        // The first visible position is added to turn the child index into a flat adapter
        // position, which the list maps to a group or child click.
        list.performItemClick(list.getChildAt(row), list.getFirstVisiblePosition() + row, 0);
        TestHost.settle();
    }

    /** The stored value of the first answer of the question, as the form holds it. */
    private static String answer(MainActivity form, int questionId) {
        SurveyQuestion question = question(form, questionId);
        // A question with no answers yields null, so callers can assert an empty answer.
        return question.getAnswers().size() == 0 ? null : question.getAnswers().valueAt(0).getStoreValue();
    }
}
