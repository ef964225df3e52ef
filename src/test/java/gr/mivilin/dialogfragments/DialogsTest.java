/*
 * Drives the app's dialog fragments on a new survey form opened in setUp, with the same item
 * clicks, button clicks and keyboard Done actions a user makes, then reads the answer the form
 * stored. TestHost.settle follows each show or action before the next check looks at views or
 * answers. Dialogs are reached through the fragment instance or through the tag they are shown
 * with (dialog, list, text, progress); a null lookup after an action shows that the dialog
 * dismissed itself. The list-dialog test also recreates an Activity to check that a restored
 * dialog still reaches its listener.
 */
package gr.mivilin.dialogfragments;

import static gr.mivilin.surveys.TestHost.formAnswer;
import static gr.mivilin.surveys.TestHost.question;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import gr.mivilin.actionbarlibrary.core.ShowDialogListener;
import gr.mivilin.application.SurveysApp;
import gr.mivilin.classes.SurveyQuestion;
import gr.mivilin.dialogfragments.classes.DialogFragmentOnItemClickListener;
import gr.mivilin.surveys.MainActivity;
import gr.mivilin.surveys.R;
import gr.mivilin.surveys.TestHost;
import stubs.HostApp;

@RunWith(RobolectricTestRunner.class)
@Config(application = SurveysApp.class)
public class DialogsTest {

    private MainActivity form;

    @Before
    public void setUp() throws Exception {
        TestHost.install();
        // openIntro returns the intro screen, from which a new survey form is opened; each test
        // works on this form.
        form = TestHost.openNewSurvey(TestHost.openIntro());
    }

    @After
    public void tearDown() throws Exception {
        TestHost.stop();
    }

    @Test
    public void customListHandsTheTickedAnswersAndTheOtherTextToTheForm() throws Exception {
        SurveyQuestion question = question(form, HostApp.Q_LIST_MULTIPLE);
        // The fragment is built directly from the question and its pick-list instead of through
        // showCustomDialog.
        CustomListDialogFragment dialog = CustomListDialogFragment.newInstance(question, question.getPickList());
        dialog.show(form.getFragmentManager(), "dialog");
        TestHost.settle();
        ListView rows = dialog.getDialog().findViewById(R.id.list_id);
        EditText entry = dialog.getDialog().findViewById(R.id.entry_field_id);

        rows.performItemClick(rows.getChildAt(2), 2, 2);
        // Rows 2 and 3 are ticked; ticking row 3 brings up the entry field, as the next assertion
        // shows, and the final answer names row 2 Leaflets and row 3 the (Other) row.
        rows.performItemClick(rows.getChildAt(3), 3, 3);
        TestHost.settle();
        assertTrue(entry.isShown());
        entry.setText("Banner");
        // The first Done stores the typed text in row 3.
        entry.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // a second Done (a double tap) finds no row in edit
        entry.onEditorAction(EditorInfo.IME_ACTION_DONE);
        TestHost.settle();
        // A tap on the "other" text opens that row's answer again.
        rows.getChildAt(3).findViewById(R.id.question_fragment_list_item_content_textview).performClick();
        // Reopening row 3 shows Banner again, which proves the first Done kept the text and the
        // second changed nothing.
        assertEquals("Banner", entry.getText().toString());
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.settle();

        // Ticked answers are joined by a bullet, U+2022, in row order, and the free text follows
        // the (Other) label.
        assertEquals("Leaflets \u2022 (Other) Banner", formAnswer(form, HostApp.Q_LIST_MULTIPLE));
    }

