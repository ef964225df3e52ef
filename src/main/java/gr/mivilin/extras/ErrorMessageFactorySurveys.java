/*
 * Builds error texts tagged with their origin. The caller first sets the calling class and method;
 * createErrorMessage then joins them into an error code and passes it to SurveysUtils with the
 * device id and the message. When writeToFile is true, the same text is also written through
 * CommunicationWithWSReporter. Both setters must run first, because the error code is built from
 * them.
 */
package gr.mivilin.extras;

import android.content.Context;

import gr.mivilin.databasecommunication.CommunicationWithWSReporter;

/**
 * Builds the error text shown to the user: R.string.ErrorHandlingGeneralMsg with the device id,
 * an error code naming the calling class and method, and the message.
 */
public class ErrorMessageFactorySurveys {
    private Context context;
    // also append the text to the log file of CommunicationWithWSReporter
    private boolean writeToFile;
    private Class<?> callingActivity;
    private String callingMethod;

    public ErrorMessageFactorySurveys(Context context, boolean writeToFile) {
        this.context = context;
        this.writeToFile = writeToFile;
    }

    public void setCallingActivity(Class<?> callingActivity) {
        this.callingActivity = callingActivity;
    }

    public void setCallingMethod(String callingMethod) {
        this.callingMethod = callingMethod;
    }

    public String createErrorMessage(Throwable throwable) {
        // Uses the throwable's toString, which gives its class name followed by its message.
        return createErrorMessage(throwable.toString());
    }

    /**
     * e.g. "Device 9774d56d682e549c, error ScriptingHandler.executeMethod: message".
     */
    public String createErrorMessage(String message) {
        // A null callingActivity throws NullPointerException at this line; a null callingMethod
        // shows up as the text "null".
        String errorCode = callingActivity.getSimpleName() + "." + callingMethod;
        String errorMessage = SurveysUtils.getErrorFormatedMessage(context, Utils.getDeviceId(context), errorCode, message);
        if (writeToFile) {
            CommunicationWithWSReporter.writeToFile(errorMessage);
        }
        return errorMessage;
    }
}
