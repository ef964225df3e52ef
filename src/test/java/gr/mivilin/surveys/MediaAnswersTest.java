/*
 * Robolectric tests that drive the survey form's media questions from start to finish, then save
 * and check the host database. Each test opens a new survey through the intro. It then taps a
 * question row, which either slides up the shared image chooser or starts another app for a
 * result. The other app is built by hand and its result is fed back to the form. setUp gets a
 * fresh web service and host data from TestHost.install and registers the stub camera, and
 * tearDown stops the service. save() runs last in each test, because it answers the required
 * questions and asserts that the form finished.
 */
package gr.mivilin.surveys;

import static gr.mivilin.surveys.TestHost.clickText;
import static gr.mivilin.surveys.TestHost.first;
import static gr.mivilin.surveys.TestHost.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

import devliving.online.mvbarcodereader.BarcodeCaptureActivity;

import gr.mivilin.application.SurveysApp;
import gr.mivilin.classes.MediaFileObject;
import gr.mivilin.extras.Utils;
import gr.mivilin.merchandize.signature.NewSignatureActivity;
import stubs.CameraApp;
import stubs.GalleryProvider;
import stubs.HostApp;
import stubs.ScannerApp;

@RunWith(RobolectricTestRunner.class)
@Config(application = SurveysApp.class)
public class MediaAnswersTest {

