/*
 * Tests the answer list screen, QuestionsActivity, which a form question opens for a result:
 * single, auto-closing, multiple, other-text, quantity, search and picture-grid lists. Each test
 * opens a new survey form, taps a question's button, keeps the started request in the request
 * field and gets the list activity from TestHost.openNext. done or returnResult then hands the
 * list's result back to the form under the kept intent, and TestHost.formAnswer reads the answer
 * that the form row shows. The row helpers settle first, then read only the rows the ListView
 * currently shows, and match each row by the text of its check box.
 */
package gr.mivilin.surveys;

import static gr.mivilin.surveys.TestHost.count;
import static gr.mivilin.surveys.TestHost.formAnswer;
import static gr.mivilin.surveys.TestHost.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Loader;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import gr.mivilin.application.SurveysApp;
import gr.mivilin.extras.SurveysUtils;
import gr.mivilin.loaders.SQLitePickListLoader;
import stubs.HostApp;

@RunWith(RobolectricTestRunner.class)
@Config(application = SurveysApp.class)
public class AnswerListsTest {

    /**
     * Set by each test before openList is called; openList and returnResult both act on this form.
     */
    private MainActivity form;
    /**
     * Set by openList from the form's pending start-for-result request; returnResult sends its
     * intent back and the first test checks its request code.
     */
    private ShadowActivity.IntentForResult request;

    @Before
    public void setUp() throws Exception {
        TestHost.install();
    }

    @After
    public void tearDown() throws Exception {
        TestHost.stop();
    }

    @Test
    public void singleAnswerListKeepsTheLastTapAndDoneBringsItBack() throws Exception {
        form = TestHost.openNewSurvey(TestHost.openIntro());
        // The list must open under QuestionListRequestCode and show the four shelf rows in their
        // list order.
        QuestionsActivity list = openList(HostApp.Q_LIST_SINGLE);
        assertEquals(RequestCodes.QuestionListRequestCode, request.requestCode);
        assertEquals(List.of("Eye level", "Top shelf", "Bottom shelf", "Floor stand"), labels(list));

        listRow(list, "Eye level").performClick();
        // In a single-answer list a second tap replaces the first, so only the last row stays
        // checked.
        listRow(list, "Top shelf").performClick();
        assertEquals(List.of("Top shelf"), checked(list));
        done(list);

        assertEquals("Top shelf", formAnswer(form, HostApp.Q_LIST_SINGLE));

        // A second load of the form's pick list loader (a restart or a content change) reads the same lists.
        Loader<?> pickLists = form.getFragmentManager().findFragmentByTag("surveyListFragment").getLoaderManager().getLoader(2);
        assertEquals(new TreeSet<>(List.of("CATEGORY", "CONDITION", "LAYOUT", "PRODUCT", "PROMO", "SHELF", "STOCK", "YESNO")),
                new TreeSet<>(((SQLitePickListLoader) pickLists).loadInBackground().keySet()));
    }

    @Test
    public void autoCloseReturnsOnTheTap() throws Exception {
        SQLiteDatabase db = HostApp.openDatabase(RuntimeEnvironment.getApplication());
        // "AutoClose:1" is written to the question before the form opens, so the form loads the
        // question with it and the list finishes on the first tap, with no Done needed.
        db.execSQL("UPDATE tblSurveyQuestions SET QuestionExtra = ? WHERE Survey_QID = ?", new Object[] {"AutoClose:1", HostApp.Q_LIST_SINGLE});
        db.close();
        form = TestHost.openNewSurvey(TestHost.openIntro());
        QuestionsActivity list = openList(HostApp.Q_LIST_SINGLE);

        listRow(list, "Floor stand").performClick();
        // The tap alone finished the list; returnResult only delivers the result.
        assertTrue(list.isFinishing());
        returnResult(list);

        assertEquals("Floor stand", formAnswer(form, HostApp.Q_LIST_SINGLE));
    }

