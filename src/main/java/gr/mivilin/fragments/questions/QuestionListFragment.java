/*
 * Shows a question's pick list as a checkable list and edits a working set of answers, keyed by
 * each tag's pick-list position, before returning them to the calling activity. onCreate either
 * restores the pick list, question, answers, quantity flag and focused row from
 * QuestionDataSingleton or builds them from the fragment arguments and saves them there, and
 * onDestroy clears that store. Each row view hands taps to one of three listeners chosen by row
 * type. Those listeners change the shared surveyTagObjects map, set currentPosition, and open or
 * close the entry field, whose TextWatcher writes typed text into the focused answer. The search
 * view restarts a loader whose result narrows the adapter's rows, and Done or an auto-closing
 * single choice packs the map into a result Intent and finishes the activity.
 */
package gr.mivilin.fragments.questions;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import gr.mivilin.actionbarlibrary.core.AbstractFragment;
import gr.mivilin.application.SurveysApp;
import gr.mivilin.classes.PickListTag;
import gr.mivilin.classes.QuestionPickList;
import gr.mivilin.classes.QuestionTypes;
import gr.mivilin.classes.SurveyQuestion;
import gr.mivilin.classes.SurveyTagObject;
import gr.mivilin.customviews.QuestionFragmentListItemView;
import gr.mivilin.customviews.QuestionFragmentListItemViewWithOther;
import gr.mivilin.customviews.QuestionFragmentListItemViewWithQuantity;
import gr.mivilin.customviews.QuestionFragmentListViewItemAbstract;
import gr.mivilin.database.SurveysDataBaseCommunicationProperties;
import gr.mivilin.databasecommunication.DbHelper;
import gr.mivilin.databasecommunication.LocalDbManager;
import gr.mivilin.loaders.SQLiteFilteredPickListLoader;
import gr.mivilin.singleton.QuestionDataSingleton;
import gr.mivilin.surveys.R;

import java.util.ArrayList;

/**
 * Also acts as the SearchView query listener, so each change to the search text restarts the
 * pick-list loader.
 */
public class QuestionListFragment extends AbstractFragment implements SearchView.OnQueryTextListener {

    private ListView listView;
    private LinearLayout entry_field_layout;

    private QuestionPickList pickList;
    private SurveyQuestion question;

    //common information for other, quantity questions
    private SparseArray<SurveyTagObject> surveyTagObjects;
    /**
     * True only for MultipleAnswerWithQuantities questions; showEntryFieldForFocusedPosition then
     * switches the field to decimal number input.
     */
    private boolean hasQuantity;
    /**
     * Index into pickList.getSortedPickListTags(), not into the adapter's possibly filtered rows;
     * -1 means no row is focused. updateView reads it on every keystroke.
     */
    private int currentPosition;
    /**
     * Kept on the retained instance so that onViewCreated can reopen the entry field after the
     * view is rebuilt.
     */
    private boolean isEntryFieldVisible;
    /**
     * Holds the text the field was last opened with, not later typing, so a rebuilt view reopens
     * with that starting text.
     */
    private String retainedText;

    //search field
    private String filter;

    /**
     * Built in onViewCreated, so handlers that call notifyDataSetChanged rely on the view having
     * been created.
     */
    private PickListAdapter adapter;
    /**
     * Application context set in onAttach and nulled in onDetach; getView inflation and
     * onCreateLoader read it, so they must run while attached.
     */
    private Context mApplicationContext;

