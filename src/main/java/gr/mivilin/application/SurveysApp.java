/*
 * Android creates the one instance and onCreate stores it in a static field, so any class can
 * reach the shared state through getsInstance or getAppContext once the application has been
 * created. The state is plain fields with unchecked getters and setters, kept only in memory, so
 * it lasts while the process lives and starts from its defaults in a new process. Objects and
 * arrays are stored as given, not copied, so later changes by a caller show to every reader.
 */
package gr.mivilin.application;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import gr.mivilin.classes.QuestionPickList;
import gr.mivilin.classes.Survey;
import gr.mivilin.classes.SurveyQuestion;
import gr.mivilin.databasecommunication.DBFieldsLRUCache;

/**
 * The application: holds the values of the visit the host app started the module for, the
 * current survey, the hand-over of a question to QuestionsActivity and the Configuration values.
 */
public class SurveysApp extends Application {

    /**
     * Set in onCreate, which Android runs before any activity of the process is created; null
     * before that.
     */
    private static SurveysApp sInstance;

    private String slmid;
    /**
     * Starts at -1 while the other int fields start at 0, so a reader can tell a task ID that was
     * never set.
     */
    private int slmTaskID = -1;
    private String cusid;
    private String visitId;
    private String scid;
    private boolean isFromReports;
    private Survey survey;
    private SurveyQuestion question;
    private QuestionPickList pickList;
    private boolean completed;
    private String[] alphabetReplacements;
    private int maxMediaSize;
    private int maxVideoSize;
    private int thumbnailSize;
    private int maxImageSize;
    private boolean scoreByDefault;
    private int scanningMethod;
    /**
     * One cache shared by the whole process, created with the argument 100.
     */
    private final DBFieldsLRUCache dbFieldsLRUCache = new DBFieldsLRUCache(100);

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    public static SurveysApp getsInstance() {
        return sInstance;
    }

    public static Context getAppContext() {
        // Throws NullPointerException if called before onCreate has set sInstance.
        return sInstance.getApplicationContext();
    }

    public String getApplicationVersion() {
        try {
            // Reads versionName of this app's own package. A lookup failure is turned into an
            // empty string, so callers need no try block.
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public DBFieldsLRUCache getDBFieldsLRUCache() {
        return dbFieldsLRUCache;
    }

    public void clearDBFieldsLRUCache() {
        dbFieldsLRUCache.clear();
    }

    /**
     * Setters do no checks: null and any number are stored as given.
     */
    public String getSlmid() { return slmid; }
    public void setSlmid(String slmid) { this.slmid = slmid; }
    public int getSLMTaskID() { return slmTaskID; }
    public void setSLMTaskID(int slmTaskID) { this.slmTaskID = slmTaskID; }
    public String getCusid() { return cusid; }
    public void setCusid(String cusid) { this.cusid = cusid; }
    public String getVisitId() { return visitId; }
    public void setVisitId(String visitId) { this.visitId = visitId; }
    public String getScid() { return scid; }
    public void setScid(String scid) { this.scid = scid; }
    public boolean getIsFromReports() { return isFromReports; }
    public void setIsFromReports(boolean isFromReports) { this.isFromReports = isFromReports; }
    public Survey getSurvey() { return survey; }
    public void setSurvey(Survey survey) { this.survey = survey; }
    public SurveyQuestion getQuestion() { return question; }
    public void setQuestion(SurveyQuestion question) { this.question = question; }
    public QuestionPickList getPickList() { return pickList; }
    public void setPickList(QuestionPickList pickList) { this.pickList = pickList; }
    /**
     * completed and isFromReports start false until set.
     */
    public boolean isCompleted() { return completed; }
    public void setCompleted(boolean completed) { this.completed = completed; }
    public String[] getAlphabetReplacements() { return alphabetReplacements; }
    public void setAlphabetReplacements(String[] alphabetReplacements) { this.alphabetReplacements = alphabetReplacements; }
    public int getMaxMediaSize() { return maxMediaSize; }
    public void setMaxMediaSize(int maxMediaSize) { this.maxMediaSize = maxMediaSize; }
    public int getMaxVideoSize() { return maxVideoSize; }
    public void setMaxVideoSize(int maxVideoSize) { this.maxVideoSize = maxVideoSize; }
    public int getThumbnailSize() { return thumbnailSize; }
    public void setThumbnailSize(int thumbnailSize) { this.thumbnailSize = thumbnailSize; }
    public int getMaxImageSize() { return maxImageSize; }
    public void setMaxImageSize(int maxImageSize) { this.maxImageSize = maxImageSize; }
    public boolean isScoreByDefault() { return scoreByDefault; }
    public void setScoreByDefault(boolean scoreByDefault) { this.scoreByDefault = scoreByDefault; }
    public int getScanningMethod() { return scanningMethod; }
    public void setScanningMethod(int scanningMethod) { this.scanningMethod = scanningMethod; }
}
