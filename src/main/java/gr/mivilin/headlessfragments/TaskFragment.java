package gr.mivilin.headlessfragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;

import gr.mivilin.CursorLoader.support.CursorCaseInsensitiveWrapper;
import gr.mivilin.application.SurveysApp;
import gr.mivilin.database.SurveysDataBaseCommunicationProperties;
import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.databasecommunication.IResult;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.databasecommunication.LocalDbManager;
import gr.mivilin.surveys.R;

/**
 * A {@link android.app.Fragment} subclass which is a superclass
 * of other HeadLessFragments which perform tasks using {@link android.os.AsyncTask}
 * and report status and results back to their host using callback methods.
 * <p />
 * The host activity must implement {@link TaskCallBacks}.
 */
public class TaskFragment extends Fragment {

    /**
     * TaskCallbacks which are implemented by the host activity.
     */
    protected TaskCallBacks mCallbacks;

    /**
     * ApplicationContext in order for the HeadLessFragments to have access to
     * resources.
     */
    protected Context mAppContext;

    /**
     * Identifier passed to the host together with the result in onPostExecute.
     */
    protected TaskCallBacks.FRAGMENT_ID mFragmentId = TaskCallBacks.FRAGMENT_ID.TASK_FRAGMENT_ID;

    /**
     * GeneralAsyncTask object which deriving clases can use, to instantiate their
     * different types of AsyncTask in.
     */
    protected GeneralAsyncTask task;

    /**
     * Flag boolean, which indicates if AsyncTask is Running.
     */
    private boolean mRunning;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails fast at attach time, so the callbacks never hold a non-TaskCallBacks host.
        if (!(activity instanceof TaskCallBacks)) {
            throw new IllegalStateException(
                    "Activity must implement the TaskCallbacks interface.");
        }