    /**
     * The bundle must carry "pickList" and "question", which onCreate reads when the singleton
     * holds nothing.
     */
    public static QuestionListFragment newInstance(Bundle bundle) {
        QuestionListFragment fragment = new QuestionListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With a retained instance, fields such as filter, isEntryFieldVisible and retainedText
        // survive a configuration change. The singleton branch covers a new instance created while
        // the store still holds data.
        setRetainInstance(true);

        // Restores the in-progress answers and focus saved by an earlier instance instead of
        // starting again from the arguments.
        if (QuestionDataSingleton.getQuestionDataSingletonInstance().areDataRetained()) {
            pickList = QuestionDataSingleton.getQuestionDataSingletonInstance().getPickList();
            question = QuestionDataSingleton.getQuestionDataSingletonInstance().getQuestion();
            surveyTagObjects = QuestionDataSingleton.getQuestionDataSingletonInstance().getSurveyTagObjects();
            hasQuantity = QuestionDataSingleton.getQuestionDataSingletonInstance().hasQuantity();
            currentPosition = QuestionDataSingleton.getQuestionDataSingletonInstance().getCurrentPosition();
        } else {
            pickList = (QuestionPickList) getArguments().get("pickList");
            question = (SurveyQuestion) getArguments().get("question");
            surveyTagObjects = new SparseArray<>();
            // Re-keys each existing answer by its pick-list position, which is the key every
            // handler and the adapter use to look answers up.
            for (int i = 0; i < question.getAnswers().size(); i++) {
                SurveyTagObject tagObject = question.getAnswers().valueAt(i);
                SurveyTagObject tmp = SurveyTagObject.clone(tagObject);
                surveyTagObjects.put(tagObject.getPickListPosition(), tmp);
            }
            // type 8: quantity question
            if (question.getType() == QuestionTypes.MultipleAnswerWithQuantities) {
                hasQuantity = true;
            }
            // No row is focused at the start, so no entry field opens in onViewCreated.
            currentPosition = -1;

            // Stores the freshly built state; the SparseArray is handed over, and later handler
            // edits go to that same object.
            QuestionDataSingleton.getQuestionDataSingletonInstance().saveData(pickList, question, hasQuantity, currentPosition, surveyTagObjects);
        }

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.question_list_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getActivity().getActionBar().setTitle(question.getTitle());

        entry_field_layout = (LinearLayout) view.findViewById(R.id.entry_field_layout_id);

        // Reopens the entry field only when it was open and a row was focused. This runs before
        // listView is set, which works because showing the field does not touch the list.
        if (isEntryFieldVisible && currentPosition != -1) {
            showEntryFieldForFocusedPosition(retainedText);
        }

        listView = (ListView) view.findViewById(android.R.id.list);
        // The adapter starts with every sorted tag, and a search result later replaces its rows.
        adapter = new PickListAdapter(pickList.getSortedPickListTags());
        listView.setAdapter(adapter);
        // Lets child views inside a row, such as the checkbox, take focus and clicks.
        listView.setItemsCanFocus(true);

        // Re-runs a search that was active before the view was rebuilt. It uses loader id 1, the
        // same id onQueryTextChange uses.
        if (!TextUtils.isEmpty(filter)) {
            //restart search if there is one.
            Bundle args = new Bundle();
            args.putString("filter", filter);
            getLoaderManager().restartLoader(1, args, loaderCallBacksForPickList);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // The context is captured before super.onAttach.
        mApplicationContext = activity.getApplicationContext();
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        mApplicationContext = null;
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        // Clearing the store makes the next fragment start from its arguments rather than this
        // question's leftovers.
        QuestionDataSingleton.clearData();
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.questions_menu, menu);

        final MenuItem searchItem = menu.findItem(R.id.menu_item_search);

        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(this);

        // The search field opens expanded, so typing filters the list straight away.
        searchItem.expandActionView();

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The result is set before the map is cleared, so the returned list still holds the
            // answers.
            case R.id.done:
                saveAndExitQuestion();
                surveyTagObjects.clear();
                adapter.notifyDataSetChanged();
                break;
            // Drops every answer and rebinds the rows so all checkboxes show unchecked.
            case R.id.clear:
                surveyTagObjects.clear();
                adapter.notifyDataSetChanged();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Toggles the answer for a row given its index in the sorted tags. Selecting adds a new
     * answer, and for single choice it first removes every other answer. Selecting an answered row
     * removes the answer, resets focus to -1 and hides the entry field.
     */
    public void toggleCheckedPosition(int position) {
        this.currentPosition = position;

        PickListTag pickListTag = pickList.getSortedPickListTags().get(position);
        SurveyTagObject surveyTagObject = surveyTagObjects.get(pickListTag.getPosition());

        if (surveyTagObject == null) {

            // type 12: single choice question
            if (question.getType() == QuestionTypes.OneAnswerWithList) {
                surveyTagObjects.clear();
            }

            surveyTagObject = new SurveyTagObject(question.getId(), pickListTag.getId(), pickListTag.getStoreValue(), pickListTag.getDisplayValue(), pickListTag.getAnswerScore(), pickListTag.getPosition());
            surveyTagObjects.put(pickListTag.getPosition(), surveyTagObject);
        } else {
            surveyTagObjects.delete(pickListTag.getPosition());
            currentPosition = -1;
            hideEntryField();
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Emptying the text here runs through textWatcher if it is still attached, so the editor
     * action and the simple-row handler detach it with clearEntryField first.
     */
    private void hideEntryField() {
        EditText quantityText = (EditText) entry_field_layout.findViewById(R.id.entry_field_id);
        quantityText.setText("");
        entry_field_layout.setVisibility(View.GONE);
        isEntryFieldVisible = false;
    }

    /**
     * Detaching the watcher before emptying the field stops updateView from treating the empty
     * text as a removal of the focused answer.
     */
    private void clearEntryField() {
        EditText quantityText = (EditText) entry_field_layout.findViewById(R.id.entry_field_id);
        //clearEntryField is also called with empty field (in order to stop tracking the text view for changes for another tag object)
        quantityText.removeTextChangedListener(textWatcher);
        quantityText.setText("");
    }

    /**
     * Opens the entry field for the row at currentPosition with the given starting text. Quantity
     * questions get decimal number input and the others get plain text.
     */
    private void showEntryFieldForFocusedPosition(String defaultText) {
        entry_field_layout.setVisibility(View.VISIBLE);
        isEntryFieldVisible = true;
        retainedText = defaultText;

        EditText quantityText = (EditText) entry_field_layout.findViewById(R.id.entry_field_id);
        if (hasQuantity) {
            quantityText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else {
            quantityText.setInputType(InputType.TYPE_CLASS_TEXT);
        }

        // The text is set before the watcher is attached, so the starting value is not written
        // back through updateView.
        quantityText.setText(defaultText);
        // Removing before adding keeps exactly one registration, since addTextChangedListener
        // would otherwise stack duplicates across repeated opens.
        quantityText.removeTextChangedListener(textWatcher);
        quantityText.addTextChangedListener(textWatcher);

        quantityText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // The IME Done action or a back key event closes the field; the answer keeps
                // whatever was last typed.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
                    clearEntryField();
                    hideEntryField();
                    return true;
                }
                return false;
            }
        });

        showEntryField(quantityText);
    }

