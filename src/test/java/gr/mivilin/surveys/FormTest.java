/*
 * Drives the survey form, MainActivity, through its list of question rows. Each test installs the
 * host app's data, opens the intro and then a new or a saved survey, and acts on rows found by
 * question id through TestHost. Answers are given the way a user gives them: the bottom entry
 * field for text and numbers, radio groups, the answer list screen for pick lists, and the date
 * and time picker dialogs, with a settle after each step. Results are read back from the form's
 * adapter, from row views and SurveyQuestion answers, and from the header and detail tables over a
 * fresh database connection, where each detail row is formatted as "question=value/pick list id".
 */
package gr.mivilin.surveys;

import static gr.mivilin.surveys.TestHost.find;
import static gr.mivilin.surveys.TestHost.question;
import static gr.mivilin.surveys.TestHost.row;
import static gr.mivilin.surveys.TestHost.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.datetimepicker.time.RadialPickerLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import gr.mivilin.application.SurveysApp;
import gr.mivilin.classes.Rule;
import gr.mivilin.classes.SurveyQuestion;
import gr.mivilin.customviews.questionviews.CopyOfQMultipleAnswersCheckBoxes;
import gr.mivilin.customviews.questionviews.QOneAnswerRadioGroup;
import gr.mivilin.customviews.questionviews.QWithEntryField;
import gr.mivilin.fragments.SurveyListFragmentList;
import gr.mivilin.singleton.SurveyDataSingleton;
import stubs.HostApp;