    @Test
    public void multipleAnswerListKeepsSeveral() throws Exception {
        form = TestHost.openNewSurvey(TestHost.openIntro());
        QuestionsActivity list = openList(HostApp.Q_LIST_MULTIPLE);

        listRow(list, "Poster").performClick();
        listRow(list, "Leaflets").performClick();
        listRow(list, "Price tags").performClick();
        // A second tap on "Price tags" unchecks it, so two rows remain, in row order.
        listRow(list, "Price tags").performClick();
        assertEquals(List.of("Poster", "Leaflets"), checked(list));
        done(list);

        // The form joins the chosen labels with a bullet (U+2022) set between spaces.
        assertEquals("Poster \u2022 Leaflets", formAnswer(form, HostApp.Q_LIST_MULTIPLE));
    }

    @Test
    public void otherRowStoresTheTypedText() throws Exception {
        form = TestHost.openNewSurvey(TestHost.openIntro());
        QuestionsActivity list = openList(HostApp.Q_LIST_MULTIPLE);

        // The tap goes to the content text of the "Other" row, not to the row itself, and shows
        // the list's entry field.
        listRow(list, "Other").findViewById(R.id.question_fragment_list_item_content_textview).performClick();
        EditText entry = list.findViewById(R.id.entry_field_id);
        assertTrue(entry.isShown());
        entry.setText("Shelf sticker");
        // The typed text replaces the row's label at once, before Done.
        assertEquals("Shelf sticker", ((TextView) listRow(list, "Other").findViewById(R.id.question_fragment_list_item_content_textview)).getText().toString());
        done(list);

        // The form shows the other text after an "(Other) " prefix.
        assertEquals("(Other) Shelf sticker", formAnswer(form, HostApp.Q_LIST_MULTIPLE));
    }

    @Test
    public void quantitiesListStoresTheTypedQuantities() throws Exception {
        form = TestHost.openNewSurvey(TestHost.openIntro());
        QuestionsActivity list = openList(HostApp.Q_LIST_QUANTITIES);
        // A single entry field serves the whole list and edits the quantity of the row tapped
        // last.
        EditText entry = list.findViewById(R.id.entry_field_id);

        listRow(list, "Cola 0.5 l").performClick();
        // A newly checked row starts with a quantity of 0.
        assertEquals("0", entry.getText().toString());
        entry.setText("12");
        // Typed into a row that a search left alone on the screen.
        search(list, "chips");
        // After the search leaves one row on screen, tapping it moves the entry field to that row.
        listRow(list, "Chips 150 g").performClick();
        TestHost.settle();
        entry.setText("3.5");
        // A decimal quantity such as 3.5 is accepted and shown in the row's quantity view.
        assertEquals("3.5", ((TextView) listRow(list, "Chips 150 g").findViewById(R.id.question_fragment_list_item_quantity)).getText().toString());
        search(list, "");
        // An empty query brings back every row, and both checks survived the filtering.
        assertEquals(List.of("Cola 0.5 l", "Chips 150 g"), checked(list));
        done(list);

        // Each chosen row is shown as its label, a space and its quantity, joined by bullets:
        // "Cola 0.5 l 12 • Chips 150 g 3.5".
        assertEquals("Cola 0.5 l 12 \u2022 Chips 150 g 3.5", formAnswer(form, HostApp.Q_LIST_QUANTITIES));
    }

    @Test
    public void searchNarrowsTheRowsAndClearEmptiesTheSelection() throws Exception {
        form = TestHost.openNewSurvey(TestHost.openIntro());
        QuestionsActivity list = openList(HostApp.Q_LIST_SINGLE);
        listRow(list, "Eye level").performClick();

        // AlphabetReplace groups o with ó: GLOB finds "Top shelf" for "tóp", which LIKE would not.
        search(list, "t\u00f3p");
        // Of the four rows, only "Top shelf" matches the accented query.
        assertEquals(List.of("Top shelf"), labels(list));
        search(list, "");
        // An empty query restores all four rows.
        assertEquals(4, labels(list).size());

        // The clear menu item unchecks every row; after done the form row shows the prompt string
        // in place of an answer.
        shadowOf(list).clickMenuItem(R.id.clear);
        assertEquals(List.of(), checked(list));
        done(list);
        assertEquals(form.getString(R.string.click_here_to_choose_answers), formAnswer(form, HostApp.Q_LIST_SINGLE));
    }

