package gr.mivilin.photofilemanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import gr.mivilin.classes.PickListTag;
import gr.mivilin.extras.Utils;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Saves a bitmap into the Media folder on one pool, then marks the media row downloaded on a
 * second pool. The final step runs on the main thread.
 */
public class PhotoFileManager {
    /**
     * Core and maximum sizes are equal and the queues are unbounded, so each pool holds eight
     * threads, execute never rejects, and extra work waits in the queue.
     */
    private static final int CORE_POOL_SIZE = 8;
    private static final int MAXIMUM_POOL_SIZE = 8;
    private static final int KEEP_ALIVE_TIME = 1;
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT;
    private static int NUMBER_OF_CORES =
            Runtime.getRuntime().availableProcessors();
    /**
     * Only SAVE_TO_FILE_COMPLETE and TASK_COMPLETE cause any action; every other state value is
     * ignored by handleState.
     */
    static final int SAVE_TO_FILE_COMPLETE = 2;
    static final int TASK_COMPLETE = 4;
    static final int SAVE_TO_FILE_FAILED = -1;
    static final int SAVE_TO_FILE_STARTED = 1;
    static final int UPDATE_DB_STARTED = 3;
    private static PhotoFileManager sInstance = null;
    private final BlockingQueue<Runnable> saveFileWorkQueue;
    private final BlockingQueue<Runnable> updateDBWorkQueue;
    private final Queue<PhotoTask> fileTaskWorkQueue;
    private final ThreadPoolExecutor updateDBThreadPool;
    private final ThreadPoolExecutor saveFileThreadPool;

    private Handler mHandler;

    static {
        // This must be assigned before the constructor below runs, because the constructor reads
        // it. A null unit makes ThreadPoolExecutor throw NullPointerException.
        KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
        sInstance =
                new PhotoFileManager();
    }

    private PhotoFileManager() {
        saveFileWorkQueue = new LinkedBlockingQueue<>();
        updateDBWorkQueue = new LinkedBlockingQueue<>();
        fileTaskWorkQueue = new LinkedBlockingQueue<>();
        updateDBThreadPool = new ThreadPoolExecutor(
                CORE_POOL_SIZE,
                MAXIMUM_POOL_SIZE,
                KEEP_ALIVE_TIME,
                KEEP_ALIVE_TIME_UNIT,
                updateDBWorkQueue);

        saveFileThreadPool = new ThreadPoolExecutor(
                CORE_POOL_SIZE,
                MAXIMUM_POOL_SIZE,
                KEEP_ALIVE_TIME,
                KEEP_ALIVE_TIME_UNIT,
                saveFileWorkQueue);

        // Bound to the main looper, so tag updates and task recycling happen on the UI thread one
        // message at a time.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message inputMessage) {

                PhotoTask mPhotoTask = (PhotoTask) inputMessage.obj;
                PickListTag pickListTag = mPhotoTask.getPickListTag();


                switch (inputMessage.what) {
                    case (SAVE_TO_FILE_COMPLETE):


                        break;

                    case (TASK_COMPLETE):

                        // The tag is updated before recycling, because after recycleTask the task
                        // can be polled and reinitialized for another file.
                        pickListTag.setDownloaded(1);
                        recycleTask(mPhotoTask);


                        break;

                    default:
                        break;
                }

            }
        };
    }

    public static PhotoFileManager getInstance() {
        return sInstance;
    }

    /**
     * Handles state messages for a particular task object
     *
     * @param photoTask A task object
     * @param state     The state of the task
     */
    public void handleState(PhotoTask photoTask, int state) {
        switch (state) {

            case SAVE_TO_FILE_COMPLETE:
                // Runs on the thread that reported the state; it only queues the database update
                // and returns.
                updateDBThreadPool.execute(
                        photoTask.getUpdateTblMediaDownLoadedRunnable());
                break;

            case TASK_COMPLETE:

                // Moves completion onto the main thread, passing the task as the message object.
                mHandler.obtainMessage(state, photoTask)
                        .sendToTarget();
                break;
            case SAVE_TO_FILE_FAILED:
                //Todo
                //File can not be saved on the device's storage, either because it's corrupted or the device's storage is full.
                //send message to the user


            default:
                break;
        }
    }

    /**
     * Reuses a pooled task when one is available. If the target file already exists, the write is
     * skipped and the task goes straight to the database update. The returned task is reset and
     * reused after TASK_COMPLETE, so callers should not hold it past that point.
     */
    public static PhotoTask startSavingFile(Bitmap mBitmap, PickListTag pickListTag, Context context) {


        // Gets a task from the pool of tasks, returning null if the pool is empty
        PhotoTask photoTask = sInstance.fileTaskWorkQueue.poll();

        // If the queue was empty, create a new task instead.
        if (null == photoTask) {
            photoTask = new PhotoTask();
        }

        // Initializes the task
        photoTask.initializeTask(sInstance, mBitmap, pickListTag, context);


        // The path is the working folder plus "/Media/" plus the tag's file name. The existence
        // check and the later write are separate steps, not one atomic action.
        String fileName = Utils.getWorkingFolderAbsolutePath() + "/Media/" + pickListTag.getFileName();

        File file = new File(fileName);

        if (!file.exists()) {

            sInstance.saveFileThreadPool.execute(photoTask.getWriteToFileRunnable());

        } else {

            sInstance.handleState(photoTask, SAVE_TO_FILE_COMPLETE);

        }

        // Returns the task
        return photoTask;
    }

    /**
     * The task is cleared before it is offered back, so a pooled task holds no bitmap, tag or
     * context.
     */
    void recycleTask(PhotoTask photoTask) {

        // Frees up memory in the task
        photoTask.recycle();

        // Puts the task object back into the queue for re-use.
        fileTaskWorkQueue.offer(photoTask);

    }


    public static void cancelAll() {

        /*
         * Copies the runnables in each work queue into an array of the queue's size at that
         * moment; each runnable holds the task it works for
         */
        Runnable[] updateDBTaskArray = sInstance.updateDBWorkQueue.toArray(new Runnable[0]);
        int downloadQueueSize = updateDBTaskArray.length;

        Runnable[] saveToFileTaskArray = sInstance.saveFileWorkQueue.toArray(new Runnable[0]);
        int uploadQueueSize = saveToFileTaskArray.length;


        Log.d("interrupted", "cancelAll " + downloadQueueSize);

        // Locks on the singleton to ensure that other processes aren't mutating Threads, then
        // iterates over the array of tasks and interrupts the task's current Thread.

        Thread thisThread = null;

        synchronized (sInstance) {

            // Iterates over the array of tasks
            for (int taskArrayIndex = 0; taskArrayIndex < uploadQueueSize; taskArrayIndex++) {

                PhotoTask photoTask = (PhotoTask) ((WriteFileRunnable) saveToFileTaskArray[taskArrayIndex]).photoTask;
                thisThread = photoTask.getCurrentThread();
                if (thisThread != null) {
                    thisThread.interrupt();
                }
            }

            // Iterates over the array of tasks
            for (int taskArrayIndex = 0; taskArrayIndex < downloadQueueSize; taskArrayIndex++) {

                PhotoTask photoTask = (PhotoTask) ((UpdateTblMediaDownloadedLocallyRunnable) updateDBTaskArray[taskArrayIndex]).photoTask;
                thisThread = photoTask.getCurrentThread();
                if (thisThread != null) {
                    thisThread.interrupt();
                }
            }

        }

    }


}
