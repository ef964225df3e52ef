// Stands in for the ZXing Barcode Scanner app: answers the com.google.zxing.client.android.SCAN intent with SCAN_RESULT, the code it is shown.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

public class ScannerApp extends Activity {

    public static final String PACKAGE = "com.google.zxing.client.android";
    public static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";
    /** String extra of the starting intent: the code in front of the camera. Without it the scan is cancelled. */
    public static final String EXTRA_CODE = "code";

    /** Installs the scanner app: the package manager then resolves its SCAN intent. */
    public static void install(Context context) {
        ComponentName scanner = new ComponentName(PACKAGE, ScannerApp.class.getName());
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(scanner);
        IntentFilter filter = new IntentFilter(ACTION_SCAN);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(scanner, filter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String code = getIntent().getStringExtra(EXTRA_CODE);
        if (code == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent(ACTION_SCAN).putExtra("SCAN_RESULT", code));
        }
        finish();
    }
}
