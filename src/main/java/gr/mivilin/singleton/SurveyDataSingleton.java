/*
 * A process-wide instance holds the references passed to saveData until clearData drops the
 * instance. Nothing is copied or checked. The getters return null until the first save, and
 * retention is decided only by whether a survey was saved. Callers test dataAreRetained with the
 * survey they are about to show before reading the other getters.
 */
package gr.mivilin.singleton;

import android.util.SparseArray;

import gr.mivilin.classes.DataHeader;
import gr.mivilin.classes.FocusedAnswer;
import gr.mivilin.classes.PickList;
import gr.mivilin.classes.Survey;
import gr.mivilin.classes.SurveyQuestion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * Keeps the survey form's state in memory so that a recreated SurveyListFragmentList continues
 * from it. It holds the form's own objects, not copies, so later changes to them are kept too.
 * MainActivity clears it on a fresh start.
 */
public class SurveyDataSingleton {

    private static SurveyDataSingleton sInstance;

    private Survey currentSurvey;
    private DataHeader dataHeader;
    private SparseArray<SurveyQuestion> mQuestions;
    private HashMap<String, PickList> pickListMap;
    private ArrayList<SurveyQuestion> questionArrayList;
    private ArrayList<SurveyQuestion> visibleItems;
    private ArrayList<SurveyQuestion> items;
    private FocusedAnswer focusedAnswer;
    private Set<String> imagesToBeDeleted;

    /**
     * Lazy creation is synchronized, so two threads asking at once get the same instance.
     */
    public static synchronized SurveyDataSingleton getSurveyDataSingletonInstance() {
        if (sInstance == null) {
            sInstance = new SurveyDataSingleton();
        }
        return sInstance;
    }

    /**
     * Only the static reference is dropped. An instance already obtained keeps its fields.
     */
    public static synchronized void clearData() {
        sInstance = null;
    }

    /**
     * True when data are held for the given survey. A null survey stands for the one held here.
     */
    public boolean dataAreRetained(Survey survey) {
        // Worked example: with survey id 5 held, passing survey 7 gives false, and passing survey
        // 5 or null gives true. With nothing saved, the answer is false even for null.
        return currentSurvey != null && (survey == null || survey.getId() == currentSurvey.getId());
    }

    /**
     * No flag is set here. Saving with a null survey therefore leaves dataAreRetained false even
     * though the other fields are stored.
     */
    public void saveData(Survey currentSurvey, DataHeader dataHeader, SparseArray<SurveyQuestion> mQuestions,
                         HashMap<String, PickList> pickListMap, ArrayList<SurveyQuestion> questionArrayList,
                         ArrayList<SurveyQuestion> visibleItems, ArrayList<SurveyQuestion> items,
                         FocusedAnswer focusedAnswer, Set<String> imagesToBeDeleted) {
        this.currentSurvey = currentSurvey;
        this.dataHeader = dataHeader;
        this.mQuestions = mQuestions;
        this.pickListMap = pickListMap;
        this.questionArrayList = questionArrayList;
        this.visibleItems = visibleItems;
        this.items = items;
        this.focusedAnswer = focusedAnswer;
        this.imagesToBeDeleted = imagesToBeDeleted;
    }

    public Survey getCurrentSurvey() {
        return currentSurvey;
    }

    public DataHeader getDataHeader() {
        return dataHeader;
    }

    public SparseArray<SurveyQuestion> getmQuestions() {
        return mQuestions;
    }

    public HashMap<String, PickList> getPickListMap() {
        return pickListMap;
    }

    public ArrayList<SurveyQuestion> getQuestionsArrayList() {
        return questionArrayList;
    }

    public ArrayList<SurveyQuestion> getVisibleItems() {
        return visibleItems;
    }

    public ArrayList<SurveyQuestion> getItems() {
        return items;
    }

    public FocusedAnswer getFocusedAnswer() {
        return focusedAnswer;
    }

    public Set<String> getImagesToBeDeleted() {
        return imagesToBeDeleted;
    }
}