    @Test
    public void multipleChoiceListHandsTheTickedItemsToTheForm() throws Exception {
        SurveyQuestion question = question(form, HostApp.Q_LIST_MULTIPLE);
        // showCustomDialog receives its arguments as an Object array: the question, its pick-list
        // and the question id.
        form.showCustomDialog(ShowDialogListener.ID.SHOW_MULTIPLE_CHOICE_ANSWERS_LIST,
                new Object[] {question, question.getPickList(), question.getId()});
        TestHost.settle();
        AlertDialog dialog = (AlertDialog) shownDialog().getDialog();
        // The title is read through the Robolectric shadow and must be the select_answers string.
        assertEquals(form.getString(R.string.select_answers), shadowOf(dialog).getTitle().toString());

        ListView items = dialog.getListView();
        items.performItemClick(items.getChildAt(0), 0, 0);
        // Ticking the first two items gives Poster and Price tags, joined by the bullet.
        items.performItemClick(items.getChildAt(1), 1, 1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.settle();

        assertEquals("Poster \u2022 Price tags", formAnswer(form, HostApp.Q_LIST_MULTIPLE));
    }

    @Test
    public void quantityDialogHandsTheTypedQuantityToTheForm() throws Exception {
        SurveyQuestion question = question(form, HostApp.Q_LIST_QUANTITIES);
        form.showCustomDialog(ShowDialogListener.ID.SHOW_EDITTEXT_DIALOG,
                new Object[] {question, question.getPickList(), 142});
        TestHost.settle();
        DialogFragment dialog = shownDialog();

        EditText quantity = dialog.getDialog().findViewById(R.id.editText_id);
        quantity.setText("24");
        // Done alone, with no button click, applies the quantity and closes the dialog.
        quantity.onEditorAction(EditorInfo.IME_ACTION_DONE);
        TestHost.settle();

        assertNull(form.getFragmentManager().findFragmentByTag("dialog"));
        // The stored answer is the item text followed by a space and the typed quantity: Water 1
        // l, then 24.
        assertEquals("Water 1 l 24", formAnswer(form, HostApp.Q_LIST_QUANTITIES));

        // for a question that is not a list, without a pick-list id
        ShowEditTextDialog text = ShowEditTextDialog.newInstance(HostApp.Q_TEXT, null);
        text.show(form.getFragmentManager(), "text");
        TestHost.settle();
        // With a null pick-list id the dialog still builds and shows for a plain text question.
        assertTrue(text.getDialog().isShowing());
    }

    @Test
    public void listDialogHandsTheTappedItemToItsListener() throws Exception {
        List<Integer> tapped = new ArrayList<>();
        GeneralDialogListFragment dialog = GeneralDialogListFragment.newInstance(1, new String[] {"Visit", "Order"},
                new DialogFragmentOnItemClickListener((parent, view, position, id) -> tapped.add(position)));
        dialog.show(form.getFragmentManager(), "list");
        TestHost.settle();

        ListView items = dialog.getView().findViewById(R.id.listview);
        // Row 1 shows Order, the second string, so rows follow the array order.
        assertEquals("Order", ((TextView) items.getChildAt(1).findViewById(R.id.general_dialog_listfragment_item_textview_id)).getText().toString());
        items.performItemClick(items.getChildAt(1), 1, 1);
        TestHost.settle();

        assertEquals(List.of(1), tapped);
        // After the tap the dialog removes itself, leaving no fragment under the list tag.
        assertNull(form.getFragmentManager().findFragmentByTag("list"));

        // shown again, the screen recreated (rotation): a tap still reaches the listener and closes it
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        // A second dialog, on a separate plain Activity, adds its taps to the same list.
        GeneralDialogListFragment.newInstance(1, new String[] {"Visit", "Order"},
                new DialogFragmentOnItemClickListener((parent, view, position, id) -> tapped.add(position)))
                .show(screen.get().getFragmentManager(), "list");
        TestHost.settle();
        // recreate rebuilds the Activity and its fragments, so the dialog is looked up again by
        // tag; the old instance would point at the destroyed screen.
        screen.recreate();
        TestHost.settle();
        items = ((DialogFragment) screen.get().getFragmentManager().findFragmentByTag("list")).getView().findViewById(R.id.listview);
        items.performItemClick(items.getChildAt(0), 0, 0);
        TestHost.settle();
        // [1, 0] holds the earlier tap on row 1 and the tap on row 0 made after recreation.
        assertEquals(List.of(1, 0), tapped);
        assertNull(screen.get().getFragmentManager().findFragmentByTag("list"));
    }

    @Test
    public void progressDialogShowsItsMessageUntilHidden() throws Exception {
        // showProgress places its dialog under the tag progress, which is how it is found below.
        form.showProgress("Saving...");
        TestHost.settle();
        DialogFragment progress = (DialogFragment) form.getFragmentManager().findFragmentByTag("progress");
        assertTrue(progress.getDialog().isShowing());
        assertEquals("Saving...", ((TextView) progress.getView().findViewById(R.id.general_dialog_message_textview_id)).getText().toString());
        // Only a message was given, so the title view is GONE.
        assertEquals(View.GONE, progress.getView().findViewById(R.id.general_dialog_message_title_textview_id).getVisibility());

        form.hideProgress();
        TestHost.settle();
        // hideProgress removes the fragment, not just its window.
        assertNull(form.getFragmentManager().findFragmentByTag("progress"));
    }

    /**
     * Returns the fragment shown under the tag dialog and fails the test if its dialog is not
     * showing.
     */
    private DialogFragment shownDialog() {
        DialogFragment dialog = (DialogFragment) form.getFragmentManager().findFragmentByTag("dialog");
        assertTrue(dialog.getDialog().isShowing());
        return dialog;
    }
}
