package gr.mivilin.surveys;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import stubs.CompanyWebService;
import stubs.HostApp;
import stubs.StartSurveys;

/**
 * What the tests share: the host app stand-in with its web service, and the way the host app and
 * the intro open the screens.
 */
public final class TestHost {

    public static CompanyWebService webService;

    private TestHost() {
    }

    /** Starts the web service and installs the host app (preferences, database, demo data). */
    public static Application install() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        webService = new CompanyWebService(HostApp.USER, HostApp.PASSWORD, HostApp.COMPANY_ID, HostApp.mediaDir(app));
        webService.start();
        HostApp.install(app, webService.getSyncURL());
        return app;
    }

    public static void stop() throws Exception {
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
}
