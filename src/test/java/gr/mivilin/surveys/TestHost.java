/*
 * Static helpers that all the Robolectric tests share, built around one web service per test and
 * the host database. install has to run before any screen opens, because it passes the service's
 * bound URL to HostApp.install; stop closes the service again. Screens are opened the way the host
 * app would ask for them: openIntro builds the intro, then openNewSurvey clicks its menu and hands
 * the resulting request to openNext. Every step ends with settle, so pending work finishes first.
 * Rows are looked up by question id through the list adapter. Each database helper opens and
 * closes the host database on every call.
 */
package gr.mivilin.surveys;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import gr.mivilin.classes.SurveyQuestion;
import stubs.CompanyWebService;
import stubs.HostApp;
import stubs.StartSurveys;

/**
 * What the tests share: the host app stand-in with its web service, the way the host app and
 * the intro open the screens, the form's questions and rows, views by text or type, and the host database.
 */
public final class TestHost {

    /**
     * This is static so that stop() can reach the service install created; it is null between
     * tests.
     */
    public static CompanyWebService webService;

    private TestHost() {
    }

    /** Starts the web service and installs the host app (preferences, database, demo data). */
    public static Application install() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The service rejects any request whose user, password and company id differ from these,
        // and it serves media files from mediaDir.
        webService = new CompanyWebService(HostApp.USER, HostApp.PASSWORD, HostApp.COMPANY_ID, HostApp.mediaDir(app));
        webService.start();
        // This must follow start(), because getSyncURL reads the port the server bound.
        HostApp.install(app, webService.getSyncURL());
        return app;
    }

    public static void stop() throws Exception {
        // The null check lets tearDown run after a failed install, and resetting to null makes a
        // second stop() do nothing.
        if (webService != null) {
            webService.stop();
            webService = null;
        }
    }

    /** The intro as the host app opens it, with its loaders finished. */
    public static SurveysIntroActivity openIntro(Intent intent) throws Exception {
        SurveysIntroActivity intro = Robolectric.buildActivity(SurveysIntroActivity.class, intent).setup().get();
        settle();
        return intro;
    }

    public static SurveysIntroActivity openIntro() throws Exception {
        return openIntro(HostApp.surveyIntent(RuntimeEnvironment.getApplication()));
    }

    /** Starts the activity that the given one asked for last, as Android would, and lets it load. */
    public static <T extends Activity> T openNext(Activity from, Class<T> type) throws Exception {
        // This takes the request off the shadow's queue, so the next call sees the request after
        // it.
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        T activity = Robolectric.buildActivity(type, next.intent).setup().get();
        settle();
        return activity;
    }

    /** A new survey from the intro's menu: the form, loaded. */
    public static MainActivity openNewSurvey(SurveysIntroActivity intro) throws Exception {
        shadowOf(intro).clickMenuItem(R.id.new_survey);
        settle();
        return openNext(intro, MainActivity.class);
    }

    public static void settle() throws InterruptedException {
        StartSurveys.settle();
    }

    public static SurveyQuestion question(MainActivity form, int questionId) {
        ListView rows = form.findViewById(R.id.listview);
        // The row is found by question id rather than by a fixed position, so the order of the
        // form's questions does not matter.
        return (SurveyQuestion) rows.getAdapter().getItem(position(form, questionId));
    }

    private static int position(MainActivity form, int questionId) {
        ListView rows = form.findViewById(R.id.listview);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (((SurveyQuestion) rows.getAdapter().getItem(i)).getId() == questionId) {
                return i;
            }
        }
        throw new AssertionError("no row for question " + questionId);
    }

    /** The form's row of the question, scrolled into view. */
    public static View row(MainActivity form, int questionId) throws Exception {
        ListView rows = form.findViewById(R.id.listview);
        int position = position(form, questionId);
        // A ListView has child views only for visible positions, so the row is scrolled in first.
        // For example, position 12 with first visible position 10 gives child 2.
        rows.setSelection(position);
        settle();
        return rows.getChildAt(position - rows.getFirstVisiblePosition());
    }

    /** The answer text of the question's row on the form, scrolled into view. */
    public static String formAnswer(MainActivity form, int questionId) throws Exception {
        // This throws ClassCastException if the row's multiple_answers_btn is not a Button.
        return ((Button) row(form, questionId).findViewById(R.id.multiple_answers_btn)).getText().toString();
    }

    /**
     * This searches depth first in child order, starting with the view itself, and returns the
     * first view of the type, or null.
     */
    public static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Only an exact match of the whole text counts. Buttons are included, since Button extends
     * TextView.
     */
    public static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void clickText(View view, String text) throws Exception {
        View found = find(view, text);
        // The click also fails when performClick returns false, meaning the view had no click
        // listener to call.
        if (found == null || !found.performClick()) {
            throw new AssertionError("no view with text " + text);
        }
        settle();
    }

    /**
     * The arguments are bound to the ? placeholders of execSQL.
     */
    public static void sql(String sql, Object... args) throws Exception {
        try (SQLiteDatabase db = HostApp.openDatabase(RuntimeEnvironment.getApplication())) {
            db.execSQL(sql, args);
        }
    }

    /** The number a COUNT(*) query gives. */
    public static int count(String sql, String... args) throws Exception {
        try (SQLiteDatabase db = HostApp.openDatabase(RuntimeEnvironment.getApplication());
             Cursor cursor = db.rawQuery(sql, args)) {
            // A COUNT(*) query always gives one row, so the first row is read without a check.
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    public static String first(String sql, Object... args) throws Exception {
        // rawQuery binds only strings, so each argument is turned into text, for example 1000
        // becomes "1000".
        String[] strings = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            strings[i] = String.valueOf(args[i]);
        }
        try (SQLiteDatabase db = HostApp.openDatabase(RuntimeEnvironment.getApplication());
             Cursor cursor = db.rawQuery(sql, strings)) {
            // A missing row gives null, so a test's assertEquals fails with the value it expected.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
