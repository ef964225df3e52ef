/*
 * Static helpers shared across the app: resolving and creating the working, upload, cache and
 * database folders on device storage, and building media URLs from a template. They also read
 * device and package identifiers, run a symmetric string cipher, and handle assorted text, number,
 * date and view tasks. Every folder method reads the static mFlavoredFolder, so setFlavoredFolder
 * must run before any path is requested. Those methods go through checkFolderAbnormalities, which
 * lets a few fixed folder names that already exist win over the flavored one. Most methods catch
 * failures and return null, an empty string, a dash or a fallback path instead of throwing.
 */
package gr.mivilin.extras;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.util.SparseArray;
import android.util.TypedValue;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Utils {
    /**
     * Shared by every folder method as the subfolder name under the storage root; it keeps its
     * value until setFlavoredFolder is called again.
     */
    private static String mFlavoredFolder = "";

    public static String getFlavoredFolder() {
        return mFlavoredFolder;
    }

    public static void setFlavoredFolder(String foldername) {
        mFlavoredFolder = foldername;
    }

    /**
     * Builds the public Documents directory plus "/" plus mFlavoredFolder and creates it when
     * missing. An existing fixed folder found by checkFolderAbnormalities is returned first, and
     * when mkdirs fails the bare Documents path is returned, so the result is never null.
     */
    public static String getWorkingFolderAbsolutePath() {
        StringBuilder sb = new StringBuilder();
        String documentsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath();
        if (documentsDir != null) {
            sb.append(documentsDir);
        } else {
            sb.append("/data/data/" + ErrorReporter.getPackageName());
        }

        String absolute = sb.toString();

        // An existing flavored folder is returned here with a trailing slash, while one created
        // below comes back without it, so callers cannot rely on the path's ending.
        String correctFolder = checkFolderAbnormalities(sb.toString());
        if (correctFolder != "") {
            return correctFolder;
        }

        File folder = new File(sb.append("/" + mFlavoredFolder).toString());

        boolean success = true;
        if (!folder.exists()) {
            success = folder.mkdirs();
        }

        if (success) {
            return folder.getAbsolutePath();
        } else {
            return absolute;
        }
    }


    /**
     * Checks in a fixed order and returns the first hit as root plus name plus "/". For the
     * FieldSalesReady flavor that folder is created and returned even if creation fails. Otherwise
     * the first of the three folder names below that already exists wins, and an empty string
     * means none exists yet.
     */
    private static String checkFolderAbnormalities(String folderRoot) {
        if (mFlavoredFolder.equalsIgnoreCase("FieldSalesReady")) {
            createFieldSalesReadyFolder(folderRoot);
            return folderRoot + "/FieldSalesReady/";
        }

        File folder = new File(folderRoot.toString() + "/PocketBizEnteprise");
        if (folder.exists())
            return folderRoot.toString() + "/PocketBizEnteprise/";

        folder = new File(folderRoot.toString() + "/" + mFlavoredFolder);
        if (folder.exists())
            return folderRoot.toString() + "/" + mFlavoredFolder + "/";

        folder = new File(folderRoot + "/PocketBizMerchandize");
        if (folder.exists())
            return folderRoot + "/PocketBizMerchandize/";

        return "";

    }

    /**
     * Returns true when the folder already exists as well as when mkdirs creates it; false only
     * when mkdirs fails.
     */
    public static boolean createFieldSalesReadyFolder(String folderRoot) {

        File folder = new File(folderRoot + "/FieldSalesReady");
        if (!folder.exists()) {
            return folder.mkdirs();
        } else {
            return true;
        }
    }

    /**
     * Unlike getWorkingFolderAbsolutePath, this resolves against the external storage root rather
     * than Documents and returns only the folder's last path segment, or an empty string when the
     * flavored folder cannot be created.
     */
    public static String getWorkingFolderName() {
        StringBuilder sb = new StringBuilder();
        String externalFolder = Utils.getExternalMemoryAbsolutePath();
        if (externalFolder != null) {
            sb.append(externalFolder);
        } else {
            sb.append("/data/data/" + ErrorReporter.getPackageName());
        }
        String correctFolder = checkFolderAbnormalities(sb.toString());
        if (correctFolder != "") {
            // Drops the trailing slash, then keeps the text after the last slash: "/root/Name/"
            // becomes "/root/Name" and then "Name".
            correctFolder = correctFolder.substring(0, correctFolder.lastIndexOf("/"));
            correctFolder = correctFolder.substring(correctFolder.lastIndexOf("/") + 1);
            return correctFolder;
        }
        File folder = new File(sb.append("/" + mFlavoredFolder).toString());

        boolean success = true;
        if (!folder.exists()) {
            success = folder.mkdirs();
        }

        return success ? mFlavoredFolder : "";
    }


    /**
     * With withEnding false, only the app-internal databases directory is returned. Otherwise the
     * path lives under the external storage root, falling back to the internal path when storage
     * is not mounted and to the root itself when the flavored folder cannot be created. Every
     * returned path ends with a slash.
     */
    public static String getFullDatabasePath(boolean withEnding, Context appContext) {
        String internalPath = "/data/data/" + appContext.getPackageName() + "/databases/";
        if (!withEnding) {
            return internalPath;
        }

        String externalPath = getExternalMemoryAbsolutePath();
        if (externalPath == null) {
            return internalPath;
        }

        String correctFolder = checkFolderAbnormalities(externalPath.toString());
        if (correctFolder != "") {
            return correctFolder;
        }
        
        File dbFile = new File(externalPath + "/" + getFlavoredFolder());
        boolean success = true;
        if (!dbFile.exists()) {
            success = dbFile.mkdirs();
        }

        if (success) {
            return externalPath + "/" + Utils.getFlavoredFolder() + "/";
        } else {
            return externalPath + "/";
        }
    }


    /**
     * Creates Upload under the working folder and writes a .nomedia marker there on every call so
     * the media scanner skips its files; if the subfolder cannot be made, the working folder
     * itself is returned.
     */
    public static String getUploadDirectoryPath() {
        String workingFolder = getWorkingFolderAbsolutePath();
        File folder = new File(workingFolder + "/Upload");
        boolean success = true;
        if (!folder.exists())
            success = folder.mkdirs();

        if (success) {
            createNoMediaFileInUploadFolder(folder.getAbsoluteFile());
            return folder.getAbsolutePath();
        } else {
            return workingFolder;
        }
    }

    /**
     * Same pattern as getUploadDirectoryPath with a Cache subfolder, but no .nomedia marker is
     * written.
     */
    public static String getCacheDirectoryPath() {
        String workingFolder = getWorkingFolderAbsolutePath();
        File folder = new File(workingFolder + "/Cache");
        boolean success = true;
        if (!folder.exists())
            success = folder.mkdirs();

        if (success) {
            return folder.getAbsolutePath();
        } else {
            return workingFolder;
        }
    }

    /**
     * Deletes only direct children, and File.delete fails on non-empty subdirectories, so those
     * remain. The .nomedia marker written by getUploadDirectoryPath is deleted too and comes back
     * on the next call to that method.
     */
    public static void clearUploadDirectory() {
        File mediaDir = new File(getUploadDirectoryPath());

        if (mediaDir.exists() && mediaDir.isDirectory()) {
            for (File child : mediaDir.listFiles())
                child.delete();
        }
    }

    /**
     * Same single-level deletion as clearUploadDirectory, applied to the Cache folder.
     */
    public static void clearCacheDirectory() {
        File mediaDir = new File(getCacheDirectoryPath());

        if (mediaDir.exists() && mediaDir.isDirectory()) {
            for (File child : mediaDir.listFiles())
                child.delete();
        }
    }



    public static final String media_directory_name = "Media";
    /**
     * Extensions are stored without a leading dot, matching what getFileExtension returns, and
     * isSupportedExtension compares them ignoring case.
     */
    public static final String[] image_extensions = {"jpg", "gif", "png", "bmp"};
    public static final String[] video_extensions = {"3gp", "mp4"};

    /**
     * Returns null unless the state is exactly MEDIA_MOUNTED, so a read-only mount also counts as
     * unavailable.
     */
    public static String getExternalMemoryAbsolutePath() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return null;
    }

    /**
     * The path is taken relative to the working folder, with a slash inserted when it lacks one;
     * true when the folder already existed or mkdirs created it.
     */
    public static boolean createFolder(String path) {

        StringBuilder sb = new StringBuilder();
        sb.append(getWorkingFolderAbsolutePath());
        if (!path.startsWith("/")) {
            sb.append("/");
        }
        sb.append(path);

        File folder = new File(sb.toString());

        boolean success = true;
        if (!folder.exists()) {
            success = folder.mkdirs();
        }
        return success;
    }

    /**
     * Cuts web_service back to its base ending in a slash and fills $webservice$, $username$,
     * $password$ and $companyid$ in urlTemplate. Credentials are URL-encoded so reserved
     * characters survive in a query string. A failure while trimming, such as a null service,
     * yields "".
     */
    public static String getMediaURL(String web_service, String username, String password, int company_id, String urlTemplate) {

        // web service format like: ex http://203.0.113.10/ExampleWebService/Service.asmx
        try {
            if (web_service.endsWith("/")) {
                web_service = web_service.substring(0, web_service.length() - 1);//Remove the trailing slash to properly get the web service url for media files
            }
            // Keeps everything up to and including the last slash: "a/b/svc/" becomes "a/b/svc"
            // above and then "a/b/" here.
            web_service = web_service.substring(0, web_service.lastIndexOf("/") + 1);
        } catch (Exception ex) {
            return "";
        }

        return (urlTemplate.replace("$webservice$", web_service).replace("$username$", URLEncoder.encode(username))
                .replace("$password$", URLEncoder.encode(password)).replace("$companyid$", company_id + ""));


    }

    /**
     * Returns the text after the last dot: "clip.final.mp4" gives "mp4", and a name without a dot
     * is returned whole.
     */
    public static String getFileExtension(String filename) {
        String[] parts = filename.split("\\.");
        return parts[parts.length - 1];
    }

    public static boolean isSupportedExtension(String extension, String[] supported) {
        for (int counter = 0; counter < supported.length; counter++) {
            if (extension.equalsIgnoreCase(supported[counter])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the body stream only for HTTP 200, after following redirects. It returns null for a
     * malformed URL, a non-HTTP scheme, any other status or any I/O failure. https passes the
     * instanceof check because HttpsURLConnection extends HttpURLConnection. The caller owns the
     * returned stream and must close it.
     */
    public static InputStream OpenHttpConnection(String urlString) {
        InputStream in = null;
        int response;

        URL url;
        URLConnection conn = null;
        try {
            url = new URL(urlString);
            conn = url.openConnection();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }


        if (!(conn instanceof HttpURLConnection))
            return null;

        try {
            HttpURLConnection httpConn = (HttpURLConnection) conn;
            httpConn.setAllowUserInteraction(false);
            httpConn.setInstanceFollowRedirects(true);
            httpConn.setRequestMethod("GET");
            httpConn.connect();
            response = httpConn.getResponseCode();
            if (response == HttpURLConnection.HTTP_OK) {
                in = httpConn.getInputStream();
            }
        } catch (Exception ex) {
        }
        return in;
    }

    public static final String EURO = "\u20ac";


    /**
     * From Android 10 on, the ANDROID_ID secure setting is read, since
     * TelephonyManager.getDeviceId is not available to regular apps there. Earlier versions ask
     * TelephonyManager, which needs the phone-state permission. Any exception, such as a missing
     * permission, gives "-".
     */
    public static String getDeviceId(Context cxt) {
        try {
            String deviceID;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                deviceID = Settings.Secure.getString(cxt.getContentResolver(), Settings.Secure.ANDROID_ID);
            } else {
                TelephonyManager telephonyManager = (TelephonyManager) cxt
                        .getSystemService(Context.TELEPHONY_SERVICE);
                deviceID = telephonyManager.getDeviceId();
            }

            return deviceID;
        } catch (Exception e) {
            return "-";
        }
    }

    /**
     * Returns "" from Android 10 on and "-" on any exception; otherwise whatever TelephonyManager
     * reports, which may be null.
     */
    public static String getSimSerialNumber(Context cxt) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                return "";

            TelephonyManager telephonyManager = (TelephonyManager) cxt
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String simSerialNumber = telephonyManager.getSimSerialNumber();

            return simSerialNumber;
        } catch (Exception e) {
            return "-";
        }
    }

    /**
     * Reads this app's sharedUserId and lists every installed package that shares it; returns ""
     * when the app's own package info cannot be read.
     */
    public static String getAllPackagesInfo(Context context) {

        PackageManager manager = context.getPackageManager();
        PackageInfo mainPackageInfo = null;
        try {
            mainPackageInfo = manager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
        // When no sharedUserId is declared this is null, no package can match, and the result is
        // an empty string.
        String userId = mainPackageInfo.sharedUserId;

        return getAllPackagesInfo(manager, userId);
    }

    public static String getAllPackagesInfo(PackageManager manager, String userId) {
        ArrayList<PInfo> apps = getInstalledApps(manager, userId);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < apps.size(); i++) {
            // Joins entries as "name, version - name, version"; the separator left after the last
            // entry is cut below.
            sb.append(apps.get(i).prettyPrint()).append(" - ");
        }
        if (sb.toString().endsWith(" - ")) {
            sb.delete(sb.length() - 3, sb.length());
        }
        return sb.toString();
    }

    /**
     * @return All packages that have declared the sharedUserId as provided in the parameter
     */
    public static ArrayList<PInfo> getInstalledApps(PackageManager manager, String userId) {
        ArrayList<PInfo> res = new ArrayList<PInfo>();
        List<PackageInfo> packs = manager.getInstalledPackages(0);

        for (int i = 0; i < packs.size(); i++) {
            PackageInfo p = packs.get(i);

            // The comparison ignores case, and packages declaring no sharedUserId are skipped
            // before it.
            if (p.sharedUserId != null && p.sharedUserId.equalsIgnoreCase(userId)) {
                PInfo newInfo = new PInfo();
                newInfo.appname = p.applicationInfo.loadLabel(manager).toString();
                newInfo.versionName = p.versionName;
                res.add(newInfo);
            }
        }
        return res;
    }

    public static class PInfo {
        private String appname = "";
        private String versionName = "";

        private String prettyPrint() {
            return appname + ", " + versionName;
        }
    }

    /**
     * Applies AES in CBC mode with PKCS5 padding to the UTF-8 bytes, then Base64-encodes the
     * result with line breaks removed so it fits on one line. Decrypt reverses exactly these
     * steps, so both must keep the same key derivation, mode and padding. Returns null on any
     * failure.
     */
    public static String Encrypt(String text) {
        try {

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            byte[] initialVector = new byte[16];
            // Copies at most 16 bytes of key into a 16-byte buffer, leaving any remainder zero;
            // that one buffer serves as both the AES key and the IV.
            System.arraycopy(key, 0, initialVector, 0, (key.length > initialVector.length ? initialVector.length : key.length));
            SecretKeySpec secretKeySpec = new SecretKeySpec(initialVector, "AES");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, new IvParameterSpec(initialVector));
            byte[] textInBytes = cipher.doFinal(text.getBytes("UTF-8"));

            String encryptedText = Base64.encodeToString(textInBytes, Base64.DEFAULT).replace("\n", "");

            return encryptedText;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decodes Base64, then decrypts with the same key and IV derivation as Encrypt. Returns null
     * for any failure, including malformed Base64, mismatched key bytes or bad padding.
     */
    public static String Decrypt(String encrypted) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            byte[] initialVector = new byte[16];
            System.arraycopy(key, 0, initialVector, 0, (key.length > initialVector.length ? initialVector.length : key.length));
            SecretKeySpec secretKeySpec = new SecretKeySpec(initialVector, "AES");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, new IvParameterSpec(initialVector));
            byte[] encryptedTextBytes = Base64.decode(encrypted, Base64.DEFAULT);
            byte[] decriptedTextBytes = cipher.doFinal(encryptedTextBytes);
            String decriptedText = new String(decriptedTextBytes, "UTF-8");

            return decriptedText;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;

    }

    // Placeholder key material
    private static final byte[] key = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Streams in 1 KB chunks and creates or overwrites out. The loop ends when read returns -1,
     * and try-with-resources closes both streams even when an exception propagates to the caller.
     */
    public static void fileCopy(File in, File out) throws IOException {
        try (InputStream fis = new FileInputStream(in);
             OutputStream fos = new FileOutputStream(out)) {
            byte[] buf = new byte[1024];
            int i = 0;
            while ((i = fis.read(buf)) > 0) {
                fos.write(buf, 0, i);
            }

            fos.flush();
        }
    }

    /**
     * Masks off the alpha byte and zero-pads to six hex digits: 0x80FF0000 gives "#FF0000", and
     * 0xFF gives "#0000FF".
     */
    public static String convertColorIntToHex(int color) {
        return String.format("#%06X", (0xFFFFFF & color));
    }

    /**
     * Besides what StringUtils.isNotBlank rejects, the literal word null in any letter case is
     * also treated as empty.
     */
    public static boolean isNotNullorEmpty(String tmp) {
        return StringUtils.isNotBlank(tmp) && !tmp.equalsIgnoreCase("null");
    }

    /**
     * Returns the resource id the attribute resolves to after following references; 0 when it does
     * not resolve or resolves to a plain value rather than a resource.
     */
    public static int getThemeAttrs(Resources.Theme theme, int attr) {
        TypedValue value = new TypedValue();
        theme.resolveAttribute(attr, value, true);
        return value.resourceId;
    }

    /**
     * Replaces every case-insensitive match of bValue in source.
     *
     * @param source      <code>String</code>, the source string
     * @param bValue      <code>String</code>, the string to be looked for to be replaced
     * @param replacement <code>String</code>, the string that replaces the matches
     * @return the resulting string
     */
    public static String replaceCaseInsensitive(String source, String bValue, String replacement) {
        String newString = source;

        // Pattern.quote makes bValue match literally, and quoteReplacement stops $ and \ in the
        // replacement from being read as group references. Flags i and u give Unicode-aware case
        // folding, while d only changes line terminators. Example: "Total TOTAL" with bValue
        // "total" and replacement "$5" gives "$5 $5".
        newString = newString.replaceAll("(?iud)" + Pattern.quote(bValue), Matcher.quoteReplacement(replacement));

        return newString;
    }

    /**
     * Blank input is false. Anything Float.parseFloat accepts passes, such as "1e3" or "-2.5f",
     * but NaN, Infinity and overflowing input like "1e40", which parses to Infinity, are rejected.
     */
    public static boolean checkForValidFloatNumber(String value) {
        if (StringUtils.isBlank(value))
            return false;
        boolean isNumber = false;
        Float number;
        try {
            number = Float.parseFloat(value);
            if (!number.isNaN() && !number.isInfinite())
                isNumber = true;
        } catch (Exception e) {
            isNumber = false;
        }
        return isNumber;
    }

    public static boolean isInteger(String s) {
        return isInteger(s, 10);
    }

    /**
     * Only characters are checked, not range. "" and "-" alone fail, "-12" passes, "ff" passes
     * with radix 16, and a 30-digit string passes even though it overflows int; a null string
     * throws.
     */
    public static boolean isInteger(String s, int radix) {
        if (s.isEmpty()) return false;
        for (int i = 0; i < s.length(); i++) {
            if (i == 0 && s.charAt(i) == '-') {
                if (s.length() == 1) return false;
                else continue;
            }
            if (Character.digit(s.charAt(i), radix) < 0) return false;
        }
        return true;
    }

    /**
     * Matches the shortest run of non-space characters between two dollar signs, so "$a$ and $b$"
     * yields "$a$" and "$b$"; getMediaURL templates use the same $name$ form.
     */
    public static final String TOKEN_IDENTIFIER_REGEX = "\\$\\S+?\\$";
    public static final Pattern PATTERN_TOKENFINDER = Pattern.compile(TOKEN_IDENTIFIER_REGEX);

    /**
     * Null in gives null out; values come out in ascending key order and the keys themselves are
     * dropped.
     */
    public static <C> List<C> asList(SparseArray<C> sparseArray) {
        if (sparseArray == null) return null;
        List<C> arrayList = new ArrayList<C>(sparseArray.size());
        for (int i = 0; i < sparseArray.size(); i++)
            arrayList.add(sparseArray.valueAt(i));
        return arrayList;
    }

    /**
     * Looks the platform dimen up by name; returns 0 when no such resource exists.
     */
    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    /**
     * Function to check if the app is release or debug
     *
     * @return {@link Boolean}
     */
    public static boolean isRelease(Context context) {
        // If the package lookup fails, this stays false and the method reports a release build.
        boolean isDebuggable = false;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            isDebuggable = (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return !isDebuggable;
    }

    /**
     * @param cursor     in which it will search the column
     * @param columnName in which it will search if it is null or not
     * @return true if the column is not null or else false
     */
    public static boolean checkStringFromCursorIsNull(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndex(columnName);
        return !(index == -1 || cursor.getString(index) == null || cursor.getString(index).equalsIgnoreCase("null"));
    }

    /**
     * True for blank input or when the trimmed value equals defValue ignoring case; a null
     * defValue never matches.
     */
    public static boolean isEmptyOrDefaultValue(String value, String defValue) {
        if (StringUtils.isBlank(value) || value.trim().equalsIgnoreCase(defValue))
            return true;
        else
            return false;
    }

    /**
     * Returns tokens in the order found, duplicates kept, and an empty array when there are none.
     */
    public static String[] tokenFinder(String replacement) {
        ArrayList<String> matches = new ArrayList<String>();

        Matcher matcher = PATTERN_TOKENFINDER.matcher(replacement);
        while (matcher.find()) {
            matches.add(matcher.group());
        }

        return matches.toArray(new String[matches.size()]);
    }

    /**
     * Replaces only when token appears in tokens ignoring case, but String.replace itself is
     * case-sensitive, so it swaps the exact text of token. Example: tokens {"$user$"} with token
     * "$user$" replaces every "$user$". A duplicate entry repeats a replace that then finds
     * nothing.
     */
    public static String replaceTokenIfNeeded(String generated_replacement, String token, String new_replacement, String[] tokens) {
        if (tokens == null || tokens.length == 0) return generated_replacement;

        for (String item : tokens) {
            if (item != null && item.equalsIgnoreCase(token))
                generated_replacement = generated_replacement.replace(token, new_replacement);
        }

        return generated_replacement;
    }

    /**
     * Builds a context for this app's own package with its code loaded; returns null when the
     * package name cannot be found.
     */
    public static Context createMainApplicationContext(Context appContext) {
        Context context = null;
        try {
            context = appContext.createPackageContext(appContext.getPackageName(),
                    Context.CONTEXT_INCLUDE_CODE);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return context;
    }

    /**
     * Only weekends and holidays on fixed day-and-month pairs are excluded; Calendar.MONTH counts
     * from zero, hence the +1.
     */
    public static boolean isAvailableWorkingDate(Calendar date) {
        int month_value = date.get(Calendar.MONTH) + 1;
        if (date.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || date.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)
            return false;

        // Public holidays are not working days
        if (month_value == 3 && date.get(Calendar.DAY_OF_MONTH) == 25) //(25/3) - Independence Greek Day
            return false;
        if (month_value == 12 && date.get(Calendar.DAY_OF_MONTH) == 25) //(25/12)
            return false;
        if (month_value == 12 && date.get(Calendar.DAY_OF_MONTH) == 26) //(26/12)
            return false;
        if (month_value == 8 && date.get(Calendar.DAY_OF_MONTH) == 15) //(15/8)
            return false;
        if (month_value == 10 && date.get(Calendar.DAY_OF_MONTH) == 28) //(28/10)
            return false;
        if (month_value == 1 && date.get(Calendar.DAY_OF_MONTH) == 1) //(1/1)
            return false;
        if (month_value == 1 && date.get(Calendar.DAY_OF_MONTH) == 6) //(6/1)
            return false;
        if (month_value == 5 && date.get(Calendar.DAY_OF_MONTH) == 1) //(1/5)
            return false;

        return true;
    }

    /**
     * Matches text containing an entity-like run such as "&amp;": an ampersand, non-space
     * characters, then a semicolon.
     */
    private static final Pattern REGEX_HTML_ESCAPE = Pattern.compile(".*&\\S+;.*");

    /**
     * Null or empty text clears the view. Text containing both < and > anywhere, or an entity, is
     * rendered as HTML with clickable links; anything else is set as plain text.
     */
    public static void setTextMaybeHtml(TextView textHolder, String text) {
        if (TextUtils.isEmpty(text)) {
            textHolder.setText("");
            return;
        }
        if ((text.contains("<") && text.contains(">")) || REGEX_HTML_ESCAPE.matcher(text).find()) {
            textHolder.setText(Html.fromHtml(text));
            textHolder.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            textHolder.setText(text);
        }
    }

    /**
     * True when at least one activity with the default category can handle the intent.
     */
    public static boolean isAvailableActivityForIntent(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * createNewFile leaves an existing marker untouched, and a failure is only logged.
     */
    private static void createNoMediaFileInUploadFolder(File folder) {
        File noMediaFile = new File(folder, ".nomedia");
        try {
            noMediaFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Expands a one-letter day or month to two letters and a two-letter year to four. The layout
     * must be day or month first and the year last, with one non-word separator used twice.
     * "d/M/yy" becomes "dd/MM/yyyy" and "M/d/yy" becomes "MM/dd/yyyy", and full formats come back
     * unchanged. A format with no separator makes getDateSeparator return null, and indexOf then
     * throws.
     */
    public static String fillDateFormat(String format) {

        int start = 0;
        int end = 0;

        int start1 = 0;
        int end1 = 0;

        int start2 = 0;

        // In both branches date1 ends up as the day part and date2 as the month part; for "M/d/yy"
        // end1 is 1, start is 2 and end is 3, so date1 is "d" and date2 is "M".
        if (format.startsWith("d")) {
            end = format.indexOf(Utils.getDateSeparator(format));
            start1 = format.indexOf(Utils.getDateSeparator(format)) + 1;
            end1 = format.lastIndexOf(Utils.getDateSeparator(format));
        } else {
            end1 = format.indexOf(Utils.getDateSeparator(format));
            start = format.indexOf(Utils.getDateSeparator(format)) + 1;
            end = format.lastIndexOf(Utils.getDateSeparator(format));
            start1 = 0;
        }
        // The year starts after the later of the two separators: position 4 for both "d/M/yy" and
        // "M/d/yy".
        start2 = Math.max(end + 1, end1 + 1);

        String date1 = format.substring(start, end);

        boolean isNotFixed = false;
        if (date1.length() == 1) {
            isNotFixed = true;
            date1 = date1 + date1;
        }

        String date2 = format.substring(start1, end1);
        if (date2.length() == 1) {
            isNotFixed = true;
            date2 = date2 + date2;
        }

        String date3 = format.substring(start2);
        if (date3.length() == 2) {
            isNotFixed = true;
            date3 = date3 + date3;
        }

        // The parts are rebuilt in their original order, so a month-first format stays
        // month-first.
        if (isNotFixed) {
            if (format.startsWith("d"))
                format = date1 + getDateSeparator(format) + date2 + getDateSeparator(format) + date3;
            else
                format = date2 + getDateSeparator(format) + date1 + getDateSeparator(format) + date3;
        }

        return format;

    }

    /**
     * Formats the current moment with the default locale's short date-time format and returns the
     * first character that is not a letter, digit or underscore, normally the date separator;
     * returns null when there is none.
     */
    public static String getDateSeparator() {
        DateFormat format = DateFormat.getInstance();

        String str_date = format.format(new Date());
        Pattern onlyARegexp = Pattern.compile("[^\\w]");
        Matcher matcherA = onlyARegexp.matcher(str_date);
        if (matcherA.find()) {
            return matcherA.group(0);
        }
        return null;
    }


    /**
     * Returns the first character of format that is not a letter, digit or underscore:
     * "dd.MM.yyyy" gives "."; null when there is none.
     */
    public static String getDateSeparator(String format) {


        Pattern onlyARegexp = Pattern.compile("[^\\w]");
        Matcher matcherA = onlyARegexp.matcher(format);
        if (matcherA.find()) {
            return matcherA.group(0);
        }

        return null;
    }


    /**
     * Grants read and write access to photoURI to every package with an activity matching
     * mediaIntent, so whichever app handles it can write the file. Returns false, having granted
     * nothing, when no activity matches.
     */
    public static boolean grantUriPermissions(Context context, Intent mediaIntent, Uri photoURI) {
        List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(mediaIntent, PackageManager.MATCH_DEFAULT_ONLY);

        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            context.grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        return resInfoList.size() > 0;
    }


    /**
     * Compares against local midnight, so any moment earlier today returns false while 23:59
     * yesterday returns true.
     */
    public static boolean dateIsBeforeToday(Date date) {
        Calendar today = Calendar.getInstance();

        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);

        return date.before(today.getTime());
    }

    /**
     * Only null is replaced; an empty string is returned as it is.
     */
    public static String returnDefaultValueToNullString(String value, String defaultValue) {
        if (value == null)
            return defaultValue;
        else
            return value;
    }
}