/** The survey form: questions, answers by type, rules, save and leave. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SurveysApp.class)
public class FormTest {

    @Before
    public void setUp() throws Exception {
        TestHost.install();
    }

    @After
    public void tearDown() throws Exception {
        TestHost.stop();
    }

    /**
     * A new survey lists its rows in order, with defaults and numbering; a saved survey restores
     * its stored answers and the rows its rules allow.
     */
    @Test
    public void listsQuestionsWithDefaultsAndRestoresStoredAnswers() throws Exception {
        SurveysIntroActivity intro = TestHost.openIntro();
        MainActivity form = TestHost.openNewSurvey(intro);
        // Only the first five rows are compared: the group row comes first, then the label, text,
        // integer and decimal questions.
        assertEquals(List.of(HostApp.Q_GROUP_STORE, HostApp.Q_LABEL, HostApp.Q_TEXT, HostApp.Q_INTEGER, HostApp.Q_DECIMAL),
                ids(form).subList(0, 5));
        // the last rows end at the rule question, unanswered
        assertEquals(HostApp.Q_DISPLAY_COMPLETE, (int) ids(form).get(ids(form).size() - 1));
        assertEquals("Store", text(row(form, HostApp.Q_GROUP_STORE), R.id.titleTextView));
        // The group row shows its title and no number. The label question is numbered 1, and the
        // text question's number carries an asterisk.
        assertEquals(View.GONE, row(form, HostApp.Q_GROUP_STORE).findViewById(R.id.questionNumberTextView).getVisibility());
        assertEquals("1", text(row(form, HostApp.Q_LABEL), R.id.questionNumberTextView));
        assertEquals("2*", text(row(form, HostApp.Q_TEXT), R.id.questionNumberTextView));
        // The text question's default answer is built from the customer id.
        assertEquals("Manager of customer " + HostApp.CUSID, text(row(form, HostApp.Q_TEXT), R.id.q_entry_field_btn));
        assertEquals("8", text(row(form, HostApp.Q_LIST_SINGLE), R.id.questionNumberTextView));
        // a question passed between screens keeps its weight, group, parent and pick list
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(question(form, HostApp.Q_PRODUCT), 0);
        parcel.writeParcelable(question(form, HostApp.Q_LIST_SINGLE), 0);
        parcel.setDataPosition(0);
        SurveyQuestion product = parcel.readParcelable(SurveyQuestion.class.getClassLoader());
        SurveyQuestion shelf = parcel.readParcelable(SurveyQuestion.class.getClassLoader());
        // Checks the round-tripped values: weight 1, the original group, the category question as
        // parent, and the four shelf tags.
        assertEquals(List.of(1f, question(form, HostApp.Q_PRODUCT).getGroup(), HostApp.Q_CATEGORY, 4),
                List.of(product.getWeight(), product.getGroup(), product.getDependOnQuestionID(),
                        shelf.getPickList().getSortedPickListTags().size()));

        // Child 0 of group 0 is the demo's saved survey while it is the only saved one.
        form = openSaved(intro, 0);
        assertEquals("Anna Berg", text(row(form, HostApp.Q_TEXT), R.id.q_entry_field_btn));
        assertEquals("Good", checked(row(form, HostApp.Q_RADIO)).getText().toString());
        assertEquals("Yes", checked(row(form, HostApp.Q_DISPLAY_COMPLETE)).getText().toString());
        // The saved rule answer keeps Q_WHY_INCOMPLETE out of the list.
        assertFalse(ids(form).contains(HostApp.Q_WHY_INCOMPLETE));
        assertEquals("Display refreshed", text(row(form, HostApp.Q_COMMENTS), R.id.q_entry_field_btn));
    }

    @Test
    public void entryFieldTakesTextIntegerAndDecimalAnswers() throws Exception {
        MainActivity form = TestHost.openNewSurvey(TestHost.openIntro());
        // A label row hides its entry button, and a question of type 11 shows a text saying it is
        // not supported.
        assertEquals(View.GONE, row(form, HostApp.Q_LABEL).findViewById(R.id.q_entry_field_btn).getVisibility());
        assertEquals("Question type 11 is not supported", text(row(form, HostApp.Q_UNSUPPORTED), R.id.textviewid));
        // a row view bound to the label, then to a text question, shows the button again
        QWithEntryField field = (QWithEntryField) LayoutInflater.from(form).inflate(R.layout.q_entry_field, null);
        field.updateQuestion(0, question(form, HostApp.Q_LABEL), null, false);
        field.updateQuestion(1, question(form, HostApp.Q_TEXT), null, false);
        assertEquals(View.VISIBLE, field.findViewById(R.id.q_entry_field_btn).getVisibility());

        type(form, HostApp.Q_INTEGER, "12");
        // A lone "." in the decimal field is shown as "0.". type sends no Done for ".", so the
        // field stays open, and the next call replaces the text with "2.5".
        type(form, HostApp.Q_DECIMAL, ".");
        assertEquals("0.", entryField(form).getText().toString());
        type(form, HostApp.Q_DECIMAL, "2.5");
        type(form, HostApp.Q_TEXT, "Anna Berg");
        // After Done the entry field layout is hidden.
        assertEquals(View.GONE, form.findViewById(R.id.entry_field_layout_id).getVisibility());
        assertEquals("12", text(row(form, HostApp.Q_INTEGER), R.id.q_entry_field_btn));
        // The integer answer's score equals the typed number: "12" gives 12.
        assertEquals(12f, question(form, HostApp.Q_INTEGER).getAnswers().valueAt(0).getScore(), 0);
        assertEquals("2.5", text(row(form, HostApp.Q_DECIMAL), R.id.q_entry_field_btn));
        assertEquals("Anna Berg", question(form, HostApp.Q_TEXT).getAnswers().valueAt(0).getStoreValue());
    }

    @Test
    public void radioButtonsChooseOneAnswerWithOtherText() throws Exception {
        MainActivity form = TestHost.openNewSurvey(TestHost.openIntro());
        radio(form, HostApp.Q_RADIO, "Fair");
        assertEquals("Fair", checked(row(form, HostApp.Q_RADIO)).getText().toString());
        // Choosing "Other" opens the entry field; its Done stores the typed text under
        // P_CONDITION_OTHER.
        radio(form, HostApp.Q_RADIO, "Other");
        EditText entry = entryField(form);
        entry.setText("Closed aisle");
        entry.onEditorAction(EditorInfo.IME_ACTION_DONE);
        TestHost.settle();
        // The radio label becomes "Other " with the typed text on a new line, and the question
        // keeps a single answer.
        assertEquals("Other \nClosed aisle", checked(row(form, HostApp.Q_RADIO)).getText().toString());
        SurveyQuestion question = question(form, HostApp.Q_RADIO);
        assertEquals(1, question.getAnswers().size());
        assertEquals("Closed aisle", question.getAnswers().get(HostApp.P_CONDITION_OTHER).getStoreValue());
        // a row view bound again (recycled or refreshed) still shows the saved answer
        QOneAnswerRadioGroup view = (QOneAnswerRadioGroup) LayoutInflater.from(form).inflate(R.layout.q_one_answer, null);
        view.updateQuestion(0, question, question.getPickList(), false);
        view.updateQuestion(0, question, question.getPickList(), false);
        assertEquals("Other \nClosed aisle", checked(view).getText().toString());

        // the check box row of a multiple-answer question labels its boxes and reports a tick
        LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication()).cloneInContext(form);
        inflater.setFactory((name, context, attrs) -> name.endsWith(".QMultipleAnswersCheckBoxes")
                ? new CopyOfQMultipleAnswersCheckBoxes(context, attrs) : null);
        CopyOfQMultipleAnswersCheckBoxes boxes = (CopyOfQMultipleAnswersCheckBoxes) inflater.inflate(R.layout.q_multiple_answers_with_checkboxes, null);
        List<Integer> ticked = new ArrayList<>();
        // The listener only records the pick list tag id of each click.
        boxes.setListener(new CopyOfQMultipleAnswersCheckBoxes.OnCheckBoxClickListener() {
            @Override
            public void sendClickedPosition(int pickListTagId, int i, int pos, boolean isChecked) {
                ticked.add(pickListTagId);
            }

            @Override
            public void showErrorMessage(int pos, String message) {
            }
        });
        SurveyQuestion promo = question(form, HostApp.Q_LIST_MULTIPLE);
        boxes.updateQuestion(0, promo, promo.getPickList(), false);
        CheckBox priceTags = boxes.findViewById(R.id.checkBox2);
        assertEquals("Price tags", priceTags.getText().toString());
        priceTags.performClick();
        // Clicking the box labelled "Price tags" reports exactly one tag id.
        assertEquals(List.of(132), ticked);
    }

    @Test
    public void dateAndTimeAnswersComeFromThePickers() throws Exception {
        // the host app's date-time setting: the answer is shown in it and read back from it
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication().createPackageContext(HostApp.PACKAGE, 0))
                .edit().putString("DateTimeFormat", "MM/dd/yyyy HH:mm").commit();
        // A stored detail row in year-month-day form with seconds is added to the demo's saved
        // survey under Q_DATE.
        sql("INSERT INTO tblSurveyDataDetail (SurveyDataDetail_ID,SurveyData_ID,SurveyQuestion_ID,Q_Position,Store_Value,SPicklist_ID) "
                + "VALUES ('D0000000-0000-4000-8000-000000000107', ?, ?, ?, '2024-05-20 10:00:00', 0)",
                HostApp.SAVED_SURVEY_DATA_ID, HostApp.Q_DATE, HostApp.Q_DATE);
        SurveysIntroActivity intro = TestHost.openIntro();
        MainActivity form = openSaved(intro, 0);
        // The stored value is shown in the month/day/year pattern from the preference, without
        // seconds.
        assertEquals("05/20/2024 10:00", text(row(form, HostApp.Q_DATE), R.id.multiple_answers_btn));
        click(row(form, HostApp.Q_DATE), R.id.multiple_answers_btn);
        android.app.DatePickerDialog date = (android.app.DatePickerDialog) picker(form).getDialog();
        // DatePicker months count from zero, so the stored fifth month appears as 4.
        assertEquals(List.of(2024, 4, 20), List.of(date.getDatePicker().getYear(), date.getDatePicker().getMonth(),
                date.getDatePicker().getDayOfMonth()));
        // Cancelling the picker leaves the answer unchanged, so saving writes back exactly the
        // stored text.
        date.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        save(form);
        assertEquals(List.of("2024-05-20 10:00:00"), values("SELECT Store_Value FROM tblSurveyDataDetail WHERE SurveyQuestion_ID = "
                + HostApp.Q_DATE + " AND SurveyData_ID = '" + HostApp.SAVED_SURVEY_DATA_ID + "'"));

        form = TestHost.openNewSurvey(intro);
        click(row(form, HostApp.Q_DATE), R.id.multiple_answers_btn);
        date = (android.app.DatePickerDialog) picker(form).getDialog();
        // updateDate also takes a zero-based month; the positive button sets the answer.
        date.updateDate(2024, 4, 17);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.settle();
        // Only the date parts are compared, in the display format on the button and in the storage
        // format in the answer.
        assertTrue(text(row(form, HostApp.Q_DATE), R.id.multiple_answers_btn).startsWith("05/17/2024 "));
        assertTrue(question(form, HostApp.Q_DATE).getAnswers().valueAt(0).getStoreValue().startsWith("2024-05-17 "));
        // Opening the picker again starts from the date just chosen.
        click(row(form, HostApp.Q_DATE), R.id.multiple_answers_btn);
        date = (android.app.DatePickerDialog) picker(form).getDialog();
        assertEquals(17, date.getDatePicker().getDayOfMonth());
        assertEquals(4, date.getDatePicker().getMonth());
        date.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestHost.settle();

        click(row(form, HostApp.Q_TIME), R.id.multiple_answers_btn);
        AlertDialog time = (AlertDialog) picker(form).getDialog();
        // find searches the dialog's decor view for the RadialPickerLayout that holds the clock.
        RadialPickerLayout clock = (RadialPickerLayout) find(time.getWindow().getDecorView(), RadialPickerLayout.class);
        clock.setHour(9);
        clock.setMinute(5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.settle();
        // Hour 9 and minute 5 are shown zero-padded as "09:05".
        assertEquals("09:05", text(row(form, HostApp.Q_TIME), R.id.multiple_answers_btn));
    }

    /**
     * Marks the unsupported question invisible before the form opens, then checks that the display
     * rule adds and removes rows on answer changes. It also checks that the product pick list is
     * filtered by, and cleared along with, its parent category.
     */
    @Test
    public void rulesShowOrSkipQuestionsAndDependentListsFollowTheirParent() throws Exception {
        // a hidden question before the rule: the rows the rule removes are counted among all rows
        sql("UPDATE tblSurveyQuestions SET invisible = 1 WHERE Survey_QID = " + HostApp.Q_UNSUPPORTED);
        MainActivity form = TestHost.openNewSurvey(TestHost.openIntro());
        // An invisible question never enters the adapter.
        assertFalse(ids(form).contains(HostApp.Q_UNSUPPORTED));
        assertFalse(ids(form).contains(HostApp.Q_WHY_INCOMPLETE));
        assertFalse(ids(form).contains(HostApp.Q_COMMENTS));
        // "No" shows both the reason and the comments rows, and "Yes" shows only the comments row.
        radio(form, HostApp.Q_DISPLAY_COMPLETE, "No");
        assertTrue(ids(form).containsAll(List.of(HostApp.Q_WHY_INCOMPLETE, HostApp.Q_COMMENTS)));
        radio(form, HostApp.Q_DISPLAY_COMPLETE, "Yes");
        assertFalse(ids(form).contains(HostApp.Q_WHY_INCOMPLETE));
        assertTrue(ids(form).contains(HostApp.Q_COMMENTS));
        // a rule without conditions holds (all of none)
        assertTrue(question(form, HostApp.Q_DISPLAY_COMPLETE).isRuleTrue(new Rule()));

        // The product's answer button stays hidden until its parent category has an answer.
        assertEquals(View.GONE, row(form, HostApp.Q_PRODUCT).findViewById(R.id.multiple_answers_btn).getVisibility());
        choose(form, HostApp.Q_CATEGORY, "Snacks");
        assertEquals("Snacks", text(row(form, HostApp.Q_CATEGORY), R.id.multiple_answers_btn));
        List<String> products = new ArrayList<>();
        question(form, HostApp.Q_PRODUCT).getPickList().getSortedPickListTags().forEach(t -> products.add(t.getDisplayValue()));
        // The product list holds only the children of "Snacks", in their sorted order.
        assertEquals(List.of("Chips", "Nuts"), products);
        choose(form, HostApp.Q_PRODUCT, "Nuts");
        choose(form, HostApp.Q_CATEGORY, "Drinks");
        // Changing the parent clears the child's answer and reloads its list with the new
        // category's tags.
        assertEquals(0, question(form, HostApp.Q_PRODUCT).getAnswers().size());
        assertEquals("Cola", question(form, HostApp.Q_PRODUCT).getPickList().getSortedPickListTags().get(0).getDisplayValue());
    }

    /**
     * Checks that save refuses while required questions are open. It then inserts a new survey,
     * updates the saved one in place, and inserts a survey whose form was built without a header.
     */
    @Test
    public void saveChecksRequiredAnswersInsertsAndUpdatesTheSurvey() throws Exception {
        SurveysIntroActivity intro = TestHost.openIntro();
        MainActivity form = TestHost.openNewSurvey(intro);
        shadowOf(form).clickMenuItem(R.id.save);
        TestHost.settle();
        // the condition (required) and the rule question are open; the text has its default
        assertEquals("2 required questions are not answered", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Answering the two open required questions, plus an integer, lets the save go through.
        radio(form, HostApp.Q_RADIO, "Good");
        radio(form, HostApp.Q_DISPLAY_COMPLETE, "Yes");
        type(form, HostApp.Q_INTEGER, "3");
        save(form);
        // Hands the form's result back to the intro, after which the intro lists two saved
        // surveys.
        shadowOf(intro).receiveResult(new Intent(intro, MainActivity.class), shadowOf(form).getResultCode(), null);
        TestHost.settle();
        assertEquals(2, savedSurveys(intro).size());
        // The expected rows follow Q_Position. The text default is stored with 0 and the typed
        // integer with -1 in the pick list column, while radio answers store their code and tag
        // id.
        assertEquals(List.of("3=Manager of customer 345/0", "4=3/-1", "6=GOOD/" + HostApp.P_GOOD, "23=YES/" + HostApp.P_YES),
                answers("h.visitid = " + HostApp.VISITID + " AND h.SurveyData_ID <> '" + HostApp.SAVED_SURVEY_DATA_ID + "'"));

        // the demo's saved survey, listed after the new one
        form = openSaved(intro, 1);
        type(form, HostApp.Q_COMMENTS, "Shelves restocked");
        save(form);
        assertEquals(List.of("3=Anna Berg/0", "6=GOOD/" + HostApp.P_GOOD, "10=EYE/" + HostApp.P_EYE_LEVEL, "19=" + HostApp.SIGNATURE_ID + "/0",
                "23=YES/" + HostApp.P_YES, "25=Shelves restocked/-1"), answers("h.SurveyData_ID = '" + HostApp.SAVED_SURVEY_DATA_ID + "'"));
        // Updating the demo's survey added no header: the visit still has two.
        assertEquals(List.of("2"), values("SELECT count(*) FROM tblSurveyDataHeader WHERE visitid = " + HostApp.VISITID));

        // a new survey whose form is made without a header: listed with its defaults, then saved
        form = TestHost.openNewSurvey(intro);
        // The data singleton is cleared and the list fragment is replaced with one built without a
        // header; the defaults must still appear.
        SurveyDataSingleton.clearData();
        form.getFragmentManager().beginTransaction().replace(R.id.SurveyFrameLayout,
                SurveyListFragmentList.newInstance(SurveysApp.getsInstance().getSurvey(), null), "surveyListFragment").commit();
        TestHost.settle();
        assertEquals("Manager of customer " + HostApp.CUSID, text(row(form, HostApp.Q_TEXT), R.id.q_entry_field_btn));
        radio(form, HostApp.Q_RADIO, "Fair");
        radio(form, HostApp.Q_DISPLAY_COMPLETE, "No");
        save(form);
        // The survey is picked out as the one whose details hold 'FAIR'.
        assertEquals(List.of("3=Manager of customer 345/0", "6=FAIR/" + HostApp.P_FAIR, "23=NO/" + HostApp.P_NO),
                answers("h.visitid = " + HostApp.VISITID + " AND h.SurveyData_ID IN (SELECT SurveyData_ID FROM tblSurveyDataDetail "
                        + "WHERE Store_Value = 'FAIR')"));
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        MainActivity form = TestHost.openNewSurvey(TestHost.openIntro());
        // Back does not leave at once: it shows a confirm dialog fragment tagged "dialog".
        form.onBackPressed();
        TestHost.settle();
        DialogFragment confirm = (DialogFragment) form.getFragmentManager().findFragmentByTag("dialog");
        AlertDialog dialog = (AlertDialog) confirm.getDialog();
        assertEquals(form.getString(R.string.exit_dialog_message), shadowOf(dialog).getMessage().toString());
        assertFalse(form.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.settle();
        // Confirming finishes the form with RESULT_CANCELED.
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(form).getResultCode());
    }

    // ---- driving the form

    private static MainActivity openSaved(SurveysIntroActivity intro, int child) throws Exception {
        // Turns child index child of group 0 into a flat list position and clicks it with no view,
        // then takes the form that the intro starts.
        ExpandableListView list = intro.findViewById(android.R.id.list);
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, child));
        list.performItemClick(null, flat, 0);
        TestHost.settle();
        return TestHost.openNext(intro, MainActivity.class);
    }

    private static List<String> savedSurveys(SurveysIntroActivity intro) {
        ExpandableListView list = intro.findViewById(android.R.id.list);
        List<String> children = new ArrayList<>();
        // Lists the children of group 0, the saved surveys, as their string values.
        for (int i = 0; i < list.getExpandableListAdapter().getChildrenCount(0); i++) {
            children.add(String.valueOf(list.getExpandableListAdapter().getChild(0, i)));
        }
        return children;
    }

    private static void save(MainActivity form) throws Exception {
        // Only for saves that succeed: it expects result code 5 and a finishing form.
        shadowOf(form).clickMenuItem(R.id.save);
        TestHost.settle();
        assertEquals(5, shadowOf(form).getResultCode());
        assertTrue(form.isFinishing());
    }

    private static ListView list(MainActivity form) {
        // The form's ListView, whose adapter holds the SurveyQuestion of every row.
        return form.findViewById(R.id.listview);
    }

    private static List<Integer> ids(MainActivity form) {
        // Reads adapter items rather than visible children, so rows off screen are counted too.
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < list(form).getCount(); i++) {
            ids.add(((SurveyQuestion) list(form).getItemAtPosition(i)).getId());
        }
        return ids;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void click(View row, int id) throws Exception {
        row.findViewById(id).performClick();
        TestHost.settle();
    }

    private static EditText entryField(MainActivity form) {
        return form.findViewById(R.id.entry_field_cancel_edittext_id);
    }

    /** Taps the question's button and types the text into the bottom entry field, then Done. */
    private static void type(MainActivity form, int id, String text) throws Exception {
        // The question's button must open the bottom entry field layout.
        click(row(form, id), R.id.q_entry_field_btn);
        assertEquals(View.VISIBLE, form.findViewById(R.id.entry_field_layout_id).getVisibility());
        entryField(form).setText(text);
        TestHost.settle();
        // "." is left without Done so that the field stays open for the next call.
        if (!text.equals(".")) {
            entryField(form).onEditorAction(EditorInfo.IME_ACTION_DONE);
            TestHost.settle();
        }
    }

    private static void radio(MainActivity form, int id, String label) throws Exception {
        // Clicks the first radio button whose text equals the label exactly and settles; if none
        // matches, the test fails.
        RadioGroup group = row(form, id).findViewById(R.id.radioGroup);
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton button = (RadioButton) group.getChildAt(i);
            if (button.getText().toString().equals(label)) {
                button.performClick();
                TestHost.settle();
                return;
            }
        }
        throw new AssertionError("no option " + label);
    }

    private static RadioButton checked(View row) {
        RadioGroup group = row.findViewById(R.id.radioGroup);
        // Returns the button whose id the group reports as checked.
        return group.findViewById(group.getCheckedRadioButtonId());
    }

    /** Picks one answer on the list screen that the question's button opens, then Done. */
    private static void choose(MainActivity form, int id, String label) throws Exception {
        // The answer list is found through the form's next started activity.
        click(row(form, id), R.id.multiple_answers_btn);
        QuestionsActivity answers = TestHost.openNext(form, QuestionsActivity.class);
        ListView list = answers.findViewById(android.R.id.list);
        View item = null;
        // The first visible row that contains a view with the label text is chosen; rows scrolled
        // out of view cannot be found.
        for (int i = 0; item == null && i < list.getChildCount(); i++) {
            item = find(list.getChildAt(i), label) != null ? list.getChildAt(i) : null;
        }
        assertNotNull("no option " + label, item);
        item.performClick();
        TestHost.settle();
        shadowOf(answers).clickMenuItem(R.id.done);
        TestHost.settle();
        // The result comes back under a new intent for QuestionsActivity, not under the request
        // the form made.
        shadowOf(form).receiveResult(new Intent(form, QuestionsActivity.class), shadowOf(answers).getResultCode(),
                shadowOf(answers).getResultIntent());
        TestHost.settle();
    }

    private static DialogFragment picker(MainActivity form) {
        // The date and time pickers use the same fragment tag as the back confirmation, so only
        // one of them can be looked up at a time.
        DialogFragment picker = (DialogFragment) form.getFragmentManager().findFragmentByTag("dialog");
        assertNotNull(picker);
        return picker;
    }

    /** The stored details "question=value/pick list id" of the surveys that match the header condition. */
    private static List<String> answers(String header) throws Exception {
        // The header condition is spliced into the SQL text as given. Details are ordered by
        // Q_Position, so the expected lists follow form order.
        return values("SELECT d.SurveyQuestion_ID || '=' || d.Store_Value || '/' || d.SPicklist_ID FROM tblSurveyDataDetail d "
                + "JOIN tblSurveyDataHeader h ON h.SurveyData_ID = d.SurveyData_ID WHERE " + header + " ORDER BY d.Q_Position");
    }

    private static List<String> values(String sql) throws Exception {
        List<String> values = new ArrayList<>();
        // Each row contributes its first column as a string. The database is closed in finally
        // even when the query fails.
        SQLiteDatabase db = HostApp.openDatabase(RuntimeEnvironment.getApplication());
        try (Cursor cursor = db.rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
        } finally {
            db.close();
        }
        return values;
    }
}
