// The start of the program (not a test): plays the host app under Robolectric, opens the surveys for the demo visit, prints the screen's texts and saves a screenshot.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.getkeepsafe.taptargetview.TapTargetView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import gr.mivilin.application.SurveysApp;
import gr.mivilin.surveys.SurveysIntroActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = SurveysApp.class, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartSurveys {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartSurveys.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CompanyWebService webService = new CompanyWebService(HostApp.USER, HostApp.PASSWORD, HostApp.COMPANY_ID, HostApp.mediaDir(app));
        webService.start();
        try {
            HostApp.install(app, webService.getSyncURL());
            Activity activity = Robolectric.buildActivity(SurveysIntroActivity.class, HostApp.surveyIntent(app)).setup().get();
            settle();
            View decor = activity.getWindow().getDecorView();
            System.out.println("Screen " + activity.getClass().getSimpleName() + ":");
            printTexts(decor);
            File png = new File("target/surveys-intro.png");
            png.getParentFile().mkdirs();
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } finally {
            webService.stop();
        }
    }

    /** Runs the main looper until it and the AsyncTask threads (tasks and loaders) have nothing left to do. */
    public static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int quiet = 0, round = 0; quiet < 5 && round < 1000; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(20);
            boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || asyncTaskThreadRunning()
                    || !shadowOf(Looper.getMainLooper()).isIdle();
            quiet = busy ? 0 : quiet + 1;
        }
    }

    /** A task handed to a pool thread is neither queued nor active until the thread takes it up: the thread runs then. */
    private static boolean asyncTaskThreadRunning() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("AsyncTask #") && thread.getState() == Thread.State.RUNNABLE) {
                return true;
            }
        }
        return false;
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TapTargetView) {
            System.out.println("  (onboarding hint shown over the first group)");
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
