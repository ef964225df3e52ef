// Stand-in for MVBarcodeReader's camera scanner screen: no camera, it answers the code it is handed in its intent.
package devliving.online.mvbarcodereader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.vision.barcode.Barcode;

public class BarcodeCaptureActivity extends Activity {

    /** String extra of the starting intent: the code in front of the camera. */
    public static final String EXTRA_CODE = "code";
    /** Parcelable extra of the result: the decoded Barcode. */
    public static final String EXTRA_BARCODE = "Barcode";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String code = getIntent().getStringExtra(EXTRA_CODE);
        // nothing in view: the scan is cancelled, as when the user leaves the scanner
        if (code == null) {
            setResult(RESULT_CANCELED);
        } else {
            Barcode barcode = new Barcode();
            barcode.rawValue = code;
            barcode.displayValue = code;
            barcode.valueFormat = Barcode.TEXT;
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_BARCODE, barcode));
        }
        finish();
    }
}