    /**
     * Holds the rows currently shown, which is either the full sorted list or the tags matched by
     * the last search.
     */
    private class PickListAdapter extends BaseAdapter {

        private ArrayList<PickListTag> items = new ArrayList<>();

        /**
         * Copies the elements into the adapter's own list, so later changes to items do not touch
         * the pick list.
         */
        public PickListAdapter(ArrayList<PickListTag> elements) {
            for (int i = 0; i < elements.size(); i++) {
                items.add(elements.get(i));
            }
        }

        /**
         * Empties the rows; the caller must notify the list afterwards.
         */
        public void resetData() {
            items = new ArrayList<>();
        }

        /**
         * Replaces the rows with the tags found by looking up each value in
         * pickList.getPickListTags(). Lookups that yield null are skipped, and row order follows
         * the order of elements.
         */
        public void addItems(ArrayList<Integer> elements) {
            items = new ArrayList<>();
            for (int i = 0; i < elements.size(); i++) {
                PickListTag pickListTag = pickList.getPickListTags().get(elements.get(i).intValue());
                if (pickListTag != null) {
                    items.add(pickListTag);
                }
            }
        }

        /**
         * Empties the current list in place rather than swapping in a new one.
         */
        public void removeItems() {
            items.clear();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is simply the row index, so it changes when a search reorders the rows.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Three view types keep recycled views separate, so getView's casts of convertView
            // always match the row's type; getItemViewType must stay within 0 to 2.
            return 3;
        }

        // 1: quantity item, 2: "other" item, 0: simple item
        @Override
        public int getItemViewType(int position) {
            // The question type wins over the tag's "other" flag, so every row of a quantity
            // question is type 1.
            if (question.getType() == QuestionTypes.MultipleAnswerWithQuantities) {
                return 1;
            } else if (items.get(position).getOther() == 1) {
                return 2;
            } else {
                return 0;
            }
        }

