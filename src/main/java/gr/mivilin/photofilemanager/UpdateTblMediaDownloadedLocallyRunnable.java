/*
 * Marks a task's media row as downloaded in the local database, running on the manager's update
 * pool after the file is saved. run records its thread on the task so cancelAll can interrupt it,
 * and checks for interruption before and after the update. It then reports completion through the
 * task. Its finally block always clears the recorded thread and the interrupt flag, so the pooled
 * thread starts its next job without a pending interrupt.
 */
package gr.mivilin.photofilemanager;

import android.content.Context;
import android.os.Process;
import android.util.Log;

import gr.mivilin.classes.PickListTag;
import gr.mivilin.database.SurveysDataBaseCommunicationProperties;
import gr.mivilin.databasecommunication.InteractingWithDatabaseManager;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.UpdateCommand;

public class UpdateTblMediaDownloadedLocallyRunnable implements Runnable {

    static final int UPDATE_DB_STATE_FAILED = -1;
    static final int UPDATE_DB_STATE_STARTED = 0;
    static final int UPDATE_DB_STATE_COMPLETED = 1;

    interface TaskRunnableUpdateTblMediaDownloadedMethods {
        void setUpdateTblMediaThread(Thread thisThread);

        Context getContext();

        PickListTag getPickListTag();

        void handleUpdateTblMediaState(int state);
    }

    /**
     * Package-visible because PhotoFileManager.cancelAll reads it to find the task's current
     * thread.
     */
    TaskRunnableUpdateTblMediaDownloadedMethods photoTask;

    public UpdateTblMediaDownloadedLocallyRunnable(TaskRunnableUpdateTblMediaDownloadedMethods photoTask) {

        this.photoTask = photoTask;
    }

    @Override
    public void run() {

        photoTask.setUpdateTblMediaThread(Thread.currentThread());

        // Lowers this worker's priority so database work competes less with the main thread.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        try {
            if (Thread.interrupted()) {
                Log.d("interrupted", "update Tbl media");
                throw new InterruptedException();
            }

            // Passes 1 as the downloaded value. A NullPointerException here, for example from a
            // recycled task with no tag or context, is caught below, and no state is reported.
            updateTblMediaDownloadedLocaly(photoTask.getPickListTag().getMediaId(), 1, photoTask.getContext());

            if (Thread.interrupted()) {
                Log.d("interrupted", "write file");
                throw new InterruptedException();
            }
            photoTask.handleUpdateTblMediaState(UPDATE_DB_STATE_COMPLETED);
        } catch (InterruptedException e) {
        } catch (NullPointerException e) {


        } finally {


            // Cleared before the thread returns to the pool, so a later cancelAll cannot interrupt
            // a worker that has moved on to another job.
            photoTask.setUpdateTblMediaThread(null);

            // Clears the Thread's interrupt flag
            Thread.interrupted();
        }

    }

    /**
     * Builds a one-column update of tblMedia. For mediaId 42 and value 1, it sets Downloaded to
     * "1" where MediaID = 42, then runs it offline. run ignores the returned array.
     */
    public JSONArray updateTblMediaDownloadedLocaly(final int mediaId, final int downloadedValue, final Context context) throws InterruptedException {

        if (Thread.interrupted()) {
            Log.d("interrupted", "write file");
            throw new InterruptedException();
        }
        String[][]
                dataToBeUpdated = new String[1][2];
        dataToBeUpdated[0][0] = "Downloaded";
        dataToBeUpdated[0][1] = String.valueOf(downloadedValue);


        String

                WhereClause = "MediaID = " + String.valueOf(mediaId);


        UpdateCommand
                updateCommand = new UpdateCommand("tblMedia", dataToBeUpdated, WhereClause);

        if (Thread.interrupted()) {
            Log.d("interrupted", "write file");
            throw new InterruptedException();
        }


        return InteractingWithDatabaseManager.executeGeneralSingleUpdateCommandOffline(context,

                updateCommand,
                new SurveysDataBaseCommunicationProperties(context));


    }
}
