/*
 * Exercises the remaining helpers the way calling code uses them: colour, HTML text and size
 * conversions, question-extra parsing, fonts, storage state, intent lookup, local broadcasts,
 * tap-target onboarding, the custom layout inflater, and a TaskFragment that queries the local
 * database. Robolectric shadows supply the package manager entries, external storage state and
 * main looper control these checks need. The database test uses two nested classes: QueryHost, the
 * activity that receives the task callbacks, and QueryFragment, whose task reads one value;
 * runQuery attaches the fragment to a host, starts it and returns the result the host received.
 */
package gr.mivilin.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.fragment.app.FragmentActivity;

import com.getkeepsafe.taptargetview.TapTargetView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;

import gr.mivilin.application.SurveysApp;
import gr.mivilin.classes.SurveyQuestion;
import gr.mivilin.customviews.CustomListItemView;
import gr.mivilin.customviews.SiebenCustomViewFactory;
import gr.mivilin.customviews.SiebenLayoutInflater;
import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.databasecommunication.IResult;
import gr.mivilin.headlessfragments.TaskCallBacks;
import gr.mivilin.headlessfragments.TaskFragment;
import gr.mivilin.managers.BroadcastManager;
import gr.mivilin.managers.IntentManager;
import gr.mivilin.managers.SdManager;
import gr.mivilin.managers.TapTarget.ITapTargetSharedPreferences;
import gr.mivilin.managers.TapTarget.TapTargetManager;
import gr.mivilin.surveys.R;
import gr.mivilin.surveys.TestHost;
import stubs.HostApp;

