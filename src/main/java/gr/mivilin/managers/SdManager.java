/*
 * Reports whether external storage is currently mounted with read-write access.
 */
package gr.mivilin.managers;

import android.os.Environment;

public class SdManager {
    public boolean isSdPresent() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
}
