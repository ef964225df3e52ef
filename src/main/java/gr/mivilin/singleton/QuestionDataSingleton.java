/*
 * A single process-wide instance holds the references handed to saveData until clearData drops the
 * whole instance. The getters give back exactly those references, or null, false or 0 before any
 * save. Callers check areDataRetained first, then read the getters.
 */
package gr.mivilin.singleton;

import android.util.SparseArray;

import gr.mivilin.classes.QuestionPickList;
import gr.mivilin.classes.SurveyQuestion;
import gr.mivilin.classes.SurveyTagObject;

/**
 * Keeps the state of the answer list of one question in memory so that a recreated list fragment
 * continues from it. It holds the fragment's own objects, not copies, so later changes to the
 * answers are kept too. QuestionsActivity clears it on a fresh start and QuestionListFragment when
 * it is destroyed.
 */
public class QuestionDataSingleton {

    private static QuestionDataSingleton sInstance;

    /**
     * This stays false until saveData runs. clearData resets it by discarding the instance rather
     * than the flag.
     */
    private boolean dataAreRetained;
    private QuestionPickList pickList;
    private SurveyQuestion question;
    private boolean hasQuantity;
    private int currentPosition;
    private SparseArray<SurveyTagObject> surveyTagObjects;

    public static synchronized QuestionDataSingleton getQuestionDataSingletonInstance() {
        if (sInstance == null) {
            sInstance = new QuestionDataSingleton();
        }
        return sInstance;
    }

    /**
     * The next call to the getter creates a new, empty instance. Code that still holds the old
     * instance keeps seeing its old data.
     */
    public static synchronized void clearData() {
        sInstance = null;
    }

    public boolean areDataRetained() {
        return dataAreRetained;
    }

    /**
     * Each call overwrites all five values. Nothing merges with an earlier save.
     */
    public void saveData(QuestionPickList pickList, SurveyQuestion question, boolean hasQuantity, int currentPosition,
                         SparseArray<SurveyTagObject> surveyTagObjects) {
        this.pickList = pickList;
        this.question = question;
        this.hasQuantity = hasQuantity;
        this.currentPosition = currentPosition;
        this.surveyTagObjects = surveyTagObjects;
        dataAreRetained = true;
    }

    public QuestionPickList getPickList() {
        return pickList;
    }

    public SurveyQuestion getQuestion() {
        return question;
    }

    public boolean hasQuantity() {
        return hasQuantity;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public SparseArray<SurveyTagObject> getSurveyTagObjects() {
        return surveyTagObjects;
    }
}
