/*
 * Lists, in an expandable list, the saved survey records for the current visit and survey and,
 * when the survey defines a template query, the matching templates. Both loaders share one
 * callback object, and each finished load rebuilds one group's header and child strings through
 * updateAdapter. updateAdapter may also skip the list and run the new-survey script when nothing
 * is saved. Tapping a child starts MainActivity with that DataHeader, and returning from it
 * restarts the loaders with auto-start blocked. applicationContext is set in onActivityCreated and
 * cleared in onDetach, and the loader, adapter and delete code read it, so they must run between
 * those two callbacks.
 */
package gr.mivilin.fragments;

import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.SQLException;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import gr.mivilin.actionbarlibrary.core.AbstractListFragment;
import gr.mivilin.adapters.ExpandableListAdapter;
import gr.mivilin.application.SurveysApp;
import gr.mivilin.application.SurveysSharedPreferencesManager;
import gr.mivilin.classes.DataHeader;
import gr.mivilin.database.SurveysDataBaseCommunicationProperties;
import gr.mivilin.databasecommunication.DbHelper;
import gr.mivilin.databasecommunication.LocalDbManager;
import gr.mivilin.databasecommunication.SqlUtilities;
import gr.mivilin.extras.SurveysUtils;
import gr.mivilin.loaders.SQLiteEditedSurveysLoader;
import gr.mivilin.managers.TapTarget.TapTargetManager;
import gr.mivilin.scripting.SurveyScripting;
import gr.mivilin.surveys.MainActivity;
import gr.mivilin.surveys.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * This fragment handles the intro activity by populating the expandable list
 * with the saved surveys and templates of the current survey. It starts the
 * survey activity for a selected header, or runs the new survey script.
 */
public class SurveyIntroFragment extends AbstractListFragment {

