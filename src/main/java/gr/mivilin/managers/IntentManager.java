/*
 * Checks whether any installed activity can handle a bare action Intent by asking PackageManager
 * for default-category matches.
 */
package gr.mivilin.managers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.List;

public class IntentManager {

    public boolean isIntentAvailable(Context ctx, String action) {
        final PackageManager packageManager = ctx.getPackageManager();
        final Intent intent = new Intent(action);
        List resolveInfo =
                packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // True as soon as at least one activity resolves.
        return resolveInfo.size() > 0;
    }

}
