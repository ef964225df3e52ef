/*
 * Checks small utility classes one at a time under Robolectric: a Retrofit ping against a local
 * weather server, decimal formatting and parsing in two locales, password hashing and string
 * encryption, JPEG compression to a byte limit, a file manager that deletes old dated files, and
 * the time stamp of the web-service query log. Tests that change the default Locale or TimeZone
 * restore it in finally, because both are JVM-wide and would leak into later tests. Written files
 * live under the cache directory or the working folder and are checked by reading their bytes
 * back.
 */
package gr.mivilin.extras;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import gr.jalrafen.imageutils.BitmapUtils;
import gr.mivilin.FileManager;
import gr.mivilin.application.SurveysApp;
import gr.mivilin.databasecommunication.CommunicationWithWSReporter;
import gr.mivilin.usageclasses.FormatFunctions;
import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.Retrofit;
import stubs.WeatherServer;

/** Ping, number formats, hashing and encryption, image compression, dated and web-service logs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SurveysApp.class)
public class HelpersTest {

    @Test
    public void pingServiceReachesAServer() throws Exception {
        WeatherServer server = new WeatherServer();
        server.start();
        try {
            // The builder needs a base URL, but pingWebService is handed the full address, query
            // string included.
            PingService ping = new Retrofit.Builder().baseUrl(server.getBaseUrl()).build().create(PingService.class);
            Response<ResponseBody> answer = ping.pingWebService(server.getBaseUrl() + "weather?lat=1&lon=1").execute();
            assertEquals(200, answer.code());
        } finally {
            // The server is stopped in finally so it is also stopped when an assertion fails.
            server.stop();
        }
    }

    @Test
    public void formatFunctionsFormatAndParseNumbers() {
        String format = FormatFunctions.DEFAULT_SIEBEN_DECIMALFORMAT;
        // Two decimals give a pattern with two optional fraction digits: #0.##.
        assertEquals("#0.##", FormatFunctions.GetDecimalFormat(2));
        // The default format groups thousands and always prints two decimals, so 1234.5 becomes
        // 1,234.50.
        assertEquals("1,234.50", FormatFunctions.FormatDecimal(1234.5f, format));
        assertEquals(1234.5f, FormatFunctions.parseToFloat("1,234.50", format), 0);
        // Text that is not a number gives NaN instead of an exception.
        assertTrue(FormatFunctions.parseToFloat("abc", format).isNaN());
        // BigDecimal.equals also compares scale, so the parsed value must be 1234.5 with scale 1,
        // not 1234.50.
        assertEquals(new BigDecimal("1234.5"), FormatFunctions.parseToBigDecimal("1,234.50", format));
        Locale saved = Locale.getDefault();
        try {
            // Where the decimal separator is a comma, a typed dot still counts as one.
            Locale.setDefault(new Locale("el", "GR"));
            // In el-GR the separators swap: a dot groups thousands and a comma marks decimals.
            assertEquals("1.234,50", FormatFunctions.FormatDecimal(1234.5f, format));
            assertEquals(12.5f, FormatFunctions.parseToFloat("12.5", format), 0);
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    public void hashingVerifiesOnlyTheRightPasswordAndEncryptionRoundTrips() throws Exception {
        String stored = new SecureRSAHashing("s3cret").createHashedCode();
        // The hashed output is fed back into the constructor, and verifyCodes then compares plain
        // passwords against it; one extra character already fails.
        SecureRSAHashing check = new SecureRSAHashing(stored);
        assertTrue(check.verifyCodes("s3cret"));
        assertFalse(check.verifyCodes("s3cret!"));

        // Greek letters and an ampersand check that non-ASCII and special characters survive the
        // round trip.
        String encrypted = Utils.Encrypt("Καλημέρα & hello");
        assertNotEquals("Καλημέρα & hello", encrypted);
        assertEquals("Καλημέρα & hello", Utils.Decrypt(encrypted));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bitmapUtilsCompressesALargeJpegUnderItsLimit() throws Exception {
        File jpg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        // A fixed seed of 7 makes the pixels, and so the file size and limit, the same on every
        // run; random noise also keeps JPEG from shrinking the photo much at quality 100.
        Random random = new Random(7);
        int[] pixels = new int[800 * 600];
        for (int i = 0; i < pixels.length; i++) {
            // The OR makes every pixel fully opaque, while the random value fills the 24 colour
            // bits.
            pixels[i] = 0xFF000000 | random.nextInt(0x1000000);
        }
        Bitmap photo = Bitmap.createBitmap(pixels, 800, 600, Bitmap.Config.ARGB_8888);
        try (OutputStream out = new FileOutputStream(jpg)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // The limit is half the quality-100 file, so compressImage must at least halve its size.
        int limit = (int) (jpg.length() / 2);

        assertTrue(BitmapUtils.compressImage(jpg.getPath(), limit));
        assertTrue(jpg.length() + " > " + limit, jpg.length() < limit);
        // The width is still 800, so the limit must be met without scaling the image down.
        assertEquals(800, BitmapFactory.decodeFile(jpg.getPath()).getWidth());

        // A partly written photo that cannot be decoded fails and is left as it is.
        File partial = new File(jpg.getParentFile(), "partial.jpg");
        // The first 100 bytes of the JPEG form a file that cannot be decoded.
        byte[] start = Arrays.copyOf(Files.readAllBytes(jpg.toPath()), 100);
        Files.write(partial.toPath(), start);
        assertFalse(BitmapUtils.compressImage(partial.getPath(), 50));
        // The failed call leaves the file's bytes exactly as they were.
        assertArrayEquals(start, Files.readAllBytes(partial.toPath()));
    }

    @Test
    public void fileManagerWritesItsDatedFileAndRemovesOldOnes() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "logs");
        new File(dir, "2020").mkdirs();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar calendar = Calendar.getInstance();
        String today = day.format(calendar.getTime()) + ".log";
        calendar.add(Calendar.DATE, -3);
        // The kept file is dated three days back; both 2020 files, one at top level and one in the
        // 2020 subfolder, are meant to be deleted.
        File recent = new File(dir, day.format(calendar.getTime()) + ".log");
        File old = new File(dir, "2020-01-01.log");
        File oldInSubFolder = new File(dir, "2020/2020-01-02.log");
        for (File file : new File[]{recent, old, oldInSubFolder}) {
            assertTrue(file.createNewFile());
        }

        FileManager manager = new FileManager(dir.getPath(), today);
        // init runs before writeFile, and the old files are checked only after both.
        manager.init("log");
        manager.writeFile("first entry\n");

        assertFalse(old.exists());
        // Files are removed from subfolders too, while the three-day-old file survives, so the age
        // cutoff lies beyond three days.
        assertFalse(oldInSubFolder.exists());
        assertTrue(recent.exists());
        // The file for today did not exist before, so its whole UTF-8 content is the one entry
        // written.
        assertEquals("first entry\n", new String(Files.readAllBytes(new File(dir, today).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void webServiceLogStampsEntriesWithA24HourClock() throws Exception {
        TimeZone saved = TimeZone.getDefault();
        try {
            // A zone where it is now 18:xx, so a 12-hour stamp would be twelve hours off.
            int offset = 18 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
            TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.US, "GMT%+d", offset > 14 ? offset - 24 : offset)));
            File log = new File(Utils.getWorkingFolderAbsolutePath(), "DatabaseQuerries.txt");
            // Deleting the log first leaves exactly one entry in it, which the full-text match
            // below needs.
            log.delete();
            long before = System.currentTimeMillis();

            CommunicationWithWSReporter.writeToFile("select 1");

            String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
            // The whole file must be a dash, the stamp, the SQL, a newline and a line of dashes,
            // with nothing before or after.
            Matcher entry = Pattern.compile("^- (\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d): select 1\n -+$").matcher(text);
            assertTrue(text, entry.matches());
            long stamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(entry.group(1)).getTime();
            // The stamp, parsed with HH, must lie within 60 seconds of the time taken before the
            // write.
            assertTrue(entry.group(1), Math.abs(stamp - before) < 60_000);
        } finally {
            TimeZone.setDefault(saved);
        }
    }
}
