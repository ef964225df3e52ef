package gr.mivilin.fragments;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.TextKeyListener;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.vision.barcode.Barcode;

import devliving.online.mvbarcodereader.BarcodeCaptureActivity;

import gr.mivilin.actionbarlibrary.core.AbstractFragment;
import gr.mivilin.actionbarlibrary.core.ShowDialogListener;
import gr.mivilin.application.SurveysApp;
import gr.mivilin.application.SurveysSharedPreferencesManager;
import gr.mivilin.classes.DataDetail;
import gr.mivilin.classes.DataHeader;
import gr.mivilin.classes.FocusedAnswer;
import gr.mivilin.classes.MediaFileObject;
import gr.mivilin.classes.PickList;
import gr.mivilin.classes.PickListTag;
import gr.mivilin.classes.QuestionPickList;
import gr.mivilin.classes.QuestionTypes;
import gr.mivilin.classes.Rule;
import gr.mivilin.classes.Survey;
import gr.mivilin.classes.SurveyQuestion;
import gr.mivilin.classes.SurveyTagObject;
import gr.mivilin.customviews.questionviews.OnAnswerChanged;
import gr.mivilin.customviews.questionviews.OnButtonClickListener;
import gr.mivilin.customviews.questionviews.QBarcodeTextView;
import gr.mivilin.customviews.questionviews.QEditText2;
import gr.mivilin.customviews.questionviews.QGroupView;
import gr.mivilin.customviews.questionviews.QMultipleAnswersCheckBoxes;
import gr.mivilin.customviews.questionviews.QNotSupported;
import gr.mivilin.customviews.questionviews.QOneAnswerRadioGroup;
import gr.mivilin.customviews.questionviews.QSingleButtonAnswer;
import gr.mivilin.customviews.questionviews.QSingleImageButtonAnswer;
import gr.mivilin.customviews.questionviews.QWithEntryField;
import gr.mivilin.customviews.questionviews.QuestionView;
import gr.mivilin.database.DatabaseFunctions;
import gr.mivilin.database.SurveysDataBaseCommunicationProperties;
import gr.mivilin.databasecommunication.DbHelper;
import gr.mivilin.databasecommunication.LocalDbManager;
import gr.mivilin.extras.Utils;
import gr.mivilin.loaders.SQLiteDataDetailsLoader;
import gr.mivilin.loaders.SQLitePickListLoader;
import gr.mivilin.loaders.SQLiteQuestionsLoader;
import gr.mivilin.loaders.SQLiteRulesAndConditionsLoader;
import gr.mivilin.scripting.SurveyScripting;
import gr.mivilin.singleton.SurveyDataSingleton;
import gr.mivilin.surveys.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class SurveyListFragmentList extends AbstractFragment
{

    public static final String SURVEY = "Survey";
    /**
     * The same pattern is used for the start date built in onCreate.
     */
    public static final String DAYFORMAT_NOW_FULL = "yyyy-MM-dd HH:mm:ss";
    public static final String TIME_FORMAT = "HH:mm:ss";
    public static final String TIME_FORMAT_NO_SECONDS = "HH:mm";
    public static final String DATAHEADER = "dataHeader";
    public static final String NOSCORE = "noscore";
    /**
     * These strings match the names of the public methods save, finish and updateScore of this
     * class.
     */
    public static final String BEFORE_SAVED_METHOD = "save";
    public static final String AFTER_SAVED_METHOD = "finish";
    public static final String UPDATE_SCORE_METHOD = "updateScore";
    /**
     * Request codes tell the results apart in onActivityResult and must stay distinct.
     */
    private static final int REQUEST_CODE_SIGNATURE = 1;
    private static final int REQUEST_CODE_CAMERA_BARCODE_SCAN = 2;
    private static final int REQUEST_CODE_EXTERNAL_APP_BARCODE_SCAN = 3;
    private static final String EXTERNAL_APP_SCAN_MODE = "SCAN_MODE";
    private static final String EXTERNAL_APP_SCAN_MODE_VALUE = "ALL_CODE_TYPES";
    private static final String EXTERNAL_APP_SCAN_PACKAGE = "com.google.zxing.client.android";
    private static final String EXTERNAL_APP_SCAN_INTENT = "com.google.zxing.client.android.SCAN";
    /**
     * the listview used in the fragment
     */
    private ListView listview;
    /**
     * the adapter used for the listview
     */
    private QuestionsGridAdapter adapter;
    /**
     * an arraylist of the questions and groups
     */
    private ArrayList<SurveyQuestion> items;
    /**
     * an arraylist of the questions to be seen
     */
    private ArrayList<SurveyQuestion> visibleItems;
    /**
     * we use that layout to hide and show the entry field when needed
     */
    private RelativeLayout entryFieldLayout;
    /**
     * the current focused question id
     */
    private FocusedAnswer focusedAnswer;
    /**
     * the textwatcher for the edittext
     */
    private TextWatcher textWatcher;
    /**
     * a boolean for the visibility of entry field layout
     */
    private boolean isEntryFieldLayoutVisible;
    /**
     * Default score script. For every answered question it adds the score times the second
     * returned value. When the scores come back as an array, each element is multiplied and added,
     * so scores [2, 3] with a second value of 2 add 10.
     */
    private String defaultJavascript =
            "function CalculateSurveyScore(){ " +
                    "\nvar ids = SF.getAnswersIds();" +
                    "\nvar result = 0;" +
                    "\nfor (var i in ids) { " +
                    "\nvar array = SF.getAnswersScoreByQuestionId(ids[i],0);" +
                    "\nvar scores = array[0];" +
                    "\nif (Array.isArray(scores)) {" +
                    "\nfor (var j in scores) { " +
                    "\nresult = result + scores[j] * array[1];" +
                    "android.util.Log.d(\"script\", result.toString());" +
                    "}} else {" +
                    "\nresult = result + array[0] * array[1];" +
                    "\n}}" +
                    "\nreturn result;" +
                    "}";
    private String noScore =
            "function CalculateSurveyScore()" +
                    "{\u00a0return 'noscore';" +
                    "}";
    /**
     * the string with the current score for the survey
     */
    private String currentScore;
    /**
     * the current selected survey from the previous activity
     */
    private Survey currentSurvey;
    /**
     * the data header of the survey, if existing data are edited
     */
    private DataHeader dataHeader;
    /**
     * the start date of surveying
     */
    private String startDate;
    /**
     * the file names of the images that must be deleted
     */
    private Set<String> imagesToBeDeleted;
    /**
     * the application context
     */
    private Context mApplicationContext;
    /**
     * the menu item used for showing the current score
     */
    private MenuItem score;
    /**
     * flag to check if menu loading operation is in progress.
     */
    private boolean loading;
    /**
     * the save button
     */
    private MenuItem saveButton;
    /**
     * the survey scripting class to manage the scripting part
     */
    private SurveyScripting script;
    /**
     * an auxiliary variable to help with keeping the position of the barcode Scan Result
     */
    private int scanQuestionId = -1;
    /**
     * an listener for checked radiobutton question model for our QOneAnswerGroupView.
     */
    private QOneAnswerRadioGroup.OnCheckedRadioButtonChangeListener checkedRadioButtonlistener = new QOneAnswerRadioGroup.OnCheckedRadioButtonChangeListener()
    {
        /**
         * a method that retrieves values from a question in the QOneAnswerRadioGroup
         */
        @Override
        public void sendCheckedPosition(int checkedPosition, int oldPosition, int qId)
        {
            // initialize the current question
            SurveyQuestion question = mQuestions.get(qId);
            PickListTag tag = question.getPickList().getPickListTags().get(checkedPosition);
            // if the position is already stored , then clear the answers
            if (question.getAnswers().indexOfKey(checkedPosition) >= 0) {
                // Answers are keyed by option position. Tapping the option that is already
                // answered clears every answer and the focus, so the radio group can be left
                // empty.
                question.getAnswers().clear();
                // removed the focus
                adapter.setFocusedQuestion(-1, 0);
            } else {
                adapter.setFocusedQuestion(qId, checkedPosition);
                // An "other" option starts with an empty answer. handleOther later writes the
                // typed text into the answer at this same position.
                SurveyTagObject answer = new SurveyTagObject(qId, tag);
                // if it is an others question
                if (tag.getOther() == 1) {
                    // create an empty answer
                    answer.setStoreValue("");
                    // show the keyboard
                    handleOther(question, checkedPosition);
                }
                question.addAnswer(answer);
            }
            handleRulesAndCalculateScore(question);
        }

        @Override
        public void showErrorMessage(int pos, String message)
        {
            SurveyListFragmentList.this.showErrorMessage(pos, message);
        }

        @Override
        public void handleCheckedOther(int pos, int lastCheckedPosition, int qid)
        {

        }

        @Override
        public void handleClickedOtherText(int pos, int lastCheckedPosition, int qid)
        {

        }

    };

    /**
     * an listener for the checkedbox questions
     */
    private QMultipleAnswersCheckBoxes.OnCheckBoxClickListener onCheckBoxListener = new QMultipleAnswersCheckBoxes.OnCheckBoxClickListener()
    {
        /**
         * a method to retrieve values from checkBox question group
         */
        @Override
        public void sendClickedPosition(int position, int oldPosition, int qId, boolean isChecked)
        {
            // initialize the current question
            SurveyQuestion currentQuestion = mQuestions.get(qId);
            if (currentQuestion.getType() == QuestionTypes.MultipleAnswer) {
                if (isChecked) {
                    adapter.setFocusedQuestion(qId, position);
                    PickListTag tag = currentQuestion.getPickList().getPickListTags().get(position);
                    currentQuestion.addAnswer(new SurveyTagObject(qId, tag));
                } else {
                    adapter.setFocusedQuestion(-1, 0);
                    // Unchecking removes only the answer at this option's key.
                    currentQuestion.getAnswers().remove(position);
                }
                handleRulesAndCalculateScore(currentQuestion);
            } else if (currentQuestion.getType() == QuestionTypes.MultipleAnswerWithQuantities) {
                if (isChecked) {
                    adapter.setFocusedQuestion(qId, position);
                    // Type 8 only opens a text dialog on check. The answer, rules and score are
                    // handled afterwards by onDialogClick(String, int, int).
                    listener.showCustomDialog(
                            ShowDialogListener.ID.SHOW_EDITTEXT_DIALOG,
                            new Object[]{currentQuestion, currentQuestion.getPickList(), position});
                } else {
                    adapter.setFocusedQuestion(-1, 0);
                    currentQuestion.getAnswers().remove(position);
                    handleRulesAndCalculateScore(currentQuestion);
                }
            }
        }

        @Override
        public void showErrorMessage(int pos, String message)
        {
            SurveyListFragmentList.this.showErrorMessage(pos, message);
        }

    };

    /**
     * an handler for the entry field questions
     */
    private QEditText2.OnFinishedAnswer onFinishedAnswer = new QEditText2.OnFinishedAnswer()
    {
        /**
         * a method to send back the results from a questions
         */
        @Override
        public void sendText(String text, int qId, boolean visible)
        {
            // initialize the current question
            SurveyQuestion currentQuestion = mQuestions.get(qId);
            // The answer is stored before the rules run, since the rules are tested against it.
            handleQuestionAnswerWithText(text, qId, currentQuestion);
            handleRulesAndCalculateScore(currentQuestion);
        }

        @Override
        public void setFocusedPosition(int position)
        {
            // set the focused question (position is the question id)
            adapter.setFocusedQuestion(position, 0);
            // hide the entryfield if the user have clicked another questions
            if (position == -1) {
                // Moving focus to the entry field layout takes it away from the question's own
                // edit field before the list is refreshed and the keyboard hidden.
                entryFieldLayout.requestFocus();
                this.notifyDataSetChanged();
                // hide the keyboard
                InputMethodManager imm = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
            }
        }

        @Override
        public void notifyDataSetChanged()
        {
            adapter.notifyDataSetChanged();
        }

        @Override
        public void showErrorMessage(int pos, String message)
        {
            SurveyListFragmentList.this.showErrorMessage(pos, message);
        }

    };
    /**
     * an button click handler for questions that need buttons
     */
    private OnButtonClickListener onButtonClickListener = new OnButtonClickListener()
    {
        /**
         * a method to determine the button used in a question and send back the results
         */
        @Override
        public void onButtonClicked(SurveyQuestion surveyQuestion, QuestionPickList pickList)
        {
            // needs a dialog with fragments inside...
            if (surveyQuestion.getType() == QuestionTypes.OneAnswerWithList || surveyQuestion.getType() == QuestionTypes.MultipleAnswer || surveyQuestion
                    .getType() == QuestionTypes.MultipleAnswerWithQuantities
                    || surveyQuestion.getType() == QuestionTypes.OneAnswer || surveyQuestion.getType() == QuestionTypes.MultipleAnswerWithList
                    || surveyQuestion.getType() == QuestionTypes.ImageSelectionType) {
                // set the focused position
                adapter.setFocusedQuestion(surveyQuestion.getId(), 0);
                // Types 12, 3, 8, 2, 13 and 9 all pick their answers from a list dialog.
                listener.showCustomDialog(
                        ShowDialogListener.ID.SHOW_MULTIPLE_CHOICE_ANSWERS_CUSTOM_LIST,
                        new Object[]{surveyQuestion, pickList, surveyQuestion.getId()});
            } else if (surveyQuestion.getType() == QuestionTypes.ImageInputType) { // image type
                // set the focused position
                adapter.setFocusedQuestion(surveyQuestion.getId(), 0);
                listener.showCustomDialog(ShowDialogListener.ID.SHOW_IMAGE_CHOOSER,
                        new Object[]{surveyQuestion, pickList, surveyQuestion.getId()});
            } else if (surveyQuestion.getType() == QuestionTypes.Signature) {
                adapter.setFocusedQuestion(surveyQuestion.getId(), 0);
                Intent intent = new Intent();
                ComponentName componentName = new ComponentName("gr.mivilin.merchandize",
                        "gr.mivilin.merchandize.signature.NewSignatureActivity");
                intent.setComponent(componentName);
                intent.putExtra("cusid", ((SurveysApp) mApplicationContext).getCusid());
                intent.putExtra("application", "surveys");
                intent.putExtra("slmtaskid",
                        ((SurveysApp) getActivity().getApplication()).getSLMTaskID());
                intent.putExtra("QUESTION_ID", surveyQuestion.getId());
                // An existing signature is passed on so the signature screen can open it. The
                // answer at key -1 is used if present, otherwise the one at key 0.
                if (surveyQuestion.getAnswers().size() != 0) {
                    String signatureID =
                            surveyQuestion.getAnswers().get(-1) != null ? surveyQuestion.getAnswers()
                                    .get(-1).getStoreValue() : surveyQuestion.getAnswers().get(0)
                                    .getStoreValue();
                    intent.putExtra("SIGNATURE_ID", signatureID);
                }

                // The result arrives in onActivityResult under REQUEST_CODE_SIGNATURE, with the
                // question id echoed back in QUESTION_ID.
                startActivityForResult(intent, REQUEST_CODE_SIGNATURE);
            } else if (surveyQuestion.getType() == QuestionTypes.DateType || surveyQuestion.getType() == QuestionTypes.TimeType) {
                // Type 7 opens a date picker and type 6 a time picker. Their results come back
                // through the matching onDialogClick overloads.
                ShowDialogListener.ID dialogID =
                        surveyQuestion.getType() == QuestionTypes.DateType ?
                                ShowDialogListener.ID.SHOW_DATEPICKER_DIALOG :
                                ShowDialogListener.ID.SHOW_TIMEPICKER_DIALOG;
                // set the focused position
                adapter.setFocusedQuestion(surveyQuestion.getId(), 0);
                listener.showCustomDialog(dialogID,
                        new Object[]{surveyQuestion, pickList, surveyQuestion.getId()});
            }
        }

        @Override
        public void showErrorMessage(int pos, String message)
        {
            SurveyListFragmentList.this.showErrorMessage(pos, message);
        }

    };
    private OnAnswerChanged onAnswerChanged = new OnAnswerChanged()
    {
        @Override
        public void showErrorMessage(int pos, String message)
        {
            SurveyListFragmentList.this.showErrorMessage(pos, message);
        }

    };

    private QWithEntryField.ListenerForEntryFieldQuestionType listenerForEntryFieldQuestionType = new QWithEntryField.ListenerForEntryFieldQuestionType()
    {

        @Override
        public void onButtonClicked(SurveyQuestion surveyQuestion, int position)
        {
            // set the focus
            adapter.setFocusedQuestion(surveyQuestion.getId(), 0);
            adapter.notifyDataSetChanged();
            showEntryFieldForFocusedQuestion();

        }

        // Unlike the other listeners, errors from entry-field questions leave the answers
        // untouched.
        @Override
        public void showErrorMessage(int pos, String message)
        {

        }

    };

    /**
     * the listener for the barcode questions
     */
    private QBarcodeTextView.BarcodeAnswerListener barcodeAnswerListener = new QBarcodeTextView.BarcodeAnswerListener()
    {
        // The store page of the external scanner package, opened when that package is not
        // installed.
        Uri barcodeScannerUri = Uri.parse("market://details?id=" + EXTERNAL_APP_SCAN_PACKAGE);

        @Override
        public void requestScan(int questionId)
        {
            // The question id is kept in a field because the scan results in onActivityResult
            // carry no question id.
            scanQuestionId = questionId;

            //here we check which barcode scanning method we have:
            //0. Camera
            //1. External scan App
            switch (SurveysApp.getsInstance().getScanningMethod())
            {
                //camera
                case 0:
                    openBarcodeCaptureActivity();
                    break;
                //external scan app
                case 1:
                    openBarcodeScanApp();
                    break;
                // Any scanning method other than 1 falls back to the camera scanner.
                default:
                    openBarcodeCaptureActivity();
            }
        }

        @Override
        public void clear(int pos)
        {
            mQuestions.get(pos).clearAnswers();
        }

        @Override
        public void showErrorMessage(int pos, String message)
        {
            SurveyListFragmentList.this.showErrorMessage(pos, message);
        }

        private void openBarcodeCaptureActivity()
        {
            //Camera activity call
            Intent i = new Intent(getActivity(), BarcodeCaptureActivity.class);
            startActivityForResult(i, REQUEST_CODE_CAMERA_BARCODE_SCAN);
        }

        private void openBarcodeScanApp()
        {
            // if the device has a scanner we issue the intent
            Intent intent = new Intent(EXTERNAL_APP_SCAN_INTENT).setPackage(EXTERNAL_APP_SCAN_PACKAGE)
                    .putExtra(EXTERNAL_APP_SCAN_MODE, EXTERNAL_APP_SCAN_MODE_VALUE);

            // Activities are matched with MATCH_DEFAULT_ONLY, the way an implicit intent is
            // resolved when started, so an empty list means the scanner cannot be started.
            List<ResolveInfo> list =
                    getActivity().getPackageManager()
                            .queryIntentActivities(
                                    intent,
                                    PackageManager.MATCH_DEFAULT_ONLY);

            // so now we know if an external scanner app is installed and we can call it by
            // intent, else we manage to call playstore page with the scanner app
            boolean isScanAppInstalled = list.size() > 0;
            if (isScanAppInstalled) {
                startActivityForResult(intent, REQUEST_CODE_EXTERNAL_APP_BARCODE_SCAN);
            } else {
                Intent marketIntent = new Intent(Intent.ACTION_VIEW)
                        .setData(barcodeScannerUri);
                // The store page is started without a result, so the user has to request the scan
                // again after installing the scanner.
                startActivity(marketIntent);
            }
        }
    };
    /**
     * the sparsearray that has all the questions of the survey
     */
    private SparseArray<SurveyQuestion> mQuestions;
    /**
     * the hashmap with all the pick lists
     */
    private HashMap<String, PickList> pickListMap;
    /**
     * an arraylist with the questions for the moment
     */
    private ArrayList<SurveyQuestion> questionArrayList;
    /**
     * an int for the questions loader
     */
    private static final int QUESTIONS_LIST_LOADER = 1;
    /**
     * an int for the picklist loader
     */
    private static final int PICKLIST_LOADER = 2;
    /**
     * the loader that has all the questions
     */
    private SQLiteQuestionsLoader loader;
    /**
     * the loader that gives all the pick lists
     */
    private SQLitePickListLoader pickListLoader;

    private SQLiteDataDetailsLoader dataDetailsLoader;

    /**
     * the integer for the loader
     */
    private static final int RULES_LOADER = 3;
    /**
     * the rules loader
     */
    private SQLiteRulesAndConditionsLoader rulesAndConditionsLoader;
    /**
     * a flag to see if the rules loader has finished
     */
    private boolean rulesAndConditionsLoaderIsfinished;
    /**
     * an int for the datadetails loader
     */
    private static final int DATA_DETAILS_LOADER = 4;
    /**
     * a flag to see if the datadetails loader has finished
     */
    private boolean dataDetailsLoaderIsFinished;
    /**
     * the loader that gets all the pick lists of the questions
     */
    private final LoaderManager.LoaderCallbacks<HashMap<String, PickList>> loaderCallBacksForPickLists =
            new LoaderManager.LoaderCallbacks<HashMap<String, PickList>>()
            {

                @Override
                public Loader<HashMap<String, PickList>> onCreateLoader(int id, Bundle args)
                {
                    // create the loader that reads from the database
                    final SurveysDataBaseCommunicationProperties commProperties =
                            new SurveysDataBaseCommunicationProperties(getActivity());
                    LocalDbManager dbmg = new LocalDbManager(mApplicationContext,
                            ((SurveysApp) getActivity().getApplication()).getSlmid(), commProperties);
                    dbmg.openDBReadable();
                    DbHelper dbHelper = dbmg.getDbHelper();
                    HashSet<String> pickListCodes = new HashSet<String>();
                    // The set keeps each pick list code once, however many questions share it.
                    for (int i = 0; i < mQuestions.size(); i++) {
                        pickListCodes.add(mQuestions.valueAt(i).getPicklistCode());
                    }
                    pickListLoader = new SQLitePickListLoader(getActivity(), dbHelper, null, null,
                            pickListCodes);
                    return pickListLoader;
                }

                /**
                 * do the creation of all the pick lists of the questions read from the base
                 *
                 **/
                @Override
                public void onLoadFinished(Loader<HashMap<String, PickList>> loader,
                        HashMap<String, PickList> data)
                {
                    // The delivered map is emptied while its entries are copied, so pickListMap
                    // ends up the only holder of them.
                    if (loader.getId() == PICKLIST_LOADER) {
                        Iterator<Map.Entry<String, PickList>> iterator = data.entrySet().iterator();
                        for (; iterator.hasNext(); ) {
                            Map.Entry<String, PickList> entry = iterator.next();
                            pickListMap.put(entry.getKey(), entry.getValue());
                            iterator.remove();
                        }
                        // Question types depend on the pick list sizes, so they are adjusted only
                        // once the lists are loaded.
                        adjustQuestionTypes();
                        // With a data header, default answers are set first and the stored details
                        // are loaded afterwards. The details loader is started only here because
                        // turning details into answers looks up tags in pickListMap. Without a
                        // header there are no details to wait for: the defaults are set and the
                        // questions added at once.
                        if (dataHeader != null) {
                            setUpDefaultSQL();
                            // initialize the loader to read all the datadetails
                            getLoaderManager().initLoader(DATA_DETAILS_LOADER, null,
                                    loaderCallBacksForDataDetails);
                        } else {
                            setUpDefaultSQL();
                            dataDetailsLoaderIsFinished = true;
                            addQuestionsInAdapter();
                            calculateScore();
                            adapter.notifyDataSetChanged();
                        }
                    }

                }

                @Override
                public void onLoaderReset(Loader<HashMap<String, PickList>> loader)
                {

                }
            };

    /**
     * the loader that gets all the rules and conditions of the survey
     */
    private final LoaderManager.LoaderCallbacks<SparseArray<Rule>> loaderCallBacksForRulesAndConditions =
            new LoaderManager.LoaderCallbacks<SparseArray<Rule>>()
            {

                @Override
                public Loader<SparseArray<Rule>> onCreateLoader(int id, Bundle args)
                {
                    // create the loader that reads from the database
                    final SurveysDataBaseCommunicationProperties commProperties =
                            new SurveysDataBaseCommunicationProperties(getActivity());
                    LocalDbManager dbmg = new LocalDbManager(mApplicationContext,
                            ((SurveysApp) getActivity().getApplication()).getSlmid(), commProperties);
                    dbmg.openDBReadable();
                    DbHelper dbHelper = dbmg.getDbHelper();
                    rulesAndConditionsLoader =
                            new SQLiteRulesAndConditionsLoader(getActivity(), dbHelper, null, null,
                                    currentSurvey.getId());
                    return rulesAndConditionsLoader;
                }

                /**
                 * add the rules read from the base to their questions
                 *
                 **/
                @Override
                public void onLoadFinished(Loader<SparseArray<Rule>> loader,
                        SparseArray<Rule> data)
                {
                    if (loader.getId() == RULES_LOADER) {
                        for (int i = 0; i < data.size(); i++) {
                            // Each rule is attached to the question named by its getqId.
                            mQuestions.get(data.valueAt(i).getqId()).addRule(data.valueAt(i));
                        }
                        rulesAndConditionsLoaderIsfinished = true;
                        addQuestionsInAdapter();
                        calculateScore();
                    }
                }

                @Override
                public void onLoaderReset(Loader<SparseArray<Rule>> loader)
                {

                }
            };
    /**
     * the loader that gets all the dataDetails to show if there is one
     */
    private final LoaderManager.LoaderCallbacks<ArrayList<DataDetail>> loaderCallBacksForDataDetails =
            new LoaderManager.LoaderCallbacks<ArrayList<DataDetail>>()
            {

                @Override
                public Loader<ArrayList<DataDetail>> onCreateLoader(int id, Bundle args)
                {
                    // create the loader that reads from the database
                    final SurveysDataBaseCommunicationProperties commProperties =
                            new SurveysDataBaseCommunicationProperties(getActivity());
                    LocalDbManager dbmg = new LocalDbManager(getActivity(),
                            ((SurveysApp) getActivity().getApplication()).getSlmid(), commProperties);
                    dbmg.openDBReadable();
                    DbHelper dbHelper = dbmg.getDbHelper();
                    dataDetailsLoader =
                            new SQLiteDataDetailsLoader(getActivity(), dbHelper, null, null,
                                    dataHeader.getSurveyDataId());
                    return dataDetailsLoader;
                }

                /**
                 * add the stored answers read from the base to their questions
                 *
                 **/
                @Override
                public void onLoadFinished(Loader<ArrayList<DataDetail>> loader,
                        ArrayList<DataDetail> data)
                {
                    if (loader.getId() == DATA_DETAILS_LOADER) {
                        for (int i = 0; i < data.size(); i++) {
                            // the object that comes from the database
                            DataDetail detail = data.get(i);
                            SurveyTagObject answer = null;
                            // The first stored detail for a question drops its default answers.
                            // Clearing the flag keeps later details of the same question from
                            // wiping each other out.
                            SurveyQuestion currentQuestion = mQuestions.get(detail.getqId());
                            // check if there are question default answers for the question
                            if (currentQuestion.hasDefaultAnswers()) {
                                // clear the answers
                                currentQuestion.clearAnswers();
                                // set the false to the default answers flag
                                currentQuestion.setHasDefaultAnswers(false);
                            }
                            // A detail with a non-zero sPickListId, on a question whose pick list
                            // is loaded, is rebuilt from the tag with that key, taking display
                            // value, score and position from the tag. A detail that fails to
                            // convert, for example non-numeric text on a type 4 or 5 question, is
                            // printed and skipped, and the remaining details still load.
                            try {
                                // get the tag from the pick list
                                if (pickListMap.get(currentQuestion.getPicklistCode()) != null
                                        && detail.getsPickListId() != 0) {
                                    // get the pickListtag
                                    PickListTag pickListTag = pickListMap.get(currentQuestion.getPicklistCode()).getPickListTags().get(detail.getsPickListId());
                                    // get the object
                                    answer = new SurveyTagObject(
                                            detail.getqId(),
                                            detail.getsPickListId(),
                                            detail.getStoreValue(),
                                            pickListTag.getDisplayValue(),
                                            pickListTag.getAnswerScore(),
                                            pickListTag.getPosition());
                                } else if (detail.HasImageExtraInfo()) {
                                    // Image answers keep their comments as display value, together
                                    // with the file path and uri.
                                    if (QuestionTypes.ImageInputType == detail.getqType()) {
                                        answer = new SurveyTagObject(
                                                detail.getqId(),
                                                detail.getStoreValue(),
                                                detail.getStoreValue(),
                                                0);

                                        answer.setPickListID(0);
                                        answer.setIsManual(detail.getIsManual());
                                        answer.setDisplayValue(detail.getImageComments());
                                        answer.setImagePath(detail.getImageFilePath());
                                        answer.setImageUri(detail.getImageFileUri());
                                    } else if (QuestionTypes.Signature == detail.getqType()) {
                                        // Signature question.
                                        answer = new SurveyTagObject();
                                        answer.setStoreValue(detail.getStoreValue());
                                        answer.setPickListID(0);
                                        answer.setIsManual(1);
                                        answer.setDisplayValue("");
                                        answer.setImagePath("");
                                        answer.setImageUri(Uri.EMPTY);
                                        answer.setImageThumbnail(detail.getSignatureBase64());
                                    } else {
                                        answer = new SurveyTagObject(
                                                detail.getqId(),
                                                detail.getStoreValue(),
                                                detail.getStoreValue(),
                                                0);
                                        answer.setPickListID(0);
                                        // For numeric questions the stored text is also the score,
                                        // so "7.5" scores 7.5.
                                        if (currentQuestion.getType() == QuestionTypes.IntegerType || currentQuestion.getType() == QuestionTypes.FloatType) {
                                            answer.setScore(Float.parseFloat(detail.getStoreValue()));
                                        } else {
                                            answer.setScore(0);
                                        }
                                        // A date answer is shown in the host app's date-time
                                        // setting, as a picked one is.
                                        if (currentQuestion.getType() == QuestionTypes.DateType) {
                                            answer.setDisplayValue(new SimpleDateFormat(
                                                    new SurveysDataBaseCommunicationProperties(mApplicationContext).getDateFormat())
                                                    .format(new SimpleDateFormat(DAYFORMAT_NOW_FULL).parse(detail.getStoreValue())));
                                        }
                                    }
                                }
                                currentQuestion.addAnswer(answer);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        // set the flag to true
                        dataDetailsLoaderIsFinished = true;
                        // call the method to add the questions in the adapter
                        addQuestionsInAdapter();
                        // The score is recalculated once, after all stored answers are in place.
                        calculateScore();
                    }
                }

                @Override
                public void onLoaderReset(Loader<ArrayList<DataDetail>> loader)
                {

                }
            };
    private final LoaderManager.LoaderCallbacks<List<SurveyQuestion>> loaderCallBackForQuestions =
            new LoaderManager.LoaderCallbacks<List<SurveyQuestion>>()
            {

                @Override
                public Loader<List<SurveyQuestion>> onCreateLoader(int loaderId, Bundle args)
                {
                    final SurveysDataBaseCommunicationProperties commProperties =
                            new SurveysDataBaseCommunicationProperties(
                                    getActivity());
                    LocalDbManager dbmg =
                            new LocalDbManager(getActivity(), ((SurveysApp) getActivity()
                                    .getApplication()).getSlmid(), commProperties);
                    dbmg.openDBReadable();
                    DbHelper dbHelper = dbmg.getDbHelper();
                    loader =
                            new SQLiteQuestionsLoader(getActivity(), dbHelper,
                                    currentSurvey.getId(), null, currentSurvey.getQuestionFilter());
                    return loader;
                }

                @Override
                public void onLoadFinished(Loader<List<SurveyQuestion>> loader,
                        List<SurveyQuestion> data)
                {

                    // Pick lists and rules are loaded only after this, since both are keyed to
                    // questions in mQuestions. The two loaders run independently of each other.
                    if (loader.getId() == QUESTIONS_LIST_LOADER) {
                        // Questions are keyed by id in mQuestions and kept in questionArrayList,
                        // which is then sorted by position. That order drives display, grouping
                        // and rule jumps.
                        for (int i = 0; i < data.size(); i++) {
                            // add the questions in both sparsearray and arraylist
                            mQuestions.put(data.get(i).getId(), data.get(i));
                            questionArrayList.add(data.get(i));
                        }
                        // sort the arraylists based on position
                        Collections.sort(questionArrayList, qPositionComparator);
                        // Each type 20 question opens a new group. Every question gets the number
                        // of the group it falls in, counted along the sorted order. For q1, G, q2,
                        // q3, G, q4 the groups are 0, 1, 1, 1, 2, 2. The rule logic compares these
                        // numbers to choose which header to show.
                        int currentGroup = 0;
                        for (int i = 0; i < questionArrayList.size(); i++) {
                            // The link is stored on the question depended on, so that changing its
                            // answer can clear and refilter its dependents in handleDependencyfor.
                            if (questionArrayList.get(i).getDependOnQuestionID() != 0) {
                                mQuestions.get(questionArrayList.get(i).getDependOnQuestionID())
                                        .addDependentQID(questionArrayList.get(i).getId());
                            }
                            // find the group the current question belongs
                            if (questionArrayList.get(i).getType() == QuestionTypes.Group) {
                                currentGroup++;
                            }
                            questionArrayList.get(i).setGroup(currentGroup);
                        }
                        // create the loader that give the pick lists
                        getLoaderManager().initLoader(PICKLIST_LOADER, null,
                                loaderCallBacksForPickLists);
                        // create the loader that give the rules and conditions
                        getLoaderManager().initLoader(RULES_LOADER, null,
                                loaderCallBacksForRulesAndConditions);
                    }

                }

                @Override
                public void onLoaderReset(Loader<List<SurveyQuestion>> loader)
                {
                }
            };

    /**
     * a method that initialized the fragment giving the bundle with the current selected survey and
     * without data detail , in case we want to insert data or with the current selected survey and
     * a data detail in case we want to update the data.
     *
     * @param survey
     * @param header
     * @return the instance of the current fragment
     */
    public static SurveyListFragmentList newInstance(Survey survey, DataHeader header)
    {
        SurveyListFragmentList fragment = new SurveyListFragmentList();
        Bundle bundle = fragment.getArguments();
        // A new fragment has no arguments yet, so a fresh bundle is made. The header may be null.
        if (bundle == null) {
            bundle = new Bundle();
        }
        // put the datadetail in the bundle
        bundle.putParcelable(DATAHEADER, header);
        // put the selected survey in the bundle
        bundle.putParcelable(SURVEY, survey);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // retain this fragment
        setRetainInstance(true);
        // get the current datetime format
        SimpleDateFormat dateFormat = new SimpleDateFormat(DAYFORMAT_NOW_FULL, Locale.US);
        // The format above uses the US locale, so the digits of the start date are ASCII whatever
        // the device language.
        Calendar c = Calendar.getInstance();
        // get the current time for saving it
        startDate = dateFormat.format(c.getTime());
        // When the singleton still holds this survey's data, the fragment continues from that
        // state and no loader is restarted. Otherwise everything starts empty and the questions
        // loader begins the load chain.
        if (SurveyDataSingleton.getSurveyDataSingletonInstance()
                .dataAreRetained(this.getArguments().getParcelable(SURVEY))) {
            // the current selected survey
            currentSurvey = SurveyDataSingleton.getSurveyDataSingletonInstance().getCurrentSurvey();
            // the data (or not) header
            dataHeader = SurveyDataSingleton.getSurveyDataSingletonInstance().getDataHeader();
            // the sparsearray that holds all the questions
            mQuestions = SurveyDataSingleton.getSurveyDataSingletonInstance().getmQuestions();
            // the hashmap with all the pick list
            pickListMap = SurveyDataSingleton.getSurveyDataSingletonInstance().getPickListMap();
            // the arraylist of the questions
            questionArrayList =
                    SurveyDataSingleton.getSurveyDataSingletonInstance().getQuestionsArrayList();
            // the visible questions
            visibleItems = SurveyDataSingleton.getSurveyDataSingletonInstance().getVisibleItems();
            // all the questions and groups shown
            items = SurveyDataSingleton.getSurveyDataSingletonInstance().getItems();
            // the object that has the current focused info for question, etc
            focusedAnswer = SurveyDataSingleton.getSurveyDataSingletonInstance().getFocusedAnswer();
            // the list that contains all the images that must be deleted
            imagesToBeDeleted = SurveyDataSingleton.getSurveyDataSingletonInstance()
                    .getImagesToBeDeleted();
            // show menu
            this.setHasOptionsMenu(true);
        } else {
            // initialize the object that holds the current selected survey
            currentSurvey = this.getArguments().getParcelable(SURVEY);
            //	initialize the object containing the data (or not)
            dataHeader = this.getArguments().getParcelable(DATAHEADER);
            // check if the database returned javascript
            if (currentSurvey.getScripts() == null) {
                // A survey without a script gets the default scoring script or the no-score
                // script, depending on the application setting.
                if (((SurveysApp) getActivity().getApplication()).isScoreByDefault()) {
                    currentSurvey.setScripts(defaultJavascript);
                } else {
                    currentSurvey.setScripts(noScore);
                }
            }
            // initialize the sparsearray that contains all questions
            mQuestions = new SparseArray<SurveyQuestion>();
            // the map with all the pick lists
            pickListMap = new HashMap<String, PickList>();
            // the arraylist of the questions
            questionArrayList = new ArrayList<SurveyQuestion>();
            // the visible questions
            visibleItems = new ArrayList<SurveyQuestion>();
            // all the questions and groups shown
            items = new ArrayList<SurveyQuestion>();
            // the object that has the current focused info for question, etc
            focusedAnswer = new FocusedAnswer();
            // the list that contains all the images that must be deleted
            imagesToBeDeleted = new HashSet<String>();
            // save the object on memory for resuming
            SurveyDataSingleton.getSurveyDataSingletonInstance()
                    .saveData(currentSurvey, dataHeader, mQuestions, pickListMap,
                            questionArrayList,
                            visibleItems, items, focusedAnswer, imagesToBeDeleted);
            // show menu
            this.setHasOptionsMenu(true);
            // initialize the loader
            getLoaderManager().initLoader(QUESTIONS_LIST_LOADER, null, loaderCallBackForQuestions);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.survey_list_fragment_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // initialize the layout for the entry field
        entryFieldLayout = (RelativeLayout) view.findViewById(R.id.entry_field_layout_id);
        // The entry field was open before the view was recreated, so it is shown again for the
        // focused question.
        if (isEntryFieldLayoutVisible) {
            showEntryFieldForFocusedQuestion();
        } else {
            // hide the keyboard by default
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        // initialize the adapter
        adapter = new QuestionsGridAdapter(getActivity());
        // initialize the cancel button for hiding the entry field layout
        ImageButton cancelButton = (ImageButton) view.findViewById(R.id.entry_field_cancel_imgbtn_id);
        // add an onclick listener so the button hide the entryfield
        cancelButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                adapter.setFocusedQuestion(-1, 0);
            }
        });
        // initialize the listview
        listview = (ListView) view.findViewById(R.id.listview);
        // add the listener
        listview.setOnScrollListener(adapter);
        // set if the listview items must be focusable
        listview.setItemsCanFocus(true);
        // set the adapter to the listview
        listview.setAdapter(adapter);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // mApplicationContext is assigned below. Code that uses it, such as the entry field
        // keyboard, the date dialog, the save task and the pick list and rules loaders, must run
        // after this point.
        getActivity().setTitle(currentSurvey.getTitle());
        // save the application context for later use
        mApplicationContext = this.getActivity().getApplicationContext();
        // notify the adapter that the dataset changed
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onDestroy()
    {
        mApplicationContext = null;
        entryFieldLayout = null;
        score = null;
        adapter = null;
        super.onDestroy();
    }

    @Override
    public void onDetach()
    {
        // The script is dropped on detach and rebuilt by calculateScore on the next calculation,
        // with the current activity.
        script = null;
        super.onDetach();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // inflate the menu
        inflater.inflate(R.menu.main_menu, menu);
        // get the save button and the score
        saveButton = menu.findItem(R.id.save);
        // If a score calculation is still running when the menu is recreated, the progress
        // indicator is shown again below.
        score = menu.findItem(R.id.scoreMenuItemId);
        // set the state for the refreshing wheel
        setRefreshActionButtonState(loading);
        // check if we have done any scoring
        if (currentScore != null) {
            // A menu recreated after scoring shows the last score at once. Without a score, a
            // first calculation is started below.
            TextView scoreText = (TextView) score.getActionView()
                    .findViewById(R.id.ScoreTextViewId);

            if (currentScore.equals(NOSCORE)) {
                scoreText.setVisibility(View.GONE);
            } else {
                scoreText.setText(currentScore + "/" + currentSurvey.getMaxScore());
            }
        } else {
            // if there is no scoring , just calculate it once
            calculateScore();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void onAfterSave()
    {
        // A new scripting object runs the after-save step with the survey data id.
        final SurveyScripting script =
                new SurveyScripting(getActivity(), currentSurvey.getScripts(),
                        currentSurvey.getId());
        // check if the current adapter have questions
        if (items.size() != 0) {
            // set the questions that the scripting part has
            script.setQuestions(items);
        }
        // execute the script
        script.executeScript(SurveyScripting.ScriptingEnum.AFTER_SAVE,
                new Object[]{dataHeader.getSurveyDataId()}, this);
    }

    /**
     * Posted to the view so the activity is finished on the main thread. Result code 5 is returned
     * to the caller.
     */
    public void finish()
    {
        // finish the activity
        getView().post(new Runnable()
        {

            @Override
            public void run()
            {
                // return that we have result from this activity
                getActivity().setResult(5);
                getActivity().finish();
            }
        });
    }

    /**
     * handles the save menu item: checks the answers and runs the before-save script
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.save) {
            prepareForSaving();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * a method to handle the rules and conditions of a question
     *
     * @param currentQuestion the current quesiton
     */
    private void handleRulesAndCalculateScore(SurveyQuestion currentQuestion)
    {
        // Rules run before the score, so the score script sees the rows the rules leave in the
        // list.
        handleRulesLogic(currentQuestion);
        handleDependencyfor(currentQuestion);
        // Types 1, 4 and 5 are answered in the entry field while the user types. getView inflates
        // new rows, so the full refresh is skipped for them, and updateView sets the row's button
        // text directly instead.
        if (currentQuestion.getType() != QuestionTypes.InputText && currentQuestion.getType() != QuestionTypes.IntegerType && currentQuestion
                .getType() != QuestionTypes.FloatType) {
            adapter.notifyDataSetChanged();
        }
        calculateScore();
    }

    private void handleDependencyfor(SurveyQuestion currentQuestion)
    {
        // handle the dependancy if exist
        if (currentQuestion.getDependentQIds().size() != 0) {
            // Every change of this question clears the answers of its dependents and refilters
            // their options against the new answer.
            for (int i = 0; i < currentQuestion.getDependentQIds().size(); i++) {
                int questionId = currentQuestion.getDependentQIds().get(i);
                SurveyQuestion dependentQuestion = mQuestions.get(questionId);
                // clear the answer that the user have given, because the dependant question is
                // changed
                dependentQuestion.clearAnswers();
                // get from the question pick list a new filtered pick list and sort it !!
                dependentQuestion.setPickListAndSort(
                        getFilteredPickList(dependentQuestion,
                                pickListMap.get(dependentQuestion.getPicklistCode())));
            }
        }
    }

    /**
     * method to get the filtered picklist based on another question answer
     *
     * @return the filtered question picklist
     */
    private QuestionPickList getFilteredPickList(SurveyQuestion currentQuestion, PickList pickList)
    {
        // A question whose pick list code has no loaded list gets null.
        if (pickList == null) {
            return null;
        }
        QuestionPickList filteredPickList = null;

        // A dependent question gets a null pick list while its parent question is unanswered.
        if (currentQuestion.getDependOnQuestionID() != 0) {
            {
                // get the id of the question we must check for answer
                int previousId = currentQuestion.getDependOnQuestionID();
                SurveyQuestion previousQuestion = mQuestions.get(previousId);
                // check if the previous question has an answer
                if (previousQuestion.getAnswers() != null && previousQuestion.getAnswers()
                        .size() != 0) {
                    filteredPickList = new QuestionPickList(pickList.getCode());
                    // go through the pick list tags
                    for (int l = 0; l < pickList.getPickListTags().size(); l++) {
                        // get the current pick list tag object
                        PickListTag tag = pickList.getPickListTags().valueAt(l);
                        // get the filter if exist or -1 if not
                        int previousAnswerPosition = tag.getFilter();
                        // check if the answer exist
                        SurveyTagObject currentAnswer =
                                previousQuestion.getAnswers().get(previousAnswerPosition);
                        // A tag is kept only if the parent has an answer at the key given by the
                        // tag's filter. With the parent answered at position 3, only tags whose
                        // filter is 3 remain. A tag without a filter (-1) stays only if the parent
                        // has an answer at key -1.
                        if (currentAnswer != null) {
                            filteredPickList.addPickListTag(tag);
                        }
                    }
                    filteredPickList.sortPickList();
                }
            }
        } else {
            // Questions without a dependency get every tag, sorted.
            filteredPickList = new QuestionPickList(pickList.getCode());
            // go through the pick list tags
            for (int l = 0; l < pickList.getPickListTags().size(); l++) {
                // get the current pick list tag object
                filteredPickList.addPickListTag(pickList.getPickListTags().valueAt(l));
            }
            filteredPickList.sortPickList();

        }
        return filteredPickList;
    }

    /**
     * a method to handle the rules and conditions of a question
     *
     * @param currentQuestion the current quesiton
     */
    private void handleRulesLogic(SurveyQuestion currentQuestion)
    {
        // check if current question have rules
        if (currentQuestion.hasRules()) {
            // get the position of the question in the adapter list
            int currentPositionOfTheQuestion = items.indexOf(currentQuestion);
            // we always remove the questions after this one in reverse order if we have rules,
            // because they are added again based on the rules
            if (currentPositionOfTheQuestion < items.size() - 1) {
                // Rows after this question are removed from the end back to just after it, so each
                // removal leaves the lower indexes unchanged. The rules below then add the
                // following questions again. With no answer nothing is added back, so later
                // questions appear only once this one is answered.
                for (int i = items.size() - 1; i != currentPositionOfTheQuestion; i--) {
                    adapter.removeItemAtPosition(i);
                }
            }
            // check if the question has answers
            if (currentQuestion.getAnswers() != null && currentQuestion.getAnswers().size() != 0) {
                // check what the next question will be
                int nextQuestionId = getNextQuestionId(currentQuestion);
                // get the position of the next question in the arraylist of the objects
                int nextPositionOfTheQuestion =
                        questionArrayList.indexOf(mQuestions.get(nextQuestionId));
                // get the position of the current question in the arraylist of all questions
                int currentPositionOfTheQuestionInArrayList =
                        questionArrayList.indexOf(currentQuestion);
                // first we check the groups
                for (int l = currentPositionOfTheQuestionInArrayList + 1;
                        l < nextPositionOfTheQuestion; l++) {
                    // get the question from the arraylist
                    SurveyQuestion questionGroup = questionArrayList.get(l);
                    // check if the question is a group
                    if (questionArrayList.get(l).getType() == QuestionTypes.Group) {
                        // check if the group has the same id as the next question
                        if (mQuestions.get(nextQuestionId).getGroup() == questionArrayList.get(l)
                                .getGroup()) {
                            // add only to the adapter
                            adapter.addQuestionToAdapter(questionGroup);
                            // break
                            break;
                        }
                    }
                }

                // check if the questions are equal, if so there is nothing to do
                if (currentPositionOfTheQuestionInArrayList == nextPositionOfTheQuestion) {
                    // No rule moved past this question, because getNextQuestionId returned its own
                    // id, so nothing more follows it.
                    return;
                }
                // Any group header between the two questions that belongs to the target's group
                // was added above, so the target shows under its own header. Questions from the
                // target on are added until one with rules is met. That one is added and handled
                // recursively, so the list is rebuilt one rule-bearing question at a time.
                for (int i = nextPositionOfTheQuestion; i < questionArrayList.size(); i++) {
                    // get the question from the arraylist
                    SurveyQuestion question = questionArrayList.get(i);
                    // add it to the adapter
                    adapter.addQuestionToAdapter(question);
                    // check if it has rules
                    if (question.hasRules()) {
                        // pass the question to the method
                        handleRulesLogic(question);
                        break;
                    } else {
                        // continue..
                        continue;
                    }
                }
            } else {
                // just return
                return;
            }
        } else {
            // just return the method
            return;
        }
    }

    /**
     * a method to add the 'other' choice in an question
     *
     * @param currentQuestion the current selected question
     * @param position the position of the option selected
     */
    private void handleOther(SurveyQuestion currentQuestion, int position)
    {
        // initialize the edittext that the user will pick text
        final EditText editText =
                (EditText) entryFieldLayout.findViewById(R.id.entry_field_cancel_edittext_id);
        // make the layout visible, show the keyboard
        showEntryField(editText);
        // set the listener for the editText and wait for when the user press enter in the keyboard
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                        ) {
                    currentQuestion
                            .getAnswers().get(position)
                            .setStoreValue(
                                    editText.getText().toString());
                    hideEntryField(editText);
                    // refresh the adapter because of the score change
                    adapter.notifyDataSetChanged();
                    return true;
                }
                return false;
            }

        });
    }

    /**
     * a method to hide the entry field and the keyboard
     *
     * @param editText
     */
    private void hideEntryField(EditText editText)
    {

        this.isEntryFieldLayoutVisible = false;
        // The watcher is removed before the text is cleared. Otherwise clearing would reach
        // updateView with empty text and wipe the focused question's answers.
        if (textWatcher != null) {
            editText.removeTextChangedListener(textWatcher);
        }
        // clear the previous text
        TextKeyListener.clear(editText.getText());
        editText.requestFocus();
        InputMethodManager imm = (android.view.inputmethod.InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        entryFieldLayout.setVisibility(View.GONE);
    }

    /**
     * a method to Show the entryfield and the keyboard
     *
     * @param editText
     */
    private void showEntryField(EditText editText)
    {
        this.isEntryFieldLayoutVisible = true;
        entryFieldLayout.setVisibility(View.VISIBLE);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) mApplicationContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText,
                InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * a method to handle the answer of a question answered with text
     *
     * @param text            the stored text
     * @param qId             the question id
     * @param currentQuestion teh current question
     */
    private void handleQuestionAnswerWithText(String text, int qId, SurveyQuestion currentQuestion)
    {
        // check if the text is empty or not
        if (text != null && !text.trim().equalsIgnoreCase("")) {
            // Blank or whitespace-only text skips this and removes every answer of the question.
            SurveyTagObject answer = new SurveyTagObject();
            answer.setQuestionID(qId);
            answer.setStoreValue(text);
            // if the question result must be scorable
            if (currentQuestion.getType() == QuestionTypes.IntegerType || currentQuestion.getType() == QuestionTypes.FloatType) {
                // For types 4 and 5 the text is the score, so any text other than a lone "." must
                // parse as a float. A lone "." is stored without setting a score.
                if (!text.equals(".")) {
                    answer.setScore(Float.parseFloat(text));
                }
            } else {
                // if it is not, set the score 0
                answer.setScore(0);
            }
            // set that the question is manual
            answer.setPickListID(0);
            // store it
            currentQuestion.addAnswer(answer);
        } else {
            // if the text is empty
            currentQuestion.getAnswers().clear();
        }
    }

    private void showErrorMessage(int pos, String message)
    {
        // pos is a question id here. The question's answers are cleared and the message itself is
        // not used.
        mQuestions.get(pos).clearAnswers();
    }

    /**
     * a method to update the current view
     *
     * @param text            the stored text
     * @param currentQuestion the current question
     */
    private void updateView(SurveyQuestion currentQuestion, String text)
    {
        // assum that the question is not scorable
        boolean scoreAlbe = false;
        // check if the current question type can be scorable or not
        if (currentQuestion.getType() == QuestionTypes.IntegerType || currentQuestion.getType() == QuestionTypes.FloatType) {
            // numeric questions are scorable
            scoreAlbe = true;
        }
        // check if the text is not empty
        if (text.length() != 0) {
            // check if the question is scorable or not
            float scoreReturned = scoreAlbe ? Float.parseFloat(text) : 0;
            // For types 4 and 5 the text must parse as a float, because it becomes the score.
            currentQuestion.addAnswer(new SurveyTagObject(currentQuestion.getId(), text,
                    text, scoreReturned));
        } else {
            currentQuestion.clearAnswers();
        }
        // find the position of the question in the list
        int questionPosition = getQuestionPositionInListView(currentQuestion);
        // determine the top item visible
        int topOfTheListView = listview.getFirstVisiblePosition();
        // get the question view
        View view = listview.getChildAt(questionPosition - topOfTheListView);
        // The row is found among the list's child views by subtracting the first visible position:
        // a question at position 12 with position 10 on top is child 2. A row that is off screen,
        // or a question missing from the visible list (-1), gives no child view, and then only the
        // answer is updated.
        if (view != null) {
            // get the button of the view
            Button entryFieldButton = (Button) view.findViewById(R.id.q_entry_field_btn);
            // set the result in the button
            entryFieldButton.setText(text);
            // check if the question has answers
            if (currentQuestion.getAnswers().size() != 0) {
                entryFieldButton.setTextColor(getResources().getColor(R.color.PocketBizBlackColorDark));
            } else {
                // set the default text color
                entryFieldButton.setTextColor(getResources().getColor(android.R.color.darker_gray));
                entryFieldButton.setText(R.string.click_here);
            }
        }
        handleRulesAndCalculateScore(currentQuestion);

    }

    private int getQuestionPositionInListView(SurveyQuestion q)
    {
        for (int i = 0; i < adapter.getItems().size(); i++) {
            if (adapter.getItems().get(i).equals(q)) {
                return i;
            }
        }
        // -1 means the question is not in the visible list.
        return -1;
    }

    /**
     * a method to show and handle the entry field for entering data in a question
     */
    private void showEntryFieldForFocusedQuestion()
    {
        // initialize the currentQuestion
        int questionId = focusedAnswer.getQuestionId();
        final SurveyQuestion currentQuestion =
                mQuestions.get(questionId);
        // Type 4 gets digits only and type 5 digits with a decimal point. Other types get plain
        // text without suggestions.
        EditText editText =
                (EditText) entryFieldLayout.findViewById(R.id.entry_field_cancel_edittext_id);
        // get the question type
        if (currentQuestion.getType() == QuestionTypes.IntegerType) {
            // numeric input type
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if (currentQuestion.getType() == QuestionTypes.FloatType) {
            // decimal input type
            editText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL
                    | InputType.TYPE_CLASS_NUMBER);
        } else {
            // default input type
            editText.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        }
        // check if the current question has any answers
        if (currentQuestion.getAnswers().size() != 0) {
            String oldText =
                    currentQuestion
                            .getAnswers().valueAt(0).getStoreValue();
            editText.setText(oldText);
            // Selecting the old text lets the first keystroke replace it.
            editText.selectAll();
        } else {
            // if we don't have results, make the string empty
            editText.setText("");
        }
        // Only one watcher may stay attached. Each old watcher would otherwise call updateView
        // again on every change.
        if (textWatcher != null) {
            editText.removeTextChangedListener(textWatcher);
        }
        // initialize the text watcher that is triggered for every input
        textWatcher = new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // The question is read from focusedAnswer at each change, not fixed when the
                // watcher is created.
                SurveyQuestion q = mQuestions.get(focusedAnswer.getQuestionId());
                // check if the current question can be calculated on the score
                boolean scoreAlbe = false;
                // check if the current question type can be scorable or not
                if (q.getType() == QuestionTypes.IntegerType || q.getType() == QuestionTypes.FloatType) {
                    // numeric questions are scorable
                    scoreAlbe = true;
                }
                String newText = s.toString();
                if (scoreAlbe) {
                    // A lone "." on a numeric question becomes "0.", with the cursor after both
                    // characters. setText re-enters this watcher with "0.", and s is replaced
                    // so this call also passes "0." on, which keeps Float.parseFloat from failing
                    // on ".".
                    if (newText.equals(".")) {
                        editText.setText("0.");
                        editText.setSelection(2);
                        s = new SpannableStringBuilder("0.");
                    }
                }
                // update the userinterface
                updateView(q, s.toString());

            }
        };
        editText.addTextChangedListener(textWatcher);
        // set the listener for the editText and wait for when the user press enter in the keyboard
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
                    // Clearing the focus hides the entry field and the keyboard through
                    // setFocusedQuestion.
                    adapter.setFocusedQuestion(-1, 0);
                    adapter.notifyDataSetChanged();
                    return true;
                }
                return false;
            }

        });
        showEntryField(editText);
    }

    /**
     * a method fired when we select the dialog so we can put the necessary information to the
     * global array of our results
     */
    public void onDialogClick(ArrayList<Integer> selectedItems, int qId)
    {

        // initialize the current question
        SurveyQuestion currentQuestion = mQuestions.get(qId);
        // initialize the current survey question pick list
        QuestionPickList qPickList = currentQuestion.getPickList();
        // clear the old answers
        currentQuestion.clearAnswers();
        for (int z = 0; z < selectedItems.size(); z++) {
            // find the tag given the position
            PickListTag tag = qPickList.getSortedPickListTags().get(selectedItems.get(z));
            // Selected items are indexes into the sorted tags, not pick list keys. The old answers
            // are replaced as a whole.
            currentQuestion.addAnswer(new SurveyTagObject(qId, tag));

        }
        handleRulesAndCalculateScore(currentQuestion);
    }

    public void onDialogClick(SparseArray<SurveyTagObject> selectedItems, int questionId)
    {
        // initialize the current question
        SurveyQuestion question = mQuestions.get(questionId);
        // clear the old answers
        question.clearAnswers();
        for (int i = 0; i < selectedItems.size(); i++) {
            question.addAnswer(selectedItems.valueAt(i));
        }
        handleRulesAndCalculateScore(question);

    }

    public void onDialogClick(SparseArray<SurveyTagObject> selectedItems, int questionId,
            QuestionPickList questionPickList)
    {
        // initialize the current question
        SurveyQuestion question = mQuestions.get(questionId);
        ArrayList<PickListTag> questionTags = question.getPickList().getSortedPickListTags();
        if (questionPickList != null) {
            // Download state and file name are copied by index, so both sorted lists must hold the
            // same tags in the same order, and the dialog's list must be at least as long.
            for (int i = 0; i < question.getPickList().getSortedPickListTags().size(); i++) {
                PickListTag questionTag = questionTags.get(i);
                PickListTag tag = questionPickList.getSortedPickListTags().get(i);
                questionTag.setDownloaded(tag.getDownloaded());
                questionTag.setFileName(tag.getFileName());

            }
        }
        // clear the old answers
        question.clearAnswers();
        for (int i = 0; i < selectedItems.size(); i++) {
            question.addAnswer(selectedItems.valueAt(i));
        }
        handleRulesAndCalculateScore(question);
    }

    /**
     * a method for storing the datepicker responce in question
     */
    public void onDialogClick(int year, int monthOfYear, int dayOfMonth, int questionId)
    {
        // initialize the current question
        SurveyQuestion currentQuestion = mQuestions.get(questionId);
        String storeDate;
        String showDate;
        Calendar calendar = Calendar.getInstance();
        // monthOfYear is zero-based as in Calendar, so 0 is January. The time of day stays the
        // current one and ends up in the stored value.
        calendar.set(year, monthOfYear, dayOfMonth);
        // save the current answer
        // we store the time that we have selected the date from the database
        SimpleDateFormat dateFormat = new SimpleDateFormat(DAYFORMAT_NOW_FULL);
        // The stored format uses the device default locale, while the shown format comes from the
        // user's date-time setting in the host app, which MainActivity also parses it with.
        storeDate = dateFormat.format(calendar.getTime());
        // and showDate depends on the user settings
        showDate = new SimpleDateFormat(
                new SurveysDataBaseCommunicationProperties(mApplicationContext).getDateFormat())
                .format(calendar.getTime());
        currentQuestion.addAnswer(new SurveyTagObject(questionId, 0, storeDate, showDate, 0, -1));
        handleRulesAndCalculateScore(currentQuestion);

    }

    /**
     * a method for storing the timepicker responce in question
     */
    public void onDialogClick(int hourOfDay, int minute, int questionId)
    {
        // initialize the current question
        SurveyQuestion currentQuestion = mQuestions.get(questionId);
        String storeDate;
        String showDate;
        Calendar calendar = Calendar.getInstance();
        // Only hour and minute are set. The value is stored and shown as HH:mm, so 9 and 5 give
        // "09:05".
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        // save the current answer
        SimpleDateFormat dateFormat = new SimpleDateFormat(TIME_FORMAT_NO_SECONDS);
        storeDate = dateFormat.format(calendar.getTime());
        showDate = dateFormat.format(calendar.getTime());

        currentQuestion.addAnswer(new SurveyTagObject(questionId, 0, storeDate, showDate, 0, -1));
        handleRulesAndCalculateScore(currentQuestion);
    }

    public void onDialogClick(String value, int qID, int position)
    {
        // initialize the current question
        SurveyQuestion question = mQuestions.get(qID);
        // get the picklist of the question
        QuestionPickList qPickList = question.getPickList();
        // remove everything that is in this position that may be exist in the structure
        question.getAnswers().remove(position);
        // The previous answer at this position is always removed. A null or empty value leaves the
        // option unanswered.
        if (value != null && !value.equals("")) {
            // store the value in the qquestion
            PickListTag tag = qPickList.getPickListTags().get(position);
            question.addAnswer(
                    new SurveyTagObject(qID, position, value, tag.getDisplayValue(), tag.getAnswerScore(),
                            tag.getPosition()));
        }
        handleRulesAndCalculateScore(question);
    }

    public void onImageSelected(String displayValue, MediaFileObject fileObject)
    {
        // A null fileObject gives an empty path, which also queues the old image for deletion
        // below.
        String imageFilePath = fileObject != null ? fileObject.getMediaFileData() : "";
        SurveyQuestion question = mQuestions.get(focusedAnswer.getQuestionId());
        if (question.getAnswers() != null && question.getAnswers().size() > 0) {
            SurveyTagObject obj = question.getAnswers().valueAt(0);
            // Ensure the user tries to delete a different image.
            if (imageFilePath == null || !imageFilePath.equalsIgnoreCase(obj.getImagePath())) {
                // The previous file is queued for deletion only when a different path replaces it.
                // Picking the same file again keeps it.
                imagesToBeDeleted.add(obj.getStoreValue());
            }
        }

        question.clearAnswers();
        SurveyTagObject answer = new SurveyTagObject();
        if (fileObject != null) {
            answer.setImageThumbnail(fileObject.getImageThumbnail());
        }
        if (imageFilePath != null) {
            File imageFile = new File(imageFilePath);
            if (imageFile.exists()) {
                // The store value is the bare file name, set only when the file exists.
                answer.setStoreValue(imageFile.getName());
            }
            answer.setImagePath(imageFilePath);
        }
        answer.setQuestionID(question.getId());
        if (fileObject != null) {
            answer.setIsVideo(fileObject.ismIsVideo());
            answer.setIsManual(fileObject.getIsManual());
            answer.setImageUri(fileObject.getmMediaFileUri());
        }
        answer.setDisplayValue(displayValue);
        question.addAnswer(answer);
        handleRulesAndCalculateScore(question);
    }

    /**
     * Add the default answers for every question.
     */
    private void setUpDefaultSQL()
    {
        for (int i = 0; i < this.questionArrayList.size(); i++) {
            // initialize the current question
            SurveyQuestion currentQuestion = this.questionArrayList.get(i);
            // Runs after the pick lists have loaded, since list defaults are looked up as tags.
            // Questions without default items keep no answer.
            if (currentQuestion.getDefautlValueItems().size() > 0) {
                int questionType = currentQuestion.getType();
                // set that this question has default answers
                currentQuestion.setHasDefaultAnswers(true);
                // depending the question type, do something
                if (questionType == QuestionTypes.InputText || questionType == QuestionTypes.IntegerType || questionType == QuestionTypes.FloatType || questionType ==
                        QuestionTypes.DateType) {
                    // Types 1, 4, 5 and 7 take one value from the first default item. For 4 and 5
                    // that value is also the score, so it must parse as a float.
                    SurveyTagObject answerDetail = new SurveyTagObject();
                    // add that we have an question answer
                    answerDetail.setQuestionID(currentQuestion.getId());
                    // add the value that we have in the first position of the value item
                    answerDetail.setStoreValue(currentQuestion.getDefautlValueItems().get(0)
                            .getFirstValue());
                    answerDetail.setDisplayValue(currentQuestion.getDefautlValueItems().get(0)
                            .getFirstValue());
                    // depending the question type, set the score
                    if (questionType == QuestionTypes.IntegerType || questionType == QuestionTypes.FloatType) {
                        answerDetail.setScore(Float.parseFloat(currentQuestion
                                .getDefautlValueItems().get(0).getFirstValue()));
                    } else {
                        answerDetail.setScore(0);
                    }
                    // set that the picklist id is 0
                    answerDetail.setPickListID(0);
                    currentQuestion.addAnswer(answerDetail);
                } else if (questionType == QuestionTypes.OneAnswer || questionType == QuestionTypes.MultipleAnswer || questionType == QuestionTypes.OneAnswerWithList) {
                    // For list types, each default item's first value is a pick list tag key.
                    for (int j = 0; j < currentQuestion.getDefautlValueItems().size(); j++) {
                        PickList pickList = pickListMap.get(currentQuestion.getPicklistCode());
                        // get the position
                        int position =
                                Integer.parseInt(currentQuestion.getDefautlValueItems().get(j)
                                        .getFirstValue());
                        // get the tag
                        PickListTag tag = pickList.getPickListTags().get(position);
                        // store the information of the tag in the survey object
                        currentQuestion.addAnswer(new SurveyTagObject(currentQuestion.getId(), tag));
                    }
                } else if (questionType == QuestionTypes.MultipleAnswerWithQuantities) {
                    // For type 8, the first value is the tag key and the second is the text stored
                    // for it.
                    for (int j = 0; j < currentQuestion.getDefautlValueItems().size(); j++) {
                        //initialize the picklist
                        PickList pickList = pickListMap.get(currentQuestion.getPicklistCode());
                        // get the position
                        int position =
                                Integer.parseInt(currentQuestion.getDefautlValueItems().get(j)
                                        .getFirstValue());
                        // fill the data
                        PickListTag tag = pickList.getPickListTags().get(position);
                        // add the object to the list
                        currentQuestion.addAnswer(
                                new SurveyTagObject(currentQuestion.getId(), position,
                                        currentQuestion.getDefautlValueItems().get(j)
                                                .getSecondValue(), tag.getDisplayValue(),
                                        tag.getAnswerScore(), tag.getPosition()));
                    }
                }
            }
        }
    }

    /**
     * adjust the type of the question based on the size of the picklist and also depending the type
     * of the question
     */
    private void adjustQuestionTypes()
    {
        for (int i = 0; i < questionArrayList.size(); i++) {
            SurveyQuestion question = questionArrayList.get(i);
            if (pickListMap.get(question.getPicklistCode()) != null) {
                // call the method
                adjustQuestionTypes(question,
                        pickListMap.get(question.getPicklistCode()).getPickListTags().size());
            }
        }
    }

    /**
     * adjust the question type depending the picklist size
     *
     * @param question the question we have read from data base
     * @param size     the number of unique picklist tags the question has
     */
    private void adjustQuestionTypes(SurveyQuestion question, int size)
    {
        // adjust the defaultquestions types
        if (question.getType() == QuestionTypes.OneAnswer || question.getType() == QuestionTypes.OneAnswerWithList) { // radio type question
            // check if the size of the pick list is more than the threshold
            if (size > question.getThreshold()) {
                // A radio question with more tags than its threshold becomes type 12, a button
                // that opens a list dialog; otherwise it becomes type 2, an inline radio group.
                // With threshold 5, eight tags give 12 and five give 2.
                question.setType(QuestionTypes.OneAnswerWithList);
            } else {
                question.setType(QuestionTypes.OneAnswer);
            }
        } else if (question.getType() == QuestionTypes.MultipleAnswer) { // checkbox type question
            // check if the size of the pick list is more than the threshold
            if (size > question.getThreshold()) {
                question.setType(QuestionTypes.MultipleAnswerWithList);
            } else {
                question.setType(QuestionTypes.MultipleAnswerWithList);
            }
        }
    }

    /**
     * adjusts the questions after take all the rules and the datadetail if exist
     */
    private void addQuestionsInAdapter()
    {
        // check if both loaders have finished
        if (dataDetailsLoaderIsFinished && rulesAndConditionsLoaderIsfinished) {
            // Both loaders must have finished, because the walk below needs the rules and, for
            // stored data, the restored answers the rules are tested against. Questions without
            // rules are added in order. A question with rules is added, and if answered the walk
            // jumps to the question its rules name. If the rules point back at the same question,
            // the walk stops there.
            for (int i = 0; i < questionArrayList.size(); i++) {
                SurveyQuestion question = questionArrayList.get(i);
                // Filtering uses the answers already restored, so dependent questions get the
                // options that match their parent's stored answer.
                question.setPickListAndSort(
                        getFilteredPickList(question, pickListMap.get(question.getPicklistCode())));
            }
            // initialize the iterator for the arraylist
            int i = 0;
            // go through all the questions
            while (i < questionArrayList.size()) {
                // get the question
                SurveyQuestion question = questionArrayList.get(i);
                // check if the question has rules
                if (question.hasRules()) {
                    // add it to the adapter
                    adapter.addQuestionToAdapter(question);
                    // check if we have a datadetail and the current question have answer if so we
                    // have to add questions based on rules and answer
                    if (question.getAnswers() != null && question.getAnswers().size() != 0) {
                        // check what the next question will be
                        int nextId = getNextQuestionId(question);
                        // get the next question
                        i = questionArrayList.indexOf(mQuestions.get(nextId));
                        // check the previous position of the question
                        int previousPosition = questionArrayList.indexOf(question);
                        // check first for possible group questions
                        for (int j = previousPosition + 1; j < i; j++) {
                            // check if the question is a group
                            if (questionArrayList.get(j).getType() == QuestionTypes.Group) {
                                // check if the question id has the same group with the next
                                // question
                                if (mQuestions.get(nextId).getGroup() == questionArrayList.get(j)
                                        .getGroup()) {
                                    // Only the header of the target's group is added, so groups
                                    // that were jumped over stay hidden.
                                    adapter.addQuestionToAdapter(questionArrayList.get(j));
                                    break;
                                }
                            }
                        }
                        // after we checked the group , check if the previous position is equal with
                        // the next
                        if (previousPosition == i) {
                            // if it is we don't have to do anything
                            break;
                        } else {
                            // if they are not equal we have to continue the adding rather than
                            // rules and answers
                            continue;
                        }
                    } else {
                        // we don't have answer from the data detail so we just have to show the
                        // question and refresh the adapter
                        adapter.notifyDataSetChanged();
                        // An unanswered question with rules ends the walk. The questions after it
                        // are added by handleRulesLogic once it gets an answer.
                        return;
                    }
                } else { // we don't have rules so just add them to the adapter
                    // Questions without rules are always shown, one after another.
                    adapter.addQuestionToAdapter(questionArrayList.get(i));
                    // increase the iterator
                    i++;
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * get the next Question id based on the first rule that applies
     *
     * @param currentQuestion the question that we take the next question id
     */
    private int getNextQuestionId(SurveyQuestion currentQuestion)
    {
        // Rules are tried in SparseArray key order. The first true rule decides the jump. A false
        // rule also decides it when its qIdIfFalse is non-zero; otherwise the next rule is tried.
        for (int q = 0; q < currentQuestion.getRules().size(); q++) {
            // get the rule that may stand true
            Rule rule = currentQuestion.getRules().valueAt(q);
            // check the rule for truth
            boolean isTrue = currentQuestion.isRuleTrue(rule);
            if (isTrue) {
                // we will continue to add the questions from the question stored in this rulestructure
                return rule.getqIdIfTrue();
            } else {
                // check if the rule is false we have to add the question if exist
                if (rule.getqIdIfFalse() != 0) {
                    return rule.getqIdIfFalse();
                } else {
                    // continue
                    continue;
                }
            }
        }
        // No rule decided the jump. Returning the question's own id tells callers that nothing
        // follows it.
        return currentQuestion.getId();
    }

    /**
     * Stores the score and clears the progress state. The NOSCORE value hides the score text; any
     * other value is shown over the survey's maximum, for example "7/10".
     */
    public synchronized void updateScore(String scoreResult)
    {
        // log for debug
        Log.d("score", "score = " + scoreResult);
        // store the current score
        currentScore = scoreResult;
        // toggle this to false to hide the loading
        loading = false;
        // reset the button to the initial state
        setRefreshActionButtonState(false);
        // get the score text
        TextView textView = (TextView) score.getActionView()
                .findViewById(R.id.ScoreTextViewId);
        // check if there is no scoring to hide the score textview
        if (currentScore.equals(NOSCORE)) {
            textView.setVisibility(View.GONE);
        } else {
            // set the text
            textView.setText(scoreResult + "/" + currentSurvey.getMaxScore());
        }
    }

    /**
     * method to calculate the score based on javascript string ran by the scripting class
     */
    private void calculateScore()
    {
        final Integer[] values = new Integer[20];
        // check if there are questions on adapter
        if (items.size() != 0) {
            // check if the loading is false
            if (!loading) {
                // toggle loading to true
                loading = true;
                // set the refresh status
                setRefreshActionButtonState(true);
            }
            // initialize the object
            if (script == null) {
                // The scripting object is built once and kept until onDetach. Nothing is scored
                // while the list is empty, and loading stays true until updateScore clears it, so
                // repeated calculations switch the indicator on only once.
                script =
                        new SurveyScripting(getActivity(), currentSurvey.getScripts(),
                                currentSurvey.getId());
            }
            // set the questions that the scripting part has
            script.setQuestions(items);
            // set the listener so with the script can use it
            script.setShowDialogListener(listener);
            script.executeScript(SurveyScripting.ScriptingEnum.CALCULATE_SCORE, values, this);
        }
    }

    public void setRefreshActionButtonState(boolean refreshing)
    {
        // check if the button is enable
        if (saveButton != null) {
            // Before the menu exists saveButton is null. The state then lives only in loading and
            // is reapplied by onCreateOptionsMenu.
            if (refreshing) {
                // set the indicator
                saveButton.setActionView(R.layout.progress_bar_indicator);
            } else {
                // clear the actionview
                saveButton.setActionView(null);
            }
        }
    }

    private void prepareForSaving()
    {
        // Unanswered required questions block saving with a warning that gives their count.
        // Otherwise the before-save script runs.
        int notAnsweredQuestions = checkAnswers();
        // check if there are not answered questions
        if (notAnsweredQuestions > 0) {
            showWarning(
                    getResources().getString(R.string.not_answered_questions, notAnsweredQuestions));
        } else {
            SaveScriptingPoint();
        }
    }

    public void SaveScriptingPoint()
    {
        final SurveyScripting script =
                new SurveyScripting(getActivity(), currentSurvey.getScripts(),
                        currentSurvey.getId());
        // check if the adapter have questions
        if (items.size() != 0) {
            // set the questions that the scripting part has
            script.setQuestions(items);
        }
        // The save task starts from save(), whose name matches BEFORE_SAVED_METHOD.
        script.executeScript(SurveyScripting.ScriptingEnum.BEFORE_SAVE, new Object[]{""}, this);
    }

    /**
     * called by the script after the before-save step; starts the save task
     */
    public void save()
    {
        // Each call starts a new save task.
        new SaveTask().execute();
    }

    /**
     * counts the visible questions that must be answered but have no answer
     *
     * @return the number of not answered questions
     */
    private int checkAnswers()
    {
        // A question counts when it is visible, required (it has rules or getCanIgnore() is 0) and
        // has no answer. Hidden questions never block saving.
        int notAnsweredQuestions = 0;
        for (int i = 0; i < mQuestions.size(); i++) {
            SurveyQuestion question = mQuestions.valueAt(i);
            // a question must be answered if it has rules or it can't be ignored
            if (visibleItems.contains(question)
                    && (question.hasRules() || question.getCanIgnore() == 0)
                    && question.getAnswers().size() == 0) {
                notAnsweredQuestions++;
            }
        }
        return notAnsweredQuestions;
    }

    /**
     * the adapter that holds the question views of the listview
     */
    private class QuestionsGridAdapter extends BaseAdapter implements AbsListView.OnScrollListener
    {

        /**
         * default constractor
         *
         * @param c the context
         */
        public QuestionsGridAdapter(Context c)
        {
            mContext = c;
        }

        private Context mContext;

        @Override
        public int getCount()
        {
            return visibleItems.size();
        }

        @Override
        public Object getItem(int position)
        {
            return visibleItems.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Positions out of range get id 0.
            if (position >= 0 && position < visibleItems.size()) {
                return position;
            } else {
                return 0;
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // the view to be shown
            final SurveyQuestion question = visibleItems.get(position);
            if (question.getPickList() != null) {
                // The adjustment reruns with the filtered list size, so a dependent question can
                // switch between types 2 and 12 as its options change.
                adjustQuestionTypes(question, question.getPickList().getSortedPickListTags().size());
            }
            int type = getViewTypeByQuestion(question);
            // initialize the currentView
            QuestionView qView = inflate(type, parent);
            // A new row view is inflated on every call, so every refresh rebuilds the visible rows
            // and their listeners.
            if (type == 0) {
                qView.setListener(onFinishedAnswer);
            } else if (type == 1) {
                qView.setListener(checkedRadioButtonlistener);
            } else if (type == 2) {
                qView.setListener(onButtonClickListener);
            } else if (type == 3) {
                qView.setListener(onAnswerChanged);
            } else if (type == 4) {
                qView.setListener(onCheckBoxListener);
            } else if (type == 5) {
                qView.setListener(listenerForEntryFieldQuestionType);
            } else if (type == 6) {
                qView.setListener(onButtonClickListener);
            } else if (type == 8) {
                qView.setListener(barcodeAnswerListener);
            }

            boolean isFocused = isCurrentQuestionFocused(question.getId());
            qView.updateQuestion(getDisplayPositionfor(question.getId(), position), question,
                    question.getPickList(), isFocused);
            return qView;
        }

        private boolean isCurrentQuestionFocused(int questionId)
        {
            return (questionId == focusedAnswer.getQuestionId());
        }

        /**
         * Calculate the displayed order number of a question.
         *
         * @param questionId
         * @param position
         * @return
         */
        private int getDisplayPositionfor(int questionId, int position)
        {
            int displayPosition = 0;
            // Counts the non-group rows before this one, giving a zero-based number that skips
            // headers. For G, q, q, G, q the last row gets 2.
            for (int i = 0; i < position; i++) {
                if (questionId == visibleItems.get(i).getId()) {
                    break;
                }

                if (visibleItems.get(i).getType() != QuestionTypes.Group) // group type
                {
                    displayPosition++;
                }
            }

            return displayPosition;
        }

        private QuestionView inflate(int type, ViewGroup parent)
        {
            LayoutInflater inflater =
                    (LayoutInflater) mContext
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (type == 1) {
                return (QOneAnswerRadioGroup) inflater.inflate(R.layout.q_one_answer, parent, false);
            } else if (type == 2) {
                return (QSingleButtonAnswer) inflater.inflate(R.layout.q_with_single_button, parent,
                        false);
            } else if (type == 3) {
                return (QGroupView) inflater.inflate(R.layout.q_group, parent, false);
            } else if (type == 4) {
                return (QMultipleAnswersCheckBoxes) inflater
                        .inflate(R.layout.q_multiple_answers_with_checkboxes, parent, false);
            } else if (type == 5) {
                return (QWithEntryField) inflater.inflate(R.layout.q_entry_field, parent, false);
            } else if (type == 6) {
                return (QSingleImageButtonAnswer) inflater
                        .inflate(R.layout.q_with_single_image_button, parent, false);
            } else if (type == 7) {
                return (QWithEntryField) inflater.inflate(R.layout.q_entry_field, parent, false);
            } else if (type == 8) {
                return (QBarcodeTextView) inflater.inflate(R.layout.q_barcode, parent, false);
            } else {
                return (QNotSupported) inflater.inflate(R.layout.q_not_supported, parent, false);
            }
        }

        private QuestionView getViewByType(int type, View convertView)
        {
            if (type == 1) {
                return (QOneAnswerRadioGroup) convertView;
            } else if (type == 2) {
                return (QSingleButtonAnswer) convertView;
            } else if (type == 3) {
                return (QGroupView) convertView;
            } else if (type == 4) {
                return (QMultipleAnswersCheckBoxes) convertView;
            } else if (type == 5) {
                return (QWithEntryField) convertView;
            } else if (type == 6) {
                return (QSingleImageButtonAnswer) convertView;
            } else if (type == 7) {
                return (QWithEntryField) convertView;
            } else {
                return (QNotSupported) convertView;
            }
        }

        // for single view
        public int getViewTypeByQuestion(SurveyQuestion q)
        {

            int type = q.getType();
            if (type == QuestionTypes.SimpleText) {
                return 7;
            } else if (type == QuestionTypes.InputText || type == QuestionTypes.IntegerType || type == QuestionTypes.FloatType) {
                return 5;
            } else if (type == QuestionTypes.OneAnswer) {
                return 1;
            } else if (type == QuestionTypes.MultipleAnswerWithList || type == QuestionTypes.OneAnswerWithList || type == QuestionTypes.DateType || type == QuestionTypes.MultipleAnswerWithQuantities || type == QuestionTypes.TimeType) {
                return 2;
            } else if (type == QuestionTypes.Group) {
                return 3;
            } else if (type == QuestionTypes.MultipleAnswer) {
                return 4;
            } else if (type == QuestionTypes.ImageSelectionType || type == QuestionTypes.ImageInputType || type == QuestionTypes.Signature) {
                return 6;
            } else if (type == QuestionTypes.Barcode) {
                return 8;
            }
            return 0;
        }

        @Override
        public int getViewTypeCount()
        {
            // getViewTypeByQuestion and getItemViewType must map types identically, and every
            // value they return must be below this count.
            return 9;
        }

        @Override
        public int getItemViewType(int position)
        {
            int type = visibleItems.get(position).getType();
            if (type == QuestionTypes.SimpleText) {
                return 7;
            } else if (type == QuestionTypes.InputText || type == QuestionTypes.IntegerType || type == QuestionTypes.FloatType) {
                return 5;
            } else if (type == QuestionTypes.OneAnswer) {
                return 1;
            } else if ((type == QuestionTypes.MultipleAnswerWithList) || (type == QuestionTypes.OneAnswerWithList) || (type == QuestionTypes.DateType) || (type == QuestionTypes.MultipleAnswerWithQuantities) || (type == QuestionTypes.TimeType)) {
                return 2;
            } else if (type == QuestionTypes.Group) {
                return 3;
            } else if (type == QuestionTypes.MultipleAnswer) {
                return 4;
            } else if (type == QuestionTypes.ImageSelectionType || type == QuestionTypes.ImageInputType || type == QuestionTypes.Signature) {
                return 6;
            } else if (type == QuestionTypes.Barcode) {
                return 8;
            }
            return super.getItemViewType(position);
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount)
        {
            if (visibleItemCount != 0) {
                SurveyQuestion question = mQuestions.get(focusedAnswer.getQuestionId());
                if (question != null) {
                    // check if the currentView can be focused and remove it from focus
                    if (visibleItems.indexOf(mQuestions.get(focusedAnswer.getQuestionId())) <
                            (firstVisibleItem - 1)
                            || visibleItems
                            .indexOf(mQuestions.get(focusedAnswer.getQuestionId())) >=
                            (firstVisibleItem + visibleItemCount)) {
                        // Focus leaves the focused row once it lies more than one row above the
                        // first visible row or below the last one. With first 10 and 5 visible,
                        // rows 9 to 14 keep it.
                        entryFieldLayout.requestFocus();
                    }
                }

            }
        }

        public void addQuestionsToAdapter(ArrayList<SurveyQuestion> questions)
        {
            for (int i = 0; i < questions.size(); i++) {
                // validate the question
                if (questions.get(i).isVisible()) {
                    visibleItems.add(questions.get(i));
                }
                items.add(questions.get(i));
            }
        }

        public void addQuestionToAdapter(SurveyQuestion question)
        {
            // validate the question
            if (question.isVisible()) {
                visibleItems.add(question);
            }
            items.add(question);
        }

        public void clearAdapter()
        {
            visibleItems.clear();
            items.clear();
        }

        public ArrayList<SurveyQuestion> getItems()
        {
            return visibleItems;
        }

        @Override
        public boolean isEnabled(int position)
        {

            // Rows are never selectable as list items. The question views handle their own
            // touches.
            return false;
        }

        public void removeItemAtPosition(int itemPosition)
        {
            // The row is removed from the full list by position, and the same object is then
            // removed from the visible list (invisible questions are only in the full list).
            visibleItems.remove(items.remove(itemPosition));
        }

        public void setFocusedQuestion(int questionFocusedPosition, int pickListFocusedPosition)
        {
            /*
			 * Before focusing the new question that the user clicked, remove the focus from others.
			 * 
			 * Also, hide the entry field.
			 */
            if (questionFocusedPosition != -1) {
                // A new focus hides the entry field unless the question is answered there (types
                // 1, 4, 5), which showEntryFieldForFocusedQuestion then fills. -1 always hides it.
                if (questionFocusedPosition != focusedAnswer.getQuestionId() ||
                        pickListFocusedPosition != focusedAnswer
                                .getPickListId()) {
                    SurveyQuestion qquestion = mQuestions.get(questionFocusedPosition);
                    // hide the entry field only if the question is not an entry field type
                    if (qquestion.getType() != QuestionTypes.InputText && qquestion.getType() != QuestionTypes.IntegerType && qquestion
                            .getType() != QuestionTypes.FloatType) {
                        EditText editText = (EditText) entryFieldLayout.findViewById(
                                R.id.entry_field_cancel_edittext_id);
                        hideEntryField(editText);
                    }
                }
            } else {
                EditText editText = (EditText) entryFieldLayout.findViewById(
                        R.id.entry_field_cancel_edittext_id);
                hideEntryField(editText);
            }
            // Finally, apply the new focused question and answer.
            focusedAnswer.setQuestionId(questionFocusedPosition);
            focusedAnswer.setPickListId(pickListFocusedPosition);
        }
    }

    /**
     * deletes the removed images and saves or updates the survey data in the background
     */
    private class SaveTask extends AsyncTask<Void, Void, Void>
    {

        @Override
        protected Void doInBackground(Void... params)
        {
            final LocalDbManager dbMgr =
                    new LocalDbManager(mApplicationContext, ((SurveysApp) mApplicationContext
                            .getApplicationContext()).getSlmid(),
                            new SurveysDataBaseCommunicationProperties(
                                    mApplicationContext));

            dbMgr.openDBWritable();
            // All deletions run in one transaction, reusing one compiled statement whose bindings
            // are cleared each round.
            dbMgr.beginTransaction();
            SQLiteStatement statement =
                    dbMgr.compileStatement("DELETE FROM tblDocImages WHERE DocImageFilename = (?)");
            for (String oldMedia : imagesToBeDeleted) {
                statement.bindString(1, oldMedia);
                statement.executeUpdateDelete();
                statement.clearBindings();
            }

            dbMgr.getSQLiteDatabase().setTransactionSuccessful();
            dbMgr.getSQLiteDatabase().endTransaction();
            // A new survey opened without a header gets one here, to take the id it is saved
            // under, which the after-save step reads.
            if (dataHeader == null) {
                dataHeader = new DataHeader();
            }
            // Files on storage are deleted only when an existing survey is edited. The database
            // rows above are removed in both cases.
            if (dataHeader.isEditedSurvey()) {
                // Delete image files from storage.
                if (imagesToBeDeleted.size() != 0) {
                    for (String imageFilename : imagesToBeDeleted) {
                        File outdatedFile = new File(Utils.getUploadDirectoryPath(), imageFilename);
                        if (outdatedFile.exists()) {
                            outdatedFile.delete();
                        }
                    }
                }
                // Update the survey answers.
                DatabaseFunctions
                        .updateSurvey(mApplicationContext, dataHeader, currentSurvey, startDate,
                                currentScore,
                                items);
            } else {
                DatabaseFunctions
                        .saveSurvey(mApplicationContext, dataHeader, currentSurvey, startDate,
                                currentScore, items);
            }
            return null;
        }

        @Override
        protected void onPreExecute()
        {
            if (listener != null) {
                listener.showProgress("Saving...");
            }
        }

        @Override
        protected void onPostExecute(Void result)
        {
            if (listener != null) {
                listener.hideProgress();
            }
            // destroy the loaders used in the fragment
            getLoaderManager().destroyLoader(QUESTIONS_LIST_LOADER);
            // The loaders are destroyed so they do not deliver again to this fragment, and then
            // the after-save script runs.
            getLoaderManager().destroyLoader(PICKLIST_LOADER);
            getLoaderManager().destroyLoader(RULES_LOADER);
            getLoaderManager().destroyLoader(DATA_DETAILS_LOADER);
            onAfterSave();
        }
    }

    /**
     * a comparator to compare the location of the questions in the arraylist
     */
    Comparator<SurveyQuestion> qPositionComparator = new Comparator<SurveyQuestion>()
    {

        @Override
        public int compare(SurveyQuestion lhs, SurveyQuestion rhs)
        {
            // Subtraction orders by ascending position and assumes the difference fits in an int.
            return lhs.getPosition() - rhs.getPosition();
        }

    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The question id comes back from the signature screen, and is -1 if missing.
        if (requestCode == REQUEST_CODE_SIGNATURE) {
            if (resultCode == Activity.RESULT_OK) {
                String filepath = data.getStringExtra("SIGNATURE_FILEPATH");
                String fileId = data.getStringExtra("SIGNATURE_ID");
                int questionID = data.getIntExtra("QUESTION_ID", -1);
                data.getStringExtra("SIGNATURE_FULL_NAME");
                String fileUri = data.getStringExtra("SIGNATURE_URI");
                Uri mSignatureFileUri = Uri.parse(fileUri);
                SurveyTagObject object = new SurveyTagObject();
                object.setQuestionID(questionID);
                object.setQuestionType(QuestionTypes.Signature);
                object.setPickListID(0);
                object.setImagePath(filepath);
                object.setImageUri(mSignatureFileUri);
                object.setDisplayValue("");
                object.setStoreValue(fileId);
                object.setIsManual(1);
                mQuestions.get(questionID).addAnswer(object);
                handleRulesAndCalculateScore(mQuestions.get(questionID));
            }
        } else if (requestCode == REQUEST_CODE_CAMERA_BARCODE_SCAN) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle resultBundle = data.getExtras();
                Barcode resultBarcode = (Barcode) resultBundle.get("Barcode");
                // The answer goes to the question that requested the scan. Only the list is
                // refreshed here.
                if (resultBarcode != null && scanQuestionId != -1) {
                    SurveyTagObject object = new SurveyTagObject();
                    object.setQuestionID(scanQuestionId);
                    object.setQuestionType(QuestionTypes.Barcode);
                    object.setPickListID(0);
                    object.setDisplayValue(resultBarcode.displayValue);
                    object.setStoreValue(resultBarcode.displayValue);
                    object.setIsManual(1);
                    mQuestions.get(scanQuestionId).addAnswer(object);
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (requestCode == REQUEST_CODE_EXTERNAL_APP_BARCODE_SCAN) {
            if (resultCode == Activity.RESULT_OK) {
                //get the result
                String result = data.getStringExtra("SCAN_RESULT");
                //check if it's null so we keep the same logic as in the camera case
                if (result != null && scanQuestionId != -1) {
                    SurveyTagObject object = new SurveyTagObject();
                    object.setQuestionID(scanQuestionId);
                    object.setQuestionType(QuestionTypes.Barcode);
                    object.setPickListID(0);
                    object.setDisplayValue(result);
                    object.setStoreValue(result);
                    object.setIsManual(1);
                    mQuestions.get(scanQuestionId).addAnswer(object);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    public interface OnShowQuestionImageChooser
    {

        void showQuestionImageChooser(String displayValue, MediaFileObject masterObject,
                String qLabel);

    }

}
