/*
 * The runnable saves one photo task's bitmap to disk on a worker thread and talks to the task only
 * through TaskRunnableWriteFile. The thread is registered with the task only for the duration of
 * run, the bitmap and file name are read from the task, and the outcome goes back through
 * handleWriteFileState. An interrupt seen at either check ends the run with no state reported.
 */
package gr.mivilin.photofilemanager;

import android.graphics.Bitmap;
import android.os.Process;
import android.util.Log;

import gr.mivilin.classes.PickListTag;
import gr.mivilin.extras.Utils;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the task's bitmap into the Media folder under the tag's file name (the path
 * PhotoFileManager.startSavingFile tests), checking for interruption before and after the work,
 * then reports the state: completed, or failed when the file cannot be written.
 */
public class WriteFileRunnable implements Runnable {

    static final int WRITE_FILE_STATE_FAILED = -1;
    static final int WRITE_FILE_STATE_COMPLETED = 1;

    /**
     * The task object implements this contract: it gives the bitmap and tag, keeps the thread
     * reference so it can interrupt the write, and receives one of the two state constants.
     */
    interface TaskRunnableWriteFile {
        void setWriteFileThread(Thread thisThread);

        Bitmap getBitmap();

        PickListTag getPickListTag();

        void handleWriteFileState(int state);
    }

    TaskRunnableWriteFile photoTask;

    public WriteFileRunnable(TaskRunnableWriteFile photoTask) {

        this.photoTask = photoTask;
    }

    @Override
    public void run() {

        // The thread is registered first so it can be interrupted during the work; the finally
        // block unregisters it.
        photoTask.setWriteFileThread(Thread.currentThread());

        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        try {
            if (Thread.interrupted()) {
                Log.d("interrupted", "write file");
                throw new InterruptedException();
            }

            String fileName = photoTask.getPickListTag().getFileName();
            Utils.createFolder(Utils.media_directory_name);
            // The file goes to the working folder plus "/Media/" plus the tag's file name, and
            // FileOutputStream truncates any existing file of that name.
            FileOutputStream outputStream = new FileOutputStream(Utils.getWorkingFolderAbsolutePath() + "/Media/" + fileName);
            // PNG files keep their format; every other name is written as JPEG.
            photoTask.getBitmap().compress(fileName.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.close();

            if (Thread.interrupted()) {
                Log.d("interrupted", "write file");
                throw new InterruptedException();
            }
            // The state is reported only after the second interrupt check, so an interrupt that
            // arrives during compression suppresses the completed report.
            photoTask.handleWriteFileState(WRITE_FILE_STATE_COMPLETED);
        } catch (IOException e) {
            // This comes from opening, writing or closing the stream.
            photoTask.handleWriteFileState(WRITE_FILE_STATE_FAILED);
        } catch (InterruptedException e) {
        } catch (NullPointerException e) {
            // A recycled task has no tag or bitmap; the run ends silently, as the database update
            // does.
        } finally {

            // Clearing the reference keeps the task from interrupting this thread once it has
            // moved on to other work.
            photoTask.setWriteFileThread(null);

            // Clears the Thread's interrupt flag
            Thread.interrupted();
        }

    }
}