        @Override
        public boolean isEnabled(int position) {
            // The ListView treats quantity and "other" rows as disabled, so those rows get their
            // taps only through the listener set in getView.
            return getItemViewType(position) == 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            PickListTag pickListTag = items.get(position);
            final int type = getItemViewType(position);
            QuestionFragmentListViewItemAbstract listItem;

            // A new row is inflated with the application context. A recycled one is reused as is,
            // which is valid because getViewTypeCount makes the recycler hand back a view of the
            // same type.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mApplicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (type == 1) {
                    listItem = (QuestionFragmentListItemViewWithQuantity) inflater.inflate(R.layout.question_fragment_list_item_with_quantity, parent, false);
                } else if (type == 2) {
                    listItem = (QuestionFragmentListItemViewWithOther) inflater.inflate(R.layout.question_fragment_list_item_with_other, parent, false);
                } else {
                    listItem = (QuestionFragmentListItemView) inflater.inflate(R.layout.question_fragment_list_item, parent, false);
                }
            } else {
                if (type == 1) {
                    listItem = (QuestionFragmentListItemViewWithQuantity) convertView;
                } else if (type == 2) {
                    listItem = (QuestionFragmentListItemViewWithOther) convertView;
                } else {
                    listItem = (QuestionFragmentListItemView) convertView;
                }
            }

            // The listener is set on every bind because a recycled view may have served a
            // different row.
            listItem.setListener(type == 1 ? QuestionListFragment.this.questionWithQuantity
                    : type == 2 ? QuestionListFragment.this.questionWithOtherListener
                    : QuestionListFragment.this.simpleQuestionListener);
            // The second argument is null for unanswered tags, which is how a row learns to show
            // itself unchecked.
            listItem.update(pickListTag, surveyTagObjects.get(pickListTag.getPosition()));