    @Test
    public void searchWithoutAlphabetReplaceUsesLike() throws Exception {
        SQLiteDatabase db = HostApp.openDatabase(RuntimeEnvironment.getApplication());
        // Without the AlphabetReplace row, the typed "%" acts as a wildcard: "o%sh" matches "Top
        // shelf" and "Bottom shelf" but neither "Eye level" nor "Floor stand", which has no "sh".
        db.execSQL("DELETE FROM Configuration WHERE configcode = ?", new Object[] {"AlphabetReplace"});
        db.close();
        form = TestHost.openNewSurvey(TestHost.openIntro());
        QuestionsActivity list = openList(HostApp.Q_LIST_SINGLE);

        search(list, "o%sh");
        assertEquals(List.of("Top shelf", "Bottom shelf"), labels(list));
    }

    @Test
    public void imageListFetchesThePicturesOnceAndBringsTheChosenOneBack() throws Exception {
        // after the pictures, tags without one: more than the screen holds
        for (int i = 1; i <= 10; i++) {
            // For i from 1 to 10 this inserts tags 181 to 190 at positions 4 to 13, labelled
            // "Plain 1" to "Plain 10", with store values "P1" to "P10".
            TestHost.sql("INSERT INTO tblSurveyPicklist (SPicklistID,Picklist_Code,List_Position,Display_Value,Store_Value,other,answerScore) "
                    + "VALUES (?, 'LAYOUT', ?, ?, ?, 0, 0)", 180 + i, 3 + i, "Plain " + i, "P" + i);
        }
        form = TestHost.openNewSurvey(TestHost.openIntro());
        QuestionsActivity grid = openList(HostApp.Q_IMAGE_LIST);
        GridView cells = grid.findViewById(R.id.gridview);
        // Waits until three visible cells hold a bitmap and three rows of tblMedia have Downloaded
        // = 1.
        waitFor(() -> cellsWithPicture(cells) == 3 && downloaded() == 3);
        String[] files = {"1-layout-a.png", "2-layout-b.png", "3-layout-c.png"};
        for (String file : files) {
            // Each fetched picture must exist as a file at the path that SurveysUtils.getFullPath
            // gives for its name.
            assertTrue(file, new File(SurveysUtils.getFullPath(file)).isFile());
        }

        // Picks the cell at position 1, the second one, through the grid's item click.
        cells.performItemClick(cells.getChildAt(1), 1, 1);
        TestHost.settle();
        assertTrue(((CheckedTextView) cells.getChildAt(1).findViewById(R.id.question_textview_id)).isChecked());
        done(grid);
        // After the result returns, the form row's image view loads the chosen picture and shows
        // it as a bitmap.
        ImageView picture = row(form, HostApp.Q_IMAGE_LIST).findViewById(R.id.multiple_answers_btn);
        waitFor(() -> picture.getDrawable() instanceof BitmapDrawable);

        // The web service no longer has the pictures: the next time they come from Media/.
        for (File served : HostApp.mediaDir(RuntimeEnvironment.getApplication()).listFiles()) {
            // Deletes every file from the media folder of the host app.
            served.delete();
        }
        grid = openList(HostApp.Q_IMAGE_LIST);
        GridView again = grid.findViewById(R.id.gridview);
        // All three pictures appear again without the served files, and the earlier pick is still
        // checked.
        waitFor(() -> cellsWithPicture(again) == 3);
        assertTrue(((CheckedTextView) again.getChildAt(1).findViewById(R.id.question_textview_id)).isChecked());

        // scrolled down, the cells of the pictures are reused for tags without one: they show none
        again.scrollListBy(again.getChildAt(0).getHeight() * 2);
        TestHost.settle();
        // Any drawable at all counts here, unlike cellsWithPicture, which counts only bitmaps.
        List<String> plainWithPicture = new ArrayList<>();
        for (int i = 0; i < again.getChildCount(); i++) {
            String label = ((CheckedTextView) again.getChildAt(i).findViewById(R.id.question_textview_id)).getText().toString();
            if (label.startsWith("Plain") && ((ImageView) again.getChildAt(i).findViewById(R.id.question_image_id)).getDrawable() != null) {
                plainWithPicture.add(label);
            }
        }
        assertEquals(List.of(), plainWithPicture);
    }