        mCallbacks = (TaskCallBacks) activity;
        // This is reassigned on every attach, because onDetach clears it.
        mAppContext = activity.getApplicationContext();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retain this fragment across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Set the callback to null so we don't accidentally leak the
        // Activity instance.
        mCallbacks = null;
        // While detached, GeneralAsyncTask skips all host callbacks, so a result arriving in that
        // window is not delivered.
        mAppContext = null;
    }

    @Override
    public void onDestroy() {
        // setRetainInstance means this runs when the fragment is really discarded, not on a
        // configuration change.
        super.onDestroy();
        // Cancel the task whenever fragment/host activity is destroyed.
        cancel();
    }


    /**
     * Executes the AsyncTask if it is not already running.
     */
    public void start() {
        // execute() is called without parameters, so a task that reads params[0] must be executed
        // by its subclass instead. An AsyncTask runs only once, so start() after cancel() (which
        // nulls task) or after the task has run does nothing until a new task is assigned.
        if (!mRunning && task != null && task.getStatus() == AsyncTask.Status.PENDING) {
            task.execute();
            mRunning = true;
        }
    }

    /**
     * This method cancels the AsyncTask
     */
    public void cancel() {
        if (mRunning) {
            // With false, a running doInBackground is not interrupted. onCancelled is delivered
            // instead of onPostExecute.
            task.cancel(false);
            task = null;
            mRunning = false;
        }
    }

    /**
     * Returns the current state of the worker task.
     */
    public boolean isRunning() {
        return mRunning;
    }

    /**
     * Method used by subclasses to get Application Context in order
     * to get reference to their resources
     */
    protected Context getApplicationContext() {
        return mAppContext;
    }

    /**
     * Expects an array whose first object has "success" plus either "description" or "data". A
     * null array, success false, missing data, or any exception while reading each yield an error
     * result. Only element 0 is read.
     */
    protected IResult parseJsonArrayResult(JSONArray result) {
        DbResult<JSONArray> dbResultJson = new DbResult<>();
        if (result == null) {
            dbResultJson.setErrorOccured(true);
            dbResultJson.setErrorMessage(mAppContext.getString(R.string.ErrorRetrievingDataFromDatabase));
        } else {
            try {
                JSONObject obj = result.getJSONObject(0);
                boolean success = obj.getBoolean("success");
                if (!success) {
                    dbResultJson.setErrorOccured(true);
                    String msg = obj.getString("description");
                    dbResultJson.setErrorMessage(msg);
                } else {
                    JSONArray dataArray = obj.getJSONArray("data");
                    if (dataArray == null) {
                        dbResultJson.setErrorOccured(true);
                        dbResultJson.setErrorMessage(mAppContext.getString(R.string.ErrorRetrievingDataFromDatabase));
                    } else {
                        dbResultJson.setResult(dataArray);
                    }
                }
            } catch (Exception e) {
                dbResultJson.setErrorOccured(true);
                dbResultJson.setErrorMessage(e.getMessage());
            }
        }

        return dbResultJson;
    }

    /**
     * Base AsyncTask which forwards onPreExecute(), onProgressUpdate(), onCancelled()
     * and onPostExecute() to the host callbacks.
     */
    protected class GeneralAsyncTask extends AsyncTask<Object, Integer, IResult> {

        /**
         * Boolean flag indicating weather an error has occurred during the async task.
         */
        private boolean mHasError = false;

        /**
         * Holds a possible error message if an error has occurred
         */
        private String mErrorMsg = "";

        /**
         * Boolean setter for flag
         */
        protected void setHasError(boolean pHasError) {
            mHasError = pHasError;
        }

        /**
         * Error message setter method.
         */
        protected void setErrorMsg(String pString) {
            mErrorMsg = pString;
        }

        /**
         * Error message getter method.
         */
        protected String getErrorMsg() {
            return mErrorMsg;
        }

        /**
         * mHasError Getter method.
         */
        protected boolean hasError() {
            return mHasError;
        }

        /**
         * Returns a wrapped cursor, or null with hasError() and getErrorMsg() set. Each call
         * overwrites the previous error state.
         */
        protected Cursor executeQuery(String query) {
            Cursor resultCursor;
            LocalDbManager localDbManager = new LocalDbManager(mAppContext,
                    ((SurveysApp) mAppContext).getSlmid(),
                    new SurveysDataBaseCommunicationProperties(mAppContext));
            localDbManager.openDBReadable();
            DbResult<Cursor> queryResult = localDbManager.executeQueryInLocalDB(query);

            setHasError(queryResult.getErrorOccured());
            setErrorMsg(queryResult.getErrorMessage());

            if (!hasError()) {
                resultCursor = queryResult.getResult();
                if (resultCursor == null) {
                    setHasError(true);
                    setErrorMsg(getString(R.string.ErrorRetrievingDataFromDatabase));
                } else {
                    resultCursor = new CursorCaseInsensitiveWrapper(resultCursor);
                }
            } else {
                resultCursor = null;
            }
            return resultCursor;
        }
        @Override
        protected void onPreExecute() {
            if (mCallbacks != null) {
                mCallbacks.onPreExecute();
            }
            // This is set here too, so a task executed directly rather than through start() still
            // counts as running.
            mRunning = true;
        }

        @Override
        protected IResult doInBackground(Object... params) {
            // The default reports an error, so subclasses must override it to return data.
            DbResult<Object> result = new DbResult<>();
            result.setErrorOccured(true);
            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (mCallbacks != null) {
                mCallbacks.onProgressUpdate(values[0]);
            }
        }

        @Override
        protected void onCancelled() {
            if (mCallbacks != null) {
                mCallbacks.onCancelled();
            }
            // Both terminal callbacks clear the flag, so isRunning() turns false whether the task
            // finishes or is cancelled.
            mRunning = false;
        }

        @Override
        protected void onPostExecute(IResult result) {
            if (mCallbacks != null) {
                mCallbacks.onPostExecute(result, mFragmentId);
            }
            mRunning = false;
        }
    }
}