            return listItem;
        }
    }

    /**
     * Handler for simple items (single or multiple choice)
     */
    private QuestionFragmentListItemView.QuestionListener simpleQuestionListener = new QuestionFragmentListItemView.QuestionListener() {
        public void showErrorMessage(int type, String message) {
        }

        // Detaches and hides any open entry field first, so the field stops following the
        // previously focused row without wiping its answer.
        public void toggleCheckedPosition(PickListTag pickListTag) {

            clearEntryField();
            hideEntryField();

            SurveyTagObject surveyTagObject = surveyTagObjects.get(pickListTag.getPosition());

            if (surveyTagObject == null) {
                //no answer for this tag yet: add one.
                currentPosition = pickList.getSortedPickListTags().indexOf(pickListTag);

                //for single choice question only one answer can be selected.
                if (question.getType() == QuestionTypes.OneAnswerWithList) {
                    surveyTagObjects.clear();
                }

                surveyTagObject = new SurveyTagObject(question.getId(), pickListTag.getId(), pickListTag.getStoreValue(), pickListTag.getDisplayValue(), pickListTag.getAnswerScore(), pickListTag.getPosition());
                surveyTagObjects.put(pickListTag.getPosition(), surveyTagObject);
            } else {
                //an existing object was checked. Remove it.
                surveyTagObjects.delete(pickListTag.getPosition());
                currentPosition = -1;
                hideEntryField();
            }

            adapter.notifyDataSetChanged();

            // Only auto-closing single-choice questions exit here. This also runs when the tap
            // removed the answer, so the returned list can be empty.
            if (question.isAutoClose() && question.getType() == QuestionTypes.OneAnswerWithList) {
                saveAndExitQuestion();
            }
        }
    };

    /**
     * Writes the entry field's text into the answer of the focused item.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            // Every edit passes the whole text to updateView, which needs currentPosition to point
            // at a valid sorted index.
            updateView(editable.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {
        }
    };

    /**
     * Handler for the other work-flow
     */
    private QuestionFragmentListItemViewWithOther.QuestionWithOtherListener questionWithOtherListener = new QuestionFragmentListItemViewWithOther.QuestionWithOtherListener() {

        public void showErrorMessage(int type, String message) {
        }

        @Override
        public void handleClickOnContent(PickListTag pickListTag) {
            SurveyTagObject surveyTagObject = surveyTagObjects.get(pickListTag.getPosition());
            currentPosition = pickList.getSortedPickListTags().indexOf(pickListTag);

            if (surveyTagObject == null) {

                if (question.getType() == QuestionTypes.OneAnswerWithList) {
                    surveyTagObjects.clear();
                }

                surveyTagObject = new SurveyTagObject(question.getId(), pickListTag);
                surveyTagObject.setStoreValue(getString(R.string.other));
                surveyTagObjects.put(pickListTag.getPosition(), surveyTagObject);
            }

            showEntryFieldForFocusedPosition(surveyTagObject.getStoreValue());
            adapter.notifyDataSetChanged();
        }

        @Override
        public void handleClickOnCheckBox(PickListTag pickListTag, boolean checked) {
            if (checked) {
                if (question.getType() == QuestionTypes.OneAnswerWithList) {
                    surveyTagObjects.clear();
                }

                currentPosition = pickList.getSortedPickListTags().indexOf(pickListTag);
                SurveyTagObject surveyTagObject = new SurveyTagObject(question.getId(), pickListTag);
                surveyTagObject.setStoreValue(getString(R.string.other));
                surveyTagObjects.put(pickListTag.getPosition(), surveyTagObject);
                showEntryFieldForFocusedPosition(surveyTagObject.getStoreValue());
            } else {
                surveyTagObjects.delete(pickListTag.getPosition());
                currentPosition = -1;
                clearEntryField();
            }
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Handler for the quantity work-flow
     */
    private QuestionFragmentListItemViewWithQuantity.QuestionWithQuantityListener questionWithQuantity = new QuestionFragmentListItemViewWithQuantity.QuestionWithQuantityListener() {

        @Override
        public void handleClickOnContent(PickListTag pickListTag) {
            SurveyTagObject surveyTagObject = surveyTagObjects.get(pickListTag.getPosition());
            currentPosition = pickList.getSortedPickListTags().indexOf(pickListTag);

            if (surveyTagObject == null) {
                surveyTagObject = new SurveyTagObject(question.getId(), pickListTag);
                surveyTagObject.setStoreValue("0");
                surveyTagObjects.put(pickListTag.getPosition(), surveyTagObject);
                showEntryFieldForFocusedPosition("0");
            } else {
                showEntryFieldForFocusedPosition(surveyTagObject.getStoreValue());
            }

            adapter.notifyDataSetChanged();
        }

        @Override
        public void handleClickOnCheckBox(PickListTag pickListTag, boolean checked) {
            // Focus moves to this row even when unchecking. On uncheck the answer is removed and
            // the field is detached without being hidden.
            currentPosition = pickList.getSortedPickListTags().indexOf(pickListTag);

            if (checked) {
                SurveyTagObject surveyTagObject = new SurveyTagObject(question.getId(), pickListTag);
                surveyTagObject.setStoreValue("0");
                surveyTagObjects.put(pickListTag.getPosition(), surveyTagObject);
                showEntryFieldForFocusedPosition(surveyTagObject.getStoreValue());
            } else {
                surveyTagObjects.remove(pickListTag.getPosition());
                clearEntryField();
            }

            adapter.notifyDataSetChanged();
        }

        public void showErrorMessage(int type, String message) {
        }
    };

    /**
     * Selecting all the text lets the first keystroke replace a default such as "0". SHOW_IMPLICIT
     * asks the input method to appear as though the user had not explicitly requested it.
     */
    private void showEntryField(EditText quantityText) {
        entry_field_layout.setVisibility(View.VISIBLE);
        quantityText.requestFocus();
        quantityText.selectAll();
        InputMethodManager mgr = (InputMethodManager) mApplicationContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.showSoftInput(quantityText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Empty text removes the focused answer and unchecks the row. Otherwise the text becomes the
     * answer's store value and the answer is created if missing. For example, typing "12" in a
     * quantity row stores "12" and checks the row, and deleting back to "" removes that answer.
     */
    private void updateView(String text) {

        PickListTag pickListTag = pickList.getSortedPickListTags().get(currentPosition);
        SurveyTagObject surveyTagObject = surveyTagObjects.get(pickListTag.getPosition());

        boolean checked;
        if (text.length() == 0) {
            checked = false;
            if (surveyTagObject != null) {
                surveyTagObjects.remove(pickListTag.getPosition());
            }
        } else {
            checked = true;
            if (surveyTagObject == null) {
                surveyTagObject = new SurveyTagObject(question.getId(), pickListTag);
            }
            surveyTagObject.setStoreValue(text);
            surveyTagObjects.put(pickListTag.getPosition(), surveyTagObject);
        }

        // Only the row on screen is patched, without notifyDataSetChanged, so the list is not
        // rebound on every keystroke. The row is the tag's index among the adapter's items (a
        // subset after a search, -1 when filtered out), and the child index is relative to the
        // first visible row: row 12 with first visible 9 gives child 3. getChildAt returns null
        // when the row is scrolled off or filtered out; the map still holds the value and the
        // next bind shows it.
        int visibleFirstPosition = listView.getFirstVisiblePosition();
        View viewInSight = listView.getChildAt(adapter.items.indexOf(pickListTag) - visibleFirstPosition);
        if (viewInSight != null) {
            // Quantity rows show the text in their quantity view and "other" rows in their content
            // view. Simple rows only update the checkbox.
            if (viewInSight instanceof QuestionFragmentListItemViewWithQuantity) {
                TextView quantity = (TextView) viewInSight.findViewById(R.id.question_fragment_list_item_quantity);
                quantity.setText(text);
            } else if (viewInSight instanceof QuestionFragmentListItemViewWithOther) {
                TextView others = (TextView) viewInSight.findViewById(R.id.question_fragment_list_item_content_textview);
                others.setText(text);
            }
            CheckBox checkBox = (CheckBox) viewInSight.findViewById(R.id.checkedtextview_id);
            checkBox.setChecked(checked);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        Bundle args = new Bundle();
        this.filter = newText;
        args.putString("filter", newText);

        android.app.LoaderManager lm = getLoaderManager();
        lm.restartLoader(1, args, loaderCallBacksForPickList);

        return false;
    }

    /**
     * The loader returns values that addItems looks up in the pick list's tags.
     */
    private final LoaderManager.LoaderCallbacks<ArrayList<Integer>> loaderCallBacksForPickList = new LoaderManager.LoaderCallbacks<ArrayList<Integer>>() {
        @Override
        public Loader<ArrayList<Integer>> onCreateLoader(int id, Bundle args) {
            // Each new loader opens a readable local database for the app's current id and passes
            // its helper, the pick list code and the filter to the loader.
            SurveysDataBaseCommunicationProperties mDBProperties = new SurveysDataBaseCommunicationProperties(getActivity());
            LocalDbManager dbManager = new LocalDbManager(mApplicationContext, ((SurveysApp) getActivity().getApplication()).getSlmid(), mDBProperties);
            dbManager.openDBReadable();
            DbHelper helper = dbManager.getDbHelper();
            return new SQLiteFilteredPickListLoader(mApplicationContext, helper, pickList.getCode(), args.getString("filter"));
        }

        @Override
        public void onLoadFinished(Loader<ArrayList<Integer>> arrayListLoader, ArrayList<Integer> ids) {

            //no results from the loader: filter the tags locally
            if (ids.size() == 0) {
                ArrayList<PickListTag> pickListTags = pickList.getSortedPickListTags();

                if (pickListTags != null) {
                    for (PickListTag pickListTag : pickListTags) {
                        if (pickListTag.getDisplayValue().toLowerCase().contains(filter.toLowerCase())) {
                            ids.add(pickListTag.getId());
                        }
                    }

                    // The matched tag ids go through the same lookup as loader results.
                    adapter.addItems(ids);
                } else {
                    // With no sorted tags the list shows no rows at all.
                    adapter.resetData();
                }

            } else {
                adapter.addItems(ids);
            }

            // Rows are rebound after every load, whether or not anything matched.
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onLoaderReset(Loader<ArrayList<Integer>> arrayListLoader) {
        }
    };

    /**
     * Returns the question id as "qId" and the answers as "surveyTagObjects", then finishes the
     * activity. SparseArray keeps keys in ascending order, so the answers leave in pick-list
     * position order: answers at positions 5 and 2 are sent as 2 then 5.
     */
    public void saveAndExitQuestion() {
        Intent returnIntent = new Intent();
        Bundle extras = new Bundle();
        extras.putInt("qId", question.getId());

        ArrayList<SurveyTagObject> surveyTagObjectArrayList = new ArrayList<>();
        for (int i = 0; i < surveyTagObjects.size(); i++) {
            surveyTagObjectArrayList.add(surveyTagObjects.valueAt(i));
        }

        returnIntent.putExtras(extras);
        returnIntent.putParcelableArrayListExtra("surveyTagObjects", surveyTagObjectArrayList);
        getActivity().setResult(Activity.RESULT_OK, returnIntent);

        // The keyboard is hidden while the activity still has its focused view, before finish
        // tears it down.
        hideKeyboard();
        getActivity().finish();
    }

    private void hideKeyboard() {
        // Check if no view has focus:
        View view = getActivity().getCurrentFocus();
        // With no focused view there is no window token to close the keyboard against, so nothing
        // is done.
        if (view == null) {
            return;
        }

        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