    /**
     * The Application that TestHost.install returns, used to open the host database and to
     * register the scanner stub.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = TestHost.install();
        // This must follow install, because the camera is registered with the package manager of
        // the application that install returns.
        CameraApp.install(app);
    }

    @After
    public void tearDown() throws Exception {
        // Each install starts a new service with its own in-memory database, so the old one has to
        // be stopped here.
        TestHost.stop();
    }

    @Test
    public void cameraPhotoWithCommentIsShownAndSavedWithItsDocImage() throws Exception {
        MainActivity main = TestHost.openNewSurvey(TestHost.openIntro());
        // Tapping the photo row does not start the camera itself; it only shows the sliding
        // chooser, which the assertion below checks.
        row(main, HostApp.Q_PHOTO).performClick();
        TestHost.settle();
        View chooser = main.findViewById(R.id.sliding_layout_container);
        assertEquals(View.VISIBLE, chooser.getVisibility());

        chooser.findViewById(R.id.question_image_chooser_photo_btn).performClick();
        // With a scene given, the camera stub writes a JPEG to the EXTRA_OUTPUT uri that the form
        // asked for and returns RESULT_OK.
        answer(main, new Intent().putExtra(CameraApp.EXTRA_SCENE, "Shelf 4"), CameraApp.class);
        ((EditText) chooser.findViewById(R.id.question_image_chooser_comment)).setText("Left side empty");
        chooser.findViewById(R.id.question_image_chooser_done_btn).performClick();
        TestHost.settle();

        View row = row(main, HostApp.Q_PHOTO);
        assertEquals(View.GONE, chooser.getVisibility());
        assertEquals("Left side empty", ((TextView) row.findViewById(R.id.display_value_btn_id)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.multiple_answers_btn).getVisibility());

        save(main);
        // Both the cursor and the database are closed by the try-with-resources block.
        try (SQLiteDatabase db = HostApp.openDatabase(app);
             Cursor image = db.rawQuery("SELECT DocImageID, DocImageFilePath, DocImageFilename, ImageComments, IsManual, "
                     + "DocImageThumbnail FROM tblDocImages", null)) {
            assertTrue(image.moveToFirst());
            assertEquals(1000, image.getInt(0));
            assertTrue(new File(image.getString(1)).exists());
            assertTrue(image.getString(2).endsWith(".jpg"));
            assertEquals("Left side empty", image.getString(3));
            // A camera capture is stored with IsManual '1', while the gallery pick in the next
            // test is stored with '0'.
            assertEquals("1", image.getString(4));
            assertNotNull(image.getString(5));
            // The answer points at the image twice: its SPicklist_ID equals the DocImageID (1000),
            // and its Store_Value equals the image's file name.
            assertEquals(image.getString(2), first("SELECT Store_Value FROM tblSurveyDataDetail WHERE SurveyQuestion_ID = "
                    + HostApp.Q_PHOTO + " AND SPicklist_ID = 1000"));
        }
    }

    @Test
    public void galleryImageIsCopiedIntoUploadAndCameraVideoKeptOnSave() throws Exception {
        // The PNG is written under DCIM/Camera before the gallery provider is installed and the
        // form opened, so that it exists when the chooser fills its grid.
        File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/shelf.png");
        picture.getParentFile().mkdirs();
        Files.write(picture.toPath(), HostApp.png(200, 150, Color.YELLOW, "Shelf"));
        GalleryProvider.install();
        MainActivity main = TestHost.openNewSurvey(TestHost.openIntro());

        row(main, HostApp.Q_PHOTO).performClick();
        TestHost.settle();
        View chooser = main.findViewById(R.id.sliding_layout_container);
        GridView gallery = chooser.findViewById(R.id.question_image_chooser_gallery);
        // The cell is matched by path and clicked with a real cell view. If the picture is not
        // listed, nothing is clicked, and the query after saving finds no row.
        for (int i = 0; i < gallery.getAdapter().getCount(); i++) {
            if (picture.getPath().equals(((MediaFileObject) gallery.getAdapter().getItem(i)).getMediaFileData())) {
                gallery.performItemClick(gallery.getAdapter().getView(i, null, gallery), i, i);
            }
        }
        chooser.findViewById(R.id.question_image_chooser_done_btn).performClick();
        TestHost.settle();

        row(main, HostApp.Q_VIDEO).performClick();
        TestHost.settle();
        // The video question uses the same chooser view as the photo question; its video button
        // starts the video capture.
        chooser.findViewById(R.id.question_image_chooser_video_btn).performClick();
        answer(main, new Intent().putExtra(CameraApp.EXTRA_SCENE, "Store front"), CameraApp.class);
        ((EditText) chooser.findViewById(R.id.question_image_chooser_comment)).setText("Entrance");
        chooser.findViewById(R.id.question_image_chooser_done_btn).performClick();
        TestHost.settle();
        assertEquals("Entrance", ((TextView) row(main, HostApp.Q_VIDEO).findViewById(R.id.display_value_btn_id)).getText().toString());

        save(main);
        // A gallery pick is copied into the upload directory under its own file name, and its
        // bytes must match the original.
        String copy = first("SELECT DocImageFilePath FROM tblDocImages WHERE DocImageFilename = 'shelf.png' AND IsManual = '0'");
        assertEquals(new File(Utils.getUploadDirectoryPath(), "shelf.png").getPath(), copy);
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(new File(copy).toPath()));
        String video = first("SELECT DocImageFilePath FROM tblDocImages WHERE ImageComments = 'Entrance' AND IsManual = '1'");
        // The video row must have an .mp4 name and a file that exists, whatever bytes the camera
        // wrote.
        assertTrue(video.endsWith(".mp4") && new File(video).exists());
    }

    @Test
    public void backWithTheChooserOpenDiscardsTheCapture() throws Exception {
        MainActivity main = TestHost.openNewSurvey(TestHost.openIntro());
        row(main, HostApp.Q_PHOTO).performClick();
        TestHost.settle();
        View chooser = main.findViewById(R.id.sliding_layout_container);
        chooser.findViewById(R.id.question_image_chooser_photo_btn).performClick();
        // The peek leaves the request queued, so answer() can still take it after the uri has been
        // read.
        Uri capture = shadowOf(main).peekNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        answer(main, new Intent().putExtra(CameraApp.EXTRA_SCENE, "Shelf 4"), CameraApp.class);
        // The capture is written into the upload directory under the last segment of the uri. Its
        // existence before Back is what lets the later check prove the file was deleted.
        File file = new File(Utils.getUploadDirectoryPath(), capture.getLastPathSegment());
        assertTrue(file.exists());

        // Back while the chooser is open must delete the captured file, hide the chooser and put
        // the prompt text back on the row.
        main.onBackPressed();
        TestHost.settle();
        assertFalse(file.exists());
        assertEquals(View.GONE, chooser.getVisibility());
        assertEquals(main.getString(R.string.click_here_to_choose_answers),
                ((TextView) row(main, HostApp.Q_PHOTO).findViewById(R.id.display_value_btn_id)).getText().toString());
    }

    @Test
    public void signatureFromTheHostAppIsSavedByItsId() throws Exception {
        MainActivity main = TestHost.openNewSurvey(TestHost.openIntro());
        row(main, HostApp.Q_SIGNATURE).performClick();
        // The signature row starts NewSignatureActivity directly, with no chooser. The empty
        // intent adds no extras, so the stub signs a new id.
        NewSignatureActivity signature = answer(main, new Intent(), NewSignatureActivity.class);
        // The id in the signature screen's result is the value that the saved answer must hold.
        String id = shadowOf(signature).getResultIntent().getStringExtra("SIGNATURE_ID");
        assertEquals(View.VISIBLE, row(main, HostApp.Q_SIGNATURE).findViewById(R.id.multiple_answers_btn).getVisibility());

        save(main);
        assertEquals(id, newAnswer(HostApp.Q_SIGNATURE));
        // The stub already wrote this tblSignature row, so this checks that the row is still there
        // after the save.
        assertEquals(id, first("SELECT signatureID FROM tblSignature WHERE signatureID = '" + id + "'"));
    }

    @Test
    public void barcodeFromTheCameraScannerIsShownAndClearEmptiesIt() throws Exception {
        MainActivity main = TestHost.openNewSurvey(TestHost.openIntro());
        // With the default scanning method, tapping the barcode area starts BarcodeCaptureActivity
        // for a result.
        row(main, HostApp.Q_BARCODE).findViewById(R.id.barcode_layout).performClick();
        answer(main, new Intent().putExtra(BarcodeCaptureActivity.EXTRA_CODE, "5201234567890"), BarcodeCaptureActivity.class);
        View row = row(main, HostApp.Q_BARCODE);
        assertEquals("5201234567890", ((TextView) row.findViewById(R.id.barcode_text)).getText().toString());

        // Clear must restore the scan prompt; the row is fetched again because the list may rebind
        // its views.
        row.findViewById(R.id.clear_btn).performClick();
        assertEquals(main.getString(R.string.click_here_to_scan),
                ((TextView) row(main, HostApp.Q_BARCODE).findViewById(R.id.barcode_text)).getText().toString());
    }

    @Test
    public void barcodeFromTheScannerAppIsSavedWhenScanningMethodIs1() throws Exception {
        try (SQLiteDatabase db = HostApp.openDatabase(app)) {
            // The configuration is changed before the form opens, so that the form reads the new
            // scanning method.
            db.execSQL("UPDATE Configuration SET configvalue = '1' WHERE configcode = 'SurveysScanningMethod'");
        }
        ScannerApp.install(app);
        MainActivity main = TestHost.openNewSurvey(TestHost.openIntro());
        row(main, HostApp.Q_BARCODE).findViewById(R.id.barcode_layout).performClick();
        // This checks the action the form asked for without consuming the request that answer()
        // will take.
        assertEquals(ScannerApp.ACTION_SCAN, shadowOf(main).peekNextStartedActivityForResult().intent.getAction());
        answer(main, new Intent().putExtra(ScannerApp.EXTRA_CODE, "QR-STORE-345"), ScannerApp.class);

        save(main);
        assertEquals("QR-STORE-345", newAnswer(HostApp.Q_BARCODE));
    }

    @Test
    public void photoOverMaxImageSizeIsCompressedAndKeepsItsRotation() throws Exception {
        try (SQLiteDatabase db = HostApp.openDatabase(app)) {
            // A limit of 30000 bytes is set before the form opens, and the 640x480 shot must
            // exceed it for the test to mean anything.
            db.execSQL("UPDATE Configuration SET configvalue = '30000' WHERE configcode = 'MaxImageSize'");
        }
        MainActivity main = TestHost.openNewSurvey(TestHost.openIntro());
        row(main, HostApp.Q_PHOTO).performClick();
        TestHost.settle();
        View chooser = main.findViewById(R.id.sliding_layout_container);
        chooser.findViewById(R.id.question_image_chooser_photo_btn).performClick();
        // answer() is not used here, because the file size has to be read after the camera writes
        // the photo but before the form gets the result and compresses it.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        CameraApp camera = Robolectric.buildActivity(CameraApp.class, new Intent(request.intent)
                .putExtra(CameraApp.EXTRA_SCENE, "Shelf 4").putExtra(CameraApp.EXTRA_ROTATION, 90)).setup().get();
        Uri capture = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File file = new File(Utils.getUploadDirectoryPath(), capture.getLastPathSegment());
        long taken = file.length();
        shadowOf(main).receiveResult(request.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        // The first half proves the shot started over the limit; the second proves the form shrank
        // that same file to 30000 bytes or less.
        assertTrue(taken > 30000 && file.length() <= 30000);
        chooser.findViewById(R.id.question_image_chooser_done_btn).performClick();
        TestHost.settle();

        save(main);
        // A shot taken with EXTRA_ROTATION 90, which the camera writes as EXIF
        // ORIENTATION_ROTATE_90, must be saved as rotationStep "1".
        assertEquals("1", first("SELECT rotationStep FROM tblDocImages"));
    }

    /** Starts the app that the form asked for last with the extras the user gives it, and hands its result back. */
    private static <T extends Activity> T answer(MainActivity main, Intent given, Class<T> type) throws Exception {
        // This takes the request off the shadow's queue, so each call answers a different request,
        // and it copies the intent so the form's own intent is not changed by the merged extras.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        T other = Robolectric.buildActivity(type, new Intent(request.intent).putExtras(given)).setup().get();
        // setup() runs the other activity's onCreate, where the stubs set their result and finish;
        // that result then reaches the form's onActivityResult.
        shadowOf(main).receiveResult(request.intent, shadowOf(other).getResultCode(), shadowOf(other).getResultIntent());
        TestHost.settle();
        return other;
    }

    /** Answers the required questions and saves. */
    private static void save(MainActivity main) throws Exception {
        clickText(row(main, HostApp.Q_RADIO), "Good");
        clickText(row(main, HostApp.Q_DISPLAY_COMPLETE), "Yes");
        TestHost.settle();
        shadowOf(main).clickMenuItem(R.id.save);
        TestHost.settle();
        // If saving is refused, for example because a required answer is missing, the form stays
        // open and this fails.
        assertTrue(main.isFinishing());
    }

    /** The stored answer of a question in the survey saved by the test (not the demo's). */
    private static String newAnswer(int questionId) throws Exception {
        // Excluding the demo's saved survey and the template leaves only rows from the survey this
        // test saved. first() gives the first match, or null when there is none.
        return first("SELECT Store_Value FROM tblSurveyDataDetail WHERE SurveyQuestion_ID = " + questionId
                + " AND SurveyData_ID NOT IN ('" + HostApp.SAVED_SURVEY_DATA_ID + "', '" + HostApp.TEMPLATE_SURVEY_DATA_ID + "')");
    }
}
