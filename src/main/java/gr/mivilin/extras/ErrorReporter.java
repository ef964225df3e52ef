/*
 * Reads the package name through SurveysApp.getAppContext(), so callers need no Context of their
 * own.
 */
package gr.mivilin.extras;

import gr.mivilin.application.SurveysApp;

/**
 * Facts about the running app for error reports and fallback paths.
 */
public class ErrorReporter {

    public static String getPackageName() {
        return SurveysApp.getAppContext().getPackageName();
    }
}
