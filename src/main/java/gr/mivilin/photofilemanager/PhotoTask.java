/*
 * Carries one photo save job through two background steps and back to the main thread. It holds
 * the bitmap, the pick list tag and a weak context, and it owns one file-writing runnable and one
 * database-update runnable bound to itself. It translates each runnable's state into a
 * PhotoFileManager state. A completed write becomes SAVE_TO_FILE_COMPLETE, which makes the manager
 * run the update runnable. A completed update becomes TASK_COMPLETE, which on the main thread
 * marks the tag downloaded and recycles this object into the manager's pool for a later
 * initializeTask.
 */
package gr.mivilin.photofilemanager;

import android.content.Context;
import android.graphics.Bitmap;

import gr.mivilin.classes.PickListTag;

import java.lang.ref.WeakReference;

public class PhotoTask implements
        UpdateTblMediaDownloadedLocallyRunnable.TaskRunnableUpdateTblMediaDownloadedMethods,
        WriteFileRunnable.TaskRunnableWriteFile {

    private Bitmap bitmap;
    /**
     * Weak, so a pooled task does not keep a context alive. getContext can therefore return null
     * once that context is collected.
     */
    private WeakReference<Context> context;
    private PickListTag pickListTag;
    private Runnable updateTblMediaDownLoadedRunnable;
    private Runnable writeToFileRunnable;
    private Thread mCurrentThread;
    /**
     * Static, so it is shared by every task. initializeTask overwrites it, and it also serves as
     * the lock for the current-thread field.
     */
    private static PhotoFileManager photoFileManager;
    Thread mThreadThis;

    /**
     * Creates the two runnables once. They keep pointing at this object across recycling, so
     * reusing the task needs only initializeTask.
     */
    PhotoTask(

    ) {

        updateTblMediaDownLoadedRunnable = new UpdateTblMediaDownloadedLocallyRunnable(this);
        writeToFileRunnable = new WriteFileRunnable(this);
        photoFileManager = PhotoFileManager.getInstance();
    }


    public void initializeTask(

            PhotoFileManager photoFileManager,
            Bitmap bitmap,
            PickListTag pickListTag,
            Context context
    ) {

        PhotoTask.photoFileManager = photoFileManager;
        this.bitmap = bitmap;
        this.pickListTag = pickListTag;
        this.context = new WeakReference<Context>(context);
    }

    public void setCurrentThread(Thread currentThread) {

        // Locks the same manager object that cancelAll synchronizes on, so cancelAll reads the
        // thread consistently while interrupting queued tasks.
        synchronized (photoFileManager) {

            mCurrentThread = currentThread;
        }
    }
    public Thread getCurrentThread() {

        synchronized (photoFileManager) {

            return mCurrentThread;
        }
    }

    @Override
    public void setUpdateTblMediaThread(Thread currentThread) {
        setCurrentThread(currentThread);
    }

    @Override
    public void setWriteFileThread(Thread writeFileThread) {
        setCurrentThread(writeFileThread);
    }

    public void handleState(int state) {
        photoFileManager.handleState(this, state);
    }

    public Runnable getUpdateTblMediaDownLoadedRunnable() {
        return updateTblMediaDownLoadedRunnable;
    }

    public Runnable getWriteToFileRunnable() {
        return writeToFileRunnable;
    }

    @Override
    public void handleUpdateTblMediaState(int state) {

        int outState;

        switch (state) {
            // A finished update maps to TASK_COMPLETE. Any other state, including
            // UPDATE_DB_STATE_STARTED, maps to SAVE_TO_FILE_STARTED, which the manager's
            // handleState does not act on.
            case UpdateTblMediaDownloadedLocallyRunnable.UPDATE_DB_STATE_COMPLETED:
                outState = PhotoFileManager.TASK_COMPLETE;
                break;
            case UpdateTblMediaDownloadedLocallyRunnable.UPDATE_DB_STATE_FAILED:
                outState = PhotoFileManager.SAVE_TO_FILE_FAILED;
                break;
            default:
                outState = PhotoFileManager.SAVE_TO_FILE_STARTED;
                break;
        }

        // Passes the state to the manager object
        handleState(outState);
    }

    @Override
    public void handleWriteFileState(int state) {

        int outstate;

        // 1: file written, -1: writing failed
        switch (state) {
            // A completed write becomes SAVE_TO_FILE_COMPLETE, the state that hands this task to
            // the database update pool.
            case WriteFileRunnable.WRITE_FILE_STATE_COMPLETED:
                outstate = PhotoFileManager.SAVE_TO_FILE_COMPLETE;
                break;

            case WriteFileRunnable.WRITE_FILE_STATE_FAILED:
                outstate = PhotoFileManager.SAVE_TO_FILE_FAILED;
                break;

            default:
                outstate = PhotoFileManager.SAVE_TO_FILE_STARTED;
                break;
        }

        // Sends the state to the manager object
        handleState(outstate);
    }

    /**
     * Releases the references held by the task so that it can be reused.
     */
    void recycle() {
        // Releases references to the pick list tag and the bitmap
        pickListTag = null;
        bitmap = null;

        // Deletes the weak reference to the context
        if (context != null) {
            context.clear();

            // After this, getContext throws NullPointerException until initializeTask sets a new
            // reference.
            context = null;
        }

    }

    @Override
    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public PickListTag getPickListTag() {

        // Locks on the tag itself. On a recycled task the tag is null, and synchronizing on null
        // throws NullPointerException, which the update runnable catches.
        synchronized (pickListTag) {

            return pickListTag;
        }
    }

    @Override
    public Context getContext() {
        return context.get();
    }


}