    /**
     * Saved-survey group label, also used as the key into listDataChild and compared in
     * onChildClick to choose the backing list. Headers are sorted alphabetically, so "For Edit"
     * always comes before "Templates".
     */
    public static final String forEditStr = "For Edit";
    /**
     * Template group label and listDataChild key; after the sort it is the second group when both
     * groups exist.
     */
    public static final String templateHeaderStr = "Templates";
    // Reference to the list view
    private ExpandableListView expListView;
    // Adapter used with the list
    private ExpandableListAdapter listAdapter;
    // Headers used with adapter
    private List<String> listDataHeader;
    // Childs of each header
    private HashMap<String, List<String>> listDataChild;
    // Populated datastructure with surveyheaders used as listadapter's childs
    private ArrayList<DataHeader> surveysForEdit;
    // Populated datastructure with templates incase a template_sql exists.
    private ArrayList<DataHeader> templatesForSurveys;
    /**
     * Built in onCreate and passed to the adapter in onViewCreated, which runs later, so the
     * adapter gets a non-null listener.
     */
    private ExpandableListAdapter.OnDeleteButtonClickListener listener;
    private Context applicationContext;
    /**
     * Set only in onActivityResult and not cleared afterwards; once true, updateAdapter no longer
     * auto-starts a new survey.
     */
    private boolean denyPrepareIntent;
    public static final String ON_NEW_SURVEY = "prepareSurveyIntent";
    /**
     * Set when updateAdapter auto-starts a new survey; the next saved-surveys load then triggers
     * back navigation, and the onboarding hint is suppressed.
     */
    private boolean introBypassed = false;
    private static final int SURVEYS_LIST_LOADER = 1;
    /**
     * Loader ids shared by the one callback object; onCreateLoader picks the query by id, and
     * onLoadFinished picks the list to fill by id.
     */
    public static final int SAVED_SURVEYS_LIST_LOADER = 5;
    public static final int TEMPLATE_SURVEYS_LIST_LOADER = 6;
    private final LoaderManager.LoaderCallbacks<List<DataHeader>> loaderCallBackForDataSurvey =
            new LoaderManager.LoaderCallbacks<List<DataHeader>>() {
                @Override
                public Loader<List<DataHeader>> onCreateLoader(int id,
                                                               Bundle args) {
                    // Stays null for any id other than the two handled below and is passed to the
                    // loader as is.
                    String getActiveSurveys = null;
                    boolean addEditedSurveyName = false;
                    SurveysDataBaseCommunicationProperties sdbcp = new SurveysDataBaseCommunicationProperties(applicationContext);
                    if (id == TEMPLATE_SURVEYS_LIST_LOADER) {
                        // The template query comes from the "select" argument put in by
                        // initLoaders or restartLoaders, with tokens substituted before it is run.
                        getActiveSurveys = SqlUtilities.replaceParameters(args.getString("select"), SurveysUtils.getTokens(), sdbcp);
                    } else if (id == SAVED_SURVEYS_LIST_LOADER) {
                        ((SurveysApp) applicationContext.getApplicationContext()).setCompleted(false);
                        // The completed flag is cleared just above and set again in onLoadFinished
                        // if rows come back. Only this query selects saved headers for the current
                        // visit and survey, newest CreateDate first, and only it asks the loader
                        // to add the edited survey name.
                        getActiveSurveys = "SELECT Survey_ID,SurveyData_ID,CreateDate,Start_Time FROM tblSurveyDataHeader WHERE tblSurveyDataHeader.visitid= "
                                + ((SurveysApp) getActivity().getApplication()).getVisitId() + " and tblSurveyDataHeader.survey_id=" + ((SurveysApp) getActivity().getApplication()).getSurvey().getId() + " ORDER BY CreateDate DESC";
                        addEditedSurveyName = true;
                    }

                    // Each loader creation opens a readable connection, and the loader reads
                    // through its DbHelper.
                    LocalDbManager ldc = new LocalDbManager(applicationContext, ((SurveysApp) applicationContext.getApplicationContext()).getSlmid(), sdbcp);
                    ldc.openDBReadable();
                    DbHelper cacheDbHelper = ldc.getDbHelper();
                    return new SQLiteEditedSurveysLoader(applicationContext, cacheDbHelper, getActiveSurveys, null, addEditedSurveyName);
                }

                @Override
                public void onLoadFinished(Loader<List<DataHeader>> loader,
                                           List<DataHeader> data) {

                    if (loader.getId() == SAVED_SURVEYS_LIST_LOADER) {
                        // The loader's rows are copied into a new list, which the delete task and
                        // onChildClick index from then on.
                        surveysForEdit = new ArrayList<DataHeader>();
                        for (int i = 0; i < data.size(); i++) {
                            surveysForEdit.add(data.get(i));
                        }
                        // At least one saved record marks the survey as completed in the
                        // application object.
                        if (surveysForEdit.size() != 0) {
                            ((SurveysApp) applicationContext.getApplicationContext()).setCompleted(true);
                        }
                        // Set after an earlier auto-start, for example when MainActivity returns
                        // and restartLoaders reloads. The fragment then goes back instead of
                        // showing the list, and updateAdapter still runs afterwards.
                        if (introBypassed) {
                            getActivity().onBackPressed();
                        }
                        updateAdapter(true);

                    } else if (loader.getId() == TEMPLATE_SURVEYS_LIST_LOADER) {
                        // The template query can return rows for other surveys, so only rows whose
                        // survey id equals the current survey's id are kept.
                        templatesForSurveys = new ArrayList<DataHeader>();
                        for (int i = 0; i < data.size(); i++) {
                            // keep only the templates of the current survey
                            if (data.get(i).getSurveyId() == ((SurveysApp) applicationContext.getApplicationContext()).getSurvey().getId()) {
                                templatesForSurveys.add(data.get(i));
                            }
                        }
                        updateAdapter(false);
                    }
                }

                @Override
                public void onLoaderReset(Loader<List<DataHeader>> loader) {
                }
            };


