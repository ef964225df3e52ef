// Stands in for the device's camera app: answers the MediaStore photo and video capture intents by writing what it is shown to the EXTRA_OUTPUT uri.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Random;

public class CameraApp extends Activity {

    public static final String PACKAGE = "com.android.camera2";
    /** String extra of the starting intent: what is in front of the camera. Without it the user leaves the camera. */
    public static final String EXTRA_SCENE = "scene";
    /** int extra of the starting intent: how far the device is turned clockwise (0, 90, 180, 270), kept in the photo's EXIF orientation. */
    public static final String EXTRA_ROTATION = "rotation";

    /** Makes the camera app known to the package manager as the handler of the capture intents. */
    public static void install(Context context) {
        ComponentName camera = new ComponentName(PACKAGE, CameraApp.class.getName());
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(camera);
        for (String action : new String[] {MediaStore.ACTION_IMAGE_CAPTURE, MediaStore.ACTION_VIDEO_CAPTURE}) {
            IntentFilter filter = new IntentFilter(action);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(context.getPackageManager()).addIntentFilterForActivity(camera, filter);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String scene = getIntent().getStringExtra(EXTRA_SCENE);
        Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (scene == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // A light scene with the grain of a real sensor (the same for the same scene), and its text.
        int[] pixels = new int[640 * 480];
        Random grain = new Random(scene.hashCode());
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = Color.rgb(200 + grain.nextInt(40), 200 + grain.nextInt(40), 200 + grain.nextInt(40));
        }
        Bitmap frame = Bitmap.createBitmap(pixels, 640, 480, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(frame);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(48);
        canvas.drawText(scene, 20, 240, paint);
        try {
            // The shot is encoded into a file of its own first, where the EXIF orientation is written.
            File shot = File.createTempFile("shot", ".jpg", getCacheDir());
            try (OutputStream out = new FileOutputStream(shot)) {
                frame.compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
            // A video is its one frame, as Motion JPEG; the photo records how the device was held.
            if (MediaStore.ACTION_IMAGE_CAPTURE.equals(getIntent().getAction())) {
                int rotation = getIntent().getIntExtra(EXTRA_ROTATION, 0);
                ExifInterface exif = new ExifInterface(shot.getPath());
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(rotation == 90 ? ExifInterface.ORIENTATION_ROTATE_90
                        : rotation == 180 ? ExifInterface.ORIENTATION_ROTATE_180
                        : rotation == 270 ? ExifInterface.ORIENTATION_ROTATE_270 : ExifInterface.ORIENTATION_NORMAL));
                exif.saveAttributes();
            }
            // This stub only writes to the EXTRA_OUTPUT uri and returns RESULT_OK with no result
            // data. A camera app started without EXTRA_OUTPUT returns a small bitmap in the
            // result's "data" extra instead, which this stub does not do.
            try (OutputStream out = getContentResolver().openOutputStream(output)) {
                out.write(Files.readAllBytes(shot.toPath()));
            }
            shot.delete();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        setResult(RESULT_OK);
        finish();
    }
}