    /**
     * Counts only the children the grid currently has, and only those whose image is a
     * BitmapDrawable, so a placeholder or an empty image is not counted.
     */
    private static int cellsWithPicture(GridView cells) {
        int count = 0;
        for (int i = 0; i < cells.getChildCount(); i++) {
            if (((ImageView) cells.getChildAt(i).findViewById(R.id.question_image_id)).getDrawable() instanceof BitmapDrawable) {
                count++;
            }
        }
        return count;
    }

    private static int downloaded() {
        try {
            // The checked exception becomes an AssertionError so that this can run inside a
            // BooleanSupplier.
            return count("SELECT COUNT(*) FROM tblMedia WHERE Downloaded = 1");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Picasso and the file writer work on their own threads: settle until the screen shows their result. */
    private static void waitFor(BooleanSupplier condition) throws Exception {
        // Allows at most 100 settle rounds, then checks once more, so that running out of rounds
        // fails as an assertion and does not hang.
        for (int round = 0; round < 100 && !condition.getAsBoolean(); round++) {
            TestHost.settle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private QuestionsActivity openList(int questionId) throws Exception {
        // Sets request from the form's pending start-for-result request, so the caller's form
        // field must be set first.
        View row = row(form, questionId);
        // An image row takes the tap on the whole row while unanswered, on its content once answered.
        if (questionId == HostApp.Q_IMAGE_LIST) {
            (row.hasOnClickListeners() ? row : row.findViewById(R.id.qSingleImageButtonAnswer_content_layout)).performClick();
        } else {
            row.findViewById(R.id.multiple_answers_btn).performClick();
        }
        // peek reads the pending request without removing it.
        request = shadowOf(form).peekNextStartedActivityForResult();
        return TestHost.openNext(form, QuestionsActivity.class);
    }

    private void done(QuestionsActivity list) throws Exception {
        // Pressing the done menu item must finish the list, which returnResult then checks.
        shadowOf(list).clickMenuItem(R.id.done);
        returnResult(list);
    }

    /** Hands the list screen's result back to the form, as Android does when it finishes. */
    private void returnResult(QuestionsActivity list) throws Exception {
        // The list must have finished, either through done or through an auto-close tap.
        assertTrue(list.isFinishing());
        // The form receives the intent it started the list with, together with the list's result
        // code and result intent.
        shadowOf(form).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        TestHost.settle();
    }

    private static void search(QuestionsActivity list, String text) throws Exception {
        SearchView searchView = (SearchView) shadowOf(list).getOptionsMenu().findItem(R.id.menu_item_search).getActionView();
        // The query is set without submitting; the filter follows the text change alone.
        searchView.setQuery(text, false);
        TestHost.settle();
    }

    private static List<CheckBox> listCheckBoxes(QuestionsActivity list) throws Exception {
        // Settles first so that the rows reflect the latest filter or tap; rows scrolled out of
        // view are not included.
        TestHost.settle();
        ListView rows = list.findViewById(android.R.id.list);
        List<CheckBox> boxes = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            boxes.add(rows.getChildAt(i).findViewById(R.id.checkedtextview_id));
        }
        return boxes;
    }

    private static List<String> labels(QuestionsActivity list) throws Exception {
        List<String> labels = new ArrayList<>();
        for (CheckBox box : listCheckBoxes(list)) {
            labels.add(box.getText().toString());
        }
        return labels;
    }

    private static List<String> checked(QuestionsActivity list) throws Exception {
        List<String> labels = new ArrayList<>();
        for (CheckBox box : listCheckBoxes(list)) {
            if (box.isChecked()) {
                labels.add(box.getText().toString());
            }
        }
        return labels;
    }

    private static View listRow(QuestionsActivity list, String label) throws Exception {
        for (CheckBox box : listCheckBoxes(list)) {
            if (box.getText().toString().equals(label)) {
                // The row is the parent view of the check box.
                return (View) box.getParent();
            }
        }
        // The failure message lists the labels that were visible.
        throw new AssertionError("no row " + label + " in " + labels(list));
    }
}