    public void setIntroBypassed(boolean value) {
        introBypassed = value;
    }

    /**
     * With the instance retained, the header and child collections created here survive
     * configuration changes, and onViewCreated wraps the same collections in a new adapter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // keep instance across configuration changes
        setRetainInstance(true);
        setHasOptionsMenu(true);
        listDataHeader = new ArrayList<String>();
        listDataChild = new HashMap<String, List<String>>();
        // The delete task receives only childPosition and uses it as an index into surveysForEdit;
        // groupPosition is not used.
        listener = new ExpandableListAdapter.OnDeleteButtonClickListener() {

            @Override
            public void onDeleteButtonClicked(final int groupPosition,
                                              final int childPosition) {


                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                alertDialogBuilder.setTitle(SurveyIntroFragment.this.getString(R.string.DeleteSurveyConfirmationDialogTitle));
                alertDialogBuilder.setMessage(SurveyIntroFragment.this.getString(R.string.DeleteSurveyConfirmationDialogMessage)).setCancelable(true).setPositiveButton(SurveyIntroFragment.this.getString(R.string.DeleteSurveyConfirmationDialogPositiveButtonCaption), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // execute an async task to delete surveys from
                        new DeleteSavedSurvey().execute(childPosition);
                    }
                }).setNegativeButton(SurveyIntroFragment.this.getString(R.string.DeleteSurveyConfirmationDialogNegativeButtonCaption), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

                // Confirming runs the delete task on a background thread, while the negative
                // button only dismisses the dialog, which can also be cancelled by back.
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();

            }
        };

        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates layout only.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.surveys_intro_fragment_layout,
                container, false);
    }

    /**
     * Handles list-view manipulation/set-up.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // get the listview
        expListView = (ExpandableListView) view.findViewById(android.R.id.list);

        // Listview on child click listener
        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {

                // Child strings are built in the same order as their lists, so childPosition
                // indexes surveysForEdit or templatesForSurveys directly.
                if (listDataHeader.get(groupPosition).equals(forEditStr)) {
                    prepareSurveyIntent(surveysForEdit.get(childPosition));
                } else {
                    prepareSurveyIntent(templatesForSurveys.get(childPosition));
                }

                return false;
            }
        });

        // updateAdapter edits these same two collections and then calls notifyDataSetChanged,
        // rather than building a new adapter.
        listAdapter = new ExpandableListAdapter(getActivity(), listDataHeader,
                listDataChild, listener);
        // setting list adapter
        expListView.setAdapter(listAdapter);

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The application context is what the loader callbacks, updateAdapter and the delete task
        // use for database and application access.
        applicationContext = getActivity().getApplicationContext();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDetach() {
        applicationContext = null;
        super.onDetach();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        //Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.intro_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
        // When the screen is opened from reports, the New Survey item is hidden and disabled, so
        // only existing entries can be opened.
        if (SurveysApp.getsInstance().getIsFromReports()) {
            MenuItem newSurveyItem = menu.findItem(R.id.new_survey);
            newSurveyItem.setVisible(false);
            newSurveyItem.setEnabled(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Any item other than New Survey goes to the superclass.
        if (id != R.id.new_survey)
            return super.onOptionsItemSelected(item);

        executeOnNewSurveyScript();

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs on any return, whatever the request or result code. Blocking auto-start first means
        // reloading an empty list does not launch a new survey again straight away.
        denyPrepareIntent = true;
        restartLoaders();
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void executeOnNewSurveyScript() {
        onNewSurveyScriptingPoint();
    }

    /**
     * A null header is put into the intent as the "dataHeader" extra.
     */
    public void prepareSurveyIntent() {
        prepareSurveyIntent(null);
    }

    public void prepareSurveyIntent(DataHeader header) {
        Intent i = new Intent(getActivity(), MainActivity.class);
        i.putExtra("dataHeader", header);
        // onActivityResult does not check request code 3; every return reloads the lists.
        startActivityForResult(i, 3);
    }