/** The remaining helpers, as a caller uses them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SurveysApp.class)
public class RemainingHelpersTest {

    @Test
    @Config(qualifiers = "xhdpi")
    public void textColourAndSizeHelpersGiveTheirResults() {
        Context context = RuntimeEnvironment.getApplication();
        // Pure green has hue 120, and the eight-digit form gives the same hue, so the leading
        // alpha byte is ignored.
        assertEquals(120f, colorConvertor.rgbToHue("#00FF00"), 0.01f);
        assertEquals(120f, colorConvertor.rgbToHue("#AB00FF00"), 0.01f);
        // A non-hex digit gives -1 instead of an exception.
        assertEquals(-1f, colorConvertor.rgbToHue("#00GG00"), 0);
        // Grey has no saturation, and its hue comes out as 0.
        assertEquals(0f, colorConvertor.rgbToHue("#808080"), 0);

        TextView title = new TextView(context);
        Utils.setTextMaybeHtml(title, "Fruit &amp; vegetables");
        // The entity is decoded to a plain ampersand.
        assertEquals("Fruit & vegetables", title.getText().toString());
        Utils.setTextMaybeHtml(title, "<b>Price</b> & offer");
        // Tags are removed and their text kept, and the bare ampersand survives.
        assertEquals("Price & offer", title.getText().toString());
        // The match ignores case, and the dollar sign and parentheses are taken literally, since
        // as regex syntax the pattern could not match.
        assertEquals("Total: $6 (net)", Utils.replaceCaseInsensitive("Total: $5 (NET)", "$5 (net)", "$6 (net)"));

        SurveyQuestion question = new SurveyQuestion();
        // AutoClose:1 gives true; Threshold ends as 5, so the unparsable x does not stop the later
        // valid entry, and Compact without a value doesn't break the parsing.
        SurveysUtils.analyseQuestionExtra(question, "Orientation: vertical; AutoClose:1; Threshold:x; Compact; Threshold:5");
        assertEquals("vertical", question.getOrientation());
        assertTrue(question.isAutoClose());
        assertEquals(5, question.getThreshold());
        assertEquals("Device D1, error 42: Timeout", SurveysUtils.getErrorFormatedMessage(context, "D1", "42", "Timeout"));
        // The MIME type comes from the .jpg extension of the address.
        assertEquals("image/jpeg", SurveysUtils.getMimeType("file:///sdcard/Media/photo.jpg"));

        // The xhdpi qualifier sets density 2: 10 dp is 20 px, and 20 px is 10 dp.
        assertEquals(20, ScreenSizeUtils.dpToPxNotExact(10, context));
        assertEquals(10, ScreenSizeUtils.pxToDpNotExact(20, context));
        // Here the given dpi is used instead: 480 dpi is a factor of 3 over 160, so 30 px gives
        // 10.
        assertEquals(10, ScreenSizeUtils.pxToDpToCustomDpi(30, 480));
        assertTrue(ScreenSizeUtils.getStatusBarHeight(context) > 0);
    }

    @Test
    public void deviceHelpersGiveTheirResults() {
        Application context = RuntimeEnvironment.getApplication();
        Typeface regular = RobotoFonts.getFont(context, RobotoFonts.REGULAR);
        assertNotNull(regular);
        // A second call returns the very same object, so fonts are cached by name.
        assertSame(regular, RobotoFonts.getFont(context, RobotoFonts.REGULAR));
        assertNotNull(RobotoFonts.getFont(context, RobotoFonts.LIGHT));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(new SdManager().isSdPresent());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        // Only MEDIA_MOUNTED counts as present; read-only media does not.
        assertFalse(new SdManager().isSdPresent());

        IntentManager intents = new IntentManager();
        assertFalse(intents.isIntentAvailable(context, "com.google.zxing.client.android.SCAN"));
        ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new ActivityInfo();
        scanner.activityInfo.packageName = "com.google.zxing.client.android";
        scanner.activityInfo.name = "CaptureActivity";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent("com.google.zxing.client.android.SCAN"), scanner);
        // Once the package manager shadow resolves the SCAN intent to an activity, the action is
        // reported as available.
        assertTrue(intents.isIntentAvailable(context, "com.google.zxing.client.android.SCAN"));

        List<Intent> received = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received.add(intent);
            }
        };
        // The receiver listens for SURVEY_SAVED, and the action it receives is
        // gr.mivilin.SURVEY_SAVED, so both calls add the same prefix to the name.
        BroadcastManager.startListening(context, receiver, "SURVEY_SAVED");
        Bundle data = new Bundle();
        data.putString("surveyDataId", "A1");
        BroadcastManager.sendMessage(context, "SURVEY_SAVED", data);
        BroadcastManager.sendMessage(context, "OTHER", data);
        // Idling the main looper delivers the queued broadcasts before the receiver is removed.
        shadowOf(Looper.getMainLooper()).idle();
        BroadcastManager.stopListening(context, receiver);
        BroadcastManager.sendMessage(context, "SURVEY_SAVED", data);
        shadowOf(Looper.getMainLooper()).idle();
        // One arrival: OTHER matches no listener, and the message sent after stopListening is not
        // delivered.
        assertEquals(1, received.size());
        assertEquals("gr.mivilin.SURVEY_SAVED", received.get(0).getAction());
        assertEquals("A1", received.get(0).getStringExtra("surveyDataId"));
    }

    @Test
    public void screenHelpersShowATapTargetAndInflateOwnViews() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View anchor = new View(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(anchor, 100, 100);
        ArrayMap<Integer, Boolean> finished = new ArrayMap<>();
        // Screen id 1 is both given to the manager and used as the key in finished; this
        // preferences object keeps the map in memory only.
        TapTargetManager onboarding = new TapTargetManager(activity, 1, new ITapTargetSharedPreferences() {
            @Override
            public ArrayMap<Integer, Boolean> getOnboardingFinishedScreens() {
                return finished;
            }

            @Override
            public boolean setOnboardingFinishedScreens(int sharedPref, Boolean hasRun) {
                finished.put(sharedPref, hasRun);
                return true;
            }
        });
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int children = decor.getChildCount();

        onboarding.showSingleTapTarget(anchor, "New survey", "Starts a survey", new TapTargetView.Listener());
        // Showing a target adds one TapTargetView as the last child of the decor view.
        assertEquals(children + 1, decor.getChildCount());
        assertTrue(decor.getChildAt(children) instanceof TapTargetView);
        finished.put(1, true);
        onboarding.showSingleTapTarget(anchor, "New survey", "Starts a survey", new TapTargetView.Listener());
        // With screen 1 marked finished, a second show adds no view.
        assertEquals(children + 1, decor.getChildCount());

        SiebenLayoutInflater.init(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        // init replaces the activity's inflater factory with the custom factory.
        assertTrue(inflater.getFactory() instanceof SiebenCustomViewFactory);
        View row = inflater.inflate(R.layout.custom_dialog_list_item, null);
        assertTrue(row instanceof CustomListItemView);
        // The factory creates CustomListItemView for the list item layout and a CheckBox for its
        // checked view.
        assertTrue(row.findViewById(R.id.checkedtextview_id) instanceof CheckBox);

        FragmentActivity fragmentActivity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SiebenLayoutInflater.init(fragmentActivity);
        inflater = LayoutInflater.from(fragmentActivity);
        // A FragmentActivity gets the same factory.
        assertTrue(inflater.getFactory() instanceof SiebenCustomViewFactory);
        assertTrue(inflater.inflate(R.layout.custom_dialog_list_item, null) instanceof CustomListItemView);
    }

    @Test
    public void taskFragmentQueriesTheLocalDatabase() throws Exception {
        TestHost.install();
        try {
            ((SurveysApp) RuntimeEnvironment.getApplication()).setSlmid(HostApp.SLMID);
            // The query reads the HostApp.SURVEY_ID row of tblSurveys from the local database,
            // whose title is expected to be Store check.
            DbResult<String> found = runQuery("select Survey_Title from tblSurveys where SurveyID = " + HostApp.SURVEY_ID);
            assertFalse(found.getErrorMessage(), found.getErrorOccured());
            assertEquals("Store check", found.getResult());
            DbResult<String> failed = runQuery("select Survey_Title from tblNoSuchTable");
            assertTrue(failed.getErrorOccured());
            // A missing table gives an error result whose message names the table, not an
            // exception.
            assertTrue(failed.getErrorMessage(), failed.getErrorMessage().contains("tblNoSuchTable"));
        } finally {
            TestHost.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private static DbResult<String> runQuery(String sql) throws Exception {
        QueryHost host = Robolectric.buildActivity(QueryHost.class).setup().get();
        QueryFragment fragment = new QueryFragment();
        fragment.sql = sql;
        // commitNow attaches the fragment at once, so onCreate has created the task before start
        // is called.
        host.getFragmentManager().beginTransaction().add(fragment, "query").commitNow();
        fragment.start();
        TestHost.settle();
        // started again once finished: nothing more runs
        fragment.start();
        TestHost.settle();
        // The cast holds because QueryFragment's task always returns a DbResult<String>.
        return (DbResult<String>) host.result;
    }

    /** A caller's screen that runs a query through a TaskFragment and receives its result. */
    public static class QueryHost extends Activity implements TaskCallBacks {
        /**
         * Set by onPostExecute; the other callbacks stay empty because only the final result is
         * checked.
         */
        IResult result;

        @Override
        public void onPreExecute() {
        }

        @Override
        public void onProgressUpdate(int moduleVisited) {
        }

        @Override
        public void onCancelled() {
        }

        @Override
        public void onPostExecute(IResult result, FRAGMENT_ID fragmentId) {
            this.result = result;
        }
    }

    /** A caller's TaskFragment: reads the first column of the first row of its query. */
    public static class QueryFragment extends TaskFragment {
        /**
         * Set by runQuery before the fragment is attached, and read by the task when it runs.
         */
        String sql;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The task is created in onCreate, so it exists only once the fragment is attached.
            task = new GeneralAsyncTask() {
                @Override
                protected IResult doInBackground(Object... params) {
                    DbResult<String> result = new DbResult<>();
                    Cursor cursor = executeQuery(sql);
                    // executeQuery reports failure through hasError and getErrorMsg, so both are
                    // copied whether or not the query worked; the value is read only when a first
                    // row exists.
                    result.setErrorOccured(hasError());
                    result.setErrorMessage(getErrorMsg());
                    if (cursor != null && cursor.moveToFirst()) {
                        // The test expects the lower-case name survey_title to find the column
                        // selected as Survey_Title.
                        result.setResult(cursor.getString(cursor.getColumnIndex("survey_title")));
                        cursor.close();
                    }
                    return result;
                }
            };
        }
    }
}
