/*
 * Static helpers for the survey app: media URLs built from the sync properties in the local
 * database, media paths and MIME types, error messages, and placeholder tokens filled from the
 * SurveysApp singleton. analyseQuestionExtra parses a question's semicolon-separated key:value
 * settings onto a SurveyQuestion, generateViewId hands out view ids without locks, and loadLocale
 * reads the saved language through another package's context and applies it via changeLang.
 */
package gr.mivilin.extras;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;
import android.webkit.MimeTypeMap;

import gr.mivilin.application.SurveysApp;
import gr.mivilin.application.SurveysSharedPreferencesManager;
import gr.mivilin.classes.SurveyQuestion;
import gr.mivilin.database.SurveysDataBaseCommunicationProperties;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class SurveysUtils {


    public static  String getMediaURL(Context context, String mediaFile){

        SurveysDataBaseCommunicationProperties propertiesSqlite = new SurveysDataBaseCommunicationProperties(context);

        return Utils.getMediaURL(propertiesSqlite.getSyncURL(),
                propertiesSqlite.getSyncUsername(),
                propertiesSqlite.getSyncPassword(),
                propertiesSqlite.getSyncCompanyID(),
                mediaFile);
    }


    public static String getFullPath(String mediaFileName){
        // Media/ and the name are appended directly to the working folder path, so no separator is
        // inserted before Media/.
        return Utils.getWorkingFolderAbsolutePath() + "Media/" + mediaFileName;
    }


    public static String getErrorFormatedMessage(Context context , String deviceId , String errorCode , String errorMessage){

        return context.getString(gr.mivilin.surveys.R.string.ErrorHandlingGeneralMsg, deviceId , errorCode , errorMessage);

    }


    public static  String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        // Any lookup that finds no type yields the literal "unknown", so callers never receive
        // null.
        return type==null? "unknown" : type;
    }




    public static String[][] getTokens(){

        // Column 0 holds the placeholder, column 1 its value read from SurveysApp at call time, so
        // the values are a snapshot.
        String[][] tokens = new String[5][2];

        tokens[0][0] = "$CUSID$";
        tokens[0][1] = SurveysApp.getsInstance().getCusid();

        tokens[1][0] = "$SLMID$";
        tokens[1][1] = SurveysApp.getsInstance().getSlmid();

        tokens[2][0] = "$SCID$";
        tokens[2][1] = SurveysApp.getsInstance().getScid();

        tokens[3][0] = "$VISITID$";
        tokens[3][1] = SurveysApp.getsInstance().getVisitId();

        tokens[4][0] = "$ID$";
        tokens[4][1] = Integer.toString(SurveysApp.getsInstance().getSurvey().getId());

        return  tokens;
    }




    /**
     * Analyses and posts key/value data (split by ';'), found on a question,to the Survey Question.
     *
     * @param extraData String containing the data that needs to be analyzed and posted to the Survey question.
     */
    public static void analyseQuestionExtra(SurveyQuestion surveyQuestion, String extraData) {
        String extraArray[];
        String key;
        int value;
        String sValue;

        if (extraData== null || extraData.equalsIgnoreCase("")) {
            return;
        }

        // Example: "Orientation: portrait; AutoClose:1 ;Threshold: 5" splits into three elements,
        // giving orientation "portrait", autoClose true and threshold 5.
        extraArray = extraData.split(";");

        for (String element : extraArray) {
            // trim spaces
            element = element.trim();
            // an element without a key:value separator holds no setting
            if (element.equalsIgnoreCase("") || element.indexOf(":") < 0) {
                continue;
            }
            try {
                // Only text before the first colon is the key, so a value may itself contain
                // colons; keys match case-sensitively and unknown ones are ignored.
                key = element.substring(0, element.indexOf(":"));
                key = key.trim();
                switch (key) {
                    case "Orientation":
                        sValue =  element.substring(element.indexOf(":") + 1).trim();
                        surveyQuestion.setOrientation(sValue);
                        break;
                    case "AutoClose":
                        value = Integer.parseInt(element.substring(element.indexOf(":") + 1).trim());
                        // Any integer other than 1, such as 0 or 2, sets autoClose false.
                        surveyQuestion.setAutoClose(value == 1);
                        break;

                    case "Threshold":
                        value = Integer.parseInt(element.substring(element.indexOf(":") + 1).trim());
                        surveyQuestion.setThreshold(value);
                        break;

                    default:
                        break;
                }
            } catch (NumberFormatException e) {
                // A non-numeric AutoClose or Threshold value is logged and skipped; parsing
                // continues with the next element and earlier settings stay applied.
                Log.e("QuestionExtra","NumberFormatException thrown when analyzing question extra data." , e);
            }
        }
    }






    /**
     * Generate a value suitable for use in {@link android.view.View#setId(int)}.
     * This value will not collide with ID values generated at build time by aapt for R.id.
     *
     * @return a generated ID value
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /**
     * Reads the counter and publishes its successor with compareAndSet, looping if another thread
     * moved it first, so concurrent calls never share an id before the counter wraps.
     */
    public static int generateViewId() {
        for (;;) {
            final int result = sNextGeneratedId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }











    /**
     * Set by loadLocale to a package context for gr.mivilin.merchandize; stays null if creating it
     * fails.
     */
    public static Context mainApplicationContext;

    public static void loadLocale(){

        Context mContext = SurveysApp.getAppContext();

        try {
            mainApplicationContext = mContext.createPackageContext("" + String.format("%1s.merchandize", "gr.mivilin"), Context.CONTEXT_INCLUDE_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        SurveysSharedPreferencesManager pref = new SurveysSharedPreferencesManager(mainApplicationContext);
        String langPref = pref.getSelectedLanguage();
        changeLang(langPref);
    }


    public static void changeLang(String lang)
    {


        //If language is unknown quit.
        if (lang.equalsIgnoreCase(""))
            return;

        Locale myLocale = new Locale(lang);

        Configuration config = new Configuration();
        // Before API 17 the public locale field is the only setter; later levels use setLocale,
        // which also sets the layout direction.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.locale = myLocale;
        } else {
           config.setLocale(myLocale);
        }

        // Applies the locale to the application context's resources with the current display
        // metrics, so resources read afterwards resolve in the new language.
        SurveysApp.getAppContext().getResources().updateConfiguration(config, SurveysApp.getAppContext().getResources().getDisplayMetrics());

    }


}