    public void onNewSurveyScriptingPoint() {
        // Reads the survey through SurveysApp.getsInstance() rather than applicationContext, runs
        // its ON_NEW_SURVEY script with a single null parameter, and passes this fragment as the
        // host.
        SurveyScripting scripting = new SurveyScripting(getActivity(), SurveysApp.getsInstance().getSurvey().getScripts());
        Object[] parms = {null};
        scripting.executeScript(SurveyScripting.ScriptingEnum.ON_NEW_SURVEY, parms, this);
    }

    /**
     * Rebuilds one group: isForEdit selects saved surveys, otherwise templates. A header is added
     * only for a non-empty list and removed when the list is null or empty. Child strings are
     * rebuilt when the key is missing or the count differs; for example, three stored strings
     * against two loaded records trigger a rebuild.
     */
    private void updateAdapter(boolean isForEdit) {
        if (isForEdit) {
            if (!listDataHeader.contains(forEditStr) && surveysForEdit != null && surveysForEdit.size() != 0) {
                listDataHeader.add(forEditStr);
                // Sorted first, so the group is expanded at the index it keeps after the sort below.
                Collections.sort(listDataHeader);
                // Only the saved-surveys group is expanded automatically; the template group is
                // added collapsed.
                expListView.expandGroup(listDataHeader.indexOf(forEditStr));
            } else if (listDataHeader.contains(forEditStr) && (surveysForEdit == null || surveysForEdit.size() == 0)) {
                listDataHeader.remove(forEditStr);
            }
            // A non-null but empty list still gets a key with an empty child list.
            if (!listDataChild.containsKey(forEditStr) && surveysForEdit != null) {
                final List<String> listdata = new ArrayList<String>();
                for (int i = 0; i < surveysForEdit.size(); i++) {
                    // Each child line reads the "created on" label followed by the record's
                    // creation date.
                    listdata.add(getString(R.string.SurveyCreatedOn) + " " + surveysForEdit.get(i).getCreatedOnDate());
                }
                listDataChild.put(forEditStr, listdata);
            } else if (listDataChild.containsKey(forEditStr) && listDataChild.get(forEditStr) != null && surveysForEdit.size() != listDataChild.get(forEditStr).size()) {
                final List<String> listdata = new ArrayList<String>();
                for (int i = 0; i < surveysForEdit.size(); i++) {
                    listdata.add(getString(R.string.SurveyCreatedOn) + " " + surveysForEdit.get(i).getCreatedOnDate());
                }
                listDataChild.put(forEditStr, listdata);
            }

        } else {
            if (!listDataHeader.contains(templateHeaderStr) && templatesForSurveys != null && templatesForSurveys.size() != 0) {
                listDataHeader.add(templateHeaderStr);
            } else if (listDataHeader.contains(templateHeaderStr) && (templatesForSurveys == null || templatesForSurveys.size() == 0)) {
                listDataHeader.remove(templateHeaderStr);
            }
            if (!listDataChild.containsKey(templateHeaderStr) && templatesForSurveys != null) {
                final List<String> listdata = new ArrayList<String>();
                for (int i = 0; i < templatesForSurveys.size(); i++) {
                    // A template shows its description, or "created on" with its start date when
                    // the description is null.
                    if (templatesForSurveys.get(i).getDescription() == null)
                        listdata.add(getString(R.string.TemplateCreatedOn) + " " + templatesForSurveys.get(i).getStartedOnDate());
                    else
                        listdata.add(templatesForSurveys.get(i).getDescription());
                }
                listDataChild.put(templateHeaderStr, listdata);
            } else if (listDataChild.containsKey(templateHeaderStr) && listDataChild.get(templateHeaderStr) != null && templatesForSurveys.size() != listDataChild.get(templateHeaderStr).size()) {
                final List<String> listdata = new ArrayList<String>();
                for (int i = 0; i < templatesForSurveys.size(); i++) {
                    if (templatesForSurveys.get(i).getDescription() == null)
                        listdata.add(getString(R.string.TemplateCreatedOn) + " " + templatesForSurveys.get(i).getStartedOnDate());
                    else
                        listdata.add(templatesForSurveys.get(i).getDescription());
                }
                listDataChild.put(templateHeaderStr, listdata);
            }
        }

        // Example: the saved load returns zero rows and either the template load returned zero
        // rows or the survey has no template SQL, so the new-survey script runs immediately. If
        // the saved list is still null, meaning the templates finished first, nothing starts until
        // the saved load ends. The && binds tighter than ||.
        if (!denyPrepareIntent) {
            if (surveysForEdit != null && surveysForEdit.size() == 0) {
                if (templatesForSurveys != null && templatesForSurveys.size() == 0 || ((SurveysApp) applicationContext.getApplicationContext()).getSurvey().getTemplateSql() == null) {
                    executeOnNewSurveyScript();
                    setIntroBypassed(true);
                }
            }
        }
        // Re-sorted after any add, keeping "For Edit" at index 0 so group positions stay stable.
        if (listDataHeader.size() > 1)
            Collections.sort(listDataHeader);
        // Once both lists are loaded, waits for the next layout so the header view exists for the
        // tap target. The listener removes itself, so it fires once per load.
        if (surveysForEdit != null && (templatesForSurveys != null || ((SurveysApp) applicationContext.getApplicationContext()).getSurvey().getTemplateSql() == null))
        expListView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                expListView.removeOnLayoutChangeListener(this);

                // The preferences manager is where TapTargetManager keeps the has-run flag checked
                // below.
                SurveysSharedPreferencesManager sharedPreferences = new SurveysSharedPreferencesManager(applicationContext);
                TapTargetManager taps = new TapTargetManager(getActivity(), 400, sharedPreferences);

                // Onboarding shows only once (per the stored flag), never when the intro was
                // bypassed, and only with a group header to point at (an empty sequence marks it seen).
                if (!introBypassed && !taps.getHasRun() && getActivity().findViewById(R.id.lblListHeader) != null) {
                    // A single target is queued on the first visible group header label.
                    taps.addTapTargetToSequence(getActivity().findViewById(R.id.lblListHeader), getString(R.string.onboarding_foredit_title), getString(R.string.onboarding_foredit_description));
                    // Posted: a view added to the decor during this layout pass would not be laid out.
                    expListView.post(taps::startTapTargetSequence);
                }
            }
        });
        // Called last, after both collections and any auto-start have been handled, so the list
        // redraws once.
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Nulling both lists first makes updateAdapter's null checks wait for fresh results from both
     * loads. The template loader restarts only when the survey has template SQL, while the saved
     * loader always restarts.
     */
    public void restartLoaders() {
        surveysForEdit = null;
        templatesForSurveys = null;

        if (((SurveysApp) applicationContext.getApplicationContext()).getSurvey().getTemplateSql() != null) {
            Bundle args = new Bundle();
            args.putSerializable("select", ((SurveysApp) applicationContext.getApplicationContext()).getSurvey().getTemplateSql());
            getLoaderManager().restartLoader(TEMPLATE_SURVEYS_LIST_LOADER, args, loaderCallBackForDataSurvey);
        }
        getLoaderManager().restartLoader(SAVED_SURVEYS_LIST_LOADER, null, loaderCallBackForDataSurvey);
    }

    /**
     * Unlike restartLoaders, initLoader reuses an existing loader with the same id and delivers
     * its last data, so a recreated view gets the lists without querying again.
     */
    public void initLoaders() {
        if (((SurveysApp) applicationContext.getApplicationContext()).getSurvey().getTemplateSql() != null) {
            Bundle args = new Bundle();
            args.putSerializable("select", ((SurveysApp) applicationContext.getApplicationContext()).getSurvey().getTemplateSql());
            getLoaderManager().initLoader(TEMPLATE_SURVEYS_LIST_LOADER, args, loaderCallBackForDataSurvey);
        }
        getLoaderManager().initLoader(SAVED_SURVEYS_LIST_LOADER, null, loaderCallBackForDataSurvey);

    }

    /**
     * Deletes one saved survey and its dependent rows; the child index is kept in position so
     * onPostExecute removes the same entry.
     */
    private class DeleteSavedSurvey extends AsyncTask<Integer, Void, Boolean> {
        private int position;

        @Override
        protected Boolean doInBackground(Integer... params) {
            boolean result = false;
            //open db connection
            LocalDbManager local = new LocalDbManager(applicationContext, ((SurveysApp) applicationContext.getApplicationContext()).getSlmid(), new SurveysDataBaseCommunicationProperties(getActivity()));
            local.openDBWritable();
            //begin transaction
            try {
                local.beginTransaction();
                //execute delete survey
                position = params[0];
                // The header is looked up on the background thread by the index captured when the
                // delete was confirmed.
                DataHeader header = surveysForEdit.get(position);
                String surveyDataId = String.valueOf(header.getSurveyDataId());
                // The header row is deleted first, with SurveyData_ID bound as a string.
                SQLiteStatement statement = local.compileStatement("DELETE FROM tblSurveyDataHeader WHERE  SurveyData_ID = ?");
                statement.bindString(1, surveyDataId);
                statement.executeUpdateDelete();
                statement.clearBindings();
                statement.close();
                //delete signature - NOT ALWAYS per use on survey
                if (SqlUtilities.FieldExists(applicationContext, local.getDbHelper(), "tblSignature", "signatureID", "0", "0", "0", "0", ((SurveysApp) applicationContext).getDBFieldsLRUCache())) {
                    // Removes signatures referenced by the survey's detail rows through
                    // Store_Value. This has to run before the detail rows are deleted, because the
                    // subquery reads them, and it runs only when the signature field exists.
                    statement = local.compileStatement("DELETE FROM tblSignature WHERE signatureID IN (SELECT Store_Value FROM  tblSurveyDataDetail WHERE SurveyData_ID = ?)");
                    statement.bindString(1, surveyDataId);
                    statement.executeUpdateDelete();
                    statement.clearBindings();
                    statement.close();
                }
                //delete detailed results
                statement = local.compileStatement("DELETE FROM tblSurveyDataDetail WHERE SurveyData_ID = ?");
                statement.bindString(1, surveyDataId);
                statement.executeUpdateDelete();
                statement.close();
                // Marked successful only after every statement has run; an SQLException earlier
                // skips the mark, so the work is rolled back and the method returns false.
                local.getSQLiteDatabase().setTransactionSuccessful();
                local.getSQLiteDatabase().endTransaction();
                result = true;

            } catch (SQLException e) {
                //unsuccessful delete
                e.printStackTrace();
            } finally {
                // Ends the transaction on any exception too; without the successful mark it rolls
                // back. The database stays open: the module shares one connection.
                local.endTransaction();
            }
            // True only when the whole transaction reached the successful mark.
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            //update adapter only when the delete succeeded
            if (!result)
                return;

            // The same index is removed from the DataHeader list and the child strings to keep
            // them aligned. When the group becomes empty, its header and key are dropped and the
            // completed flag is cleared.
            surveysForEdit.remove(position);
            listDataChild.get(forEditStr).remove(position);
            if (listDataChild.get(forEditStr).size() == 0) {
                listDataChild.remove(forEditStr);
                listDataHeader.remove(forEditStr);
                ((SurveysApp) applicationContext.getApplicationContext()).setCompleted(false);
            }
            // The adapter is told only after both collections have been updated.
            listAdapter.notifyDataSetChanged();

            super.onPostExecute(result);
        }
    }
}
