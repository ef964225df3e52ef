// Stands in for the host CRM app gr.mivilin.merchandize: its package, preferences, database with demo data, and the intent that starts the surveys.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.preference.PreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import gr.mivilin.databasecommunication.DbHelper;
import gr.mivilin.merchandize.signature.NewSignatureActivity;
import gr.mivilin.surveys.SurveysIntroActivity;

public class HostApp {

    public static final String PACKAGE = "gr.mivilin.merchandize";
    public static final String DATABASE_NAME = "Merchandize.sqlite";
    public static final String USER = "demo";
    public static final String PASSWORD = "demo1234";
    public static final int COMPANY_ID = 7;

    // The visit the surveys are started for.
    public static final int SURVEY_ID = 1;
    public static final String SLMID = "12";
    public static final int SLMTASKID = 55;
    public static final String CUSID = "345";
    public static final String VISITID = "6789";
    public static final String PREVIOUS_VISITID = "6788";
    public static final String SCID = "3";
    // The survey saved on this visit, and the one of the previous visit that the template SQL offers.
    public static final String SAVED_SURVEY_DATA_ID = "5A1ED000-0000-4000-8000-000000000001";
    public static final String TEMPLATE_SURVEY_DATA_ID = "7E3B1A7E-0000-4000-8000-000000000002";
    public static final String SIGNATURE_ID = "5161A7E0-0000-4000-8000-000000000003";

    // Question ids (Survey_QID, equal to Q_Position) and their QType.
    public static final int Q_GROUP_STORE = 1;       // 20 group
    public static final int Q_LABEL = 2;             // 0 label only
    public static final int Q_TEXT = 3;              // 1 text, required, DefaultSQLValue
    public static final int Q_INTEGER = 4;           // 4 integer
    public static final int Q_DECIMAL = 5;           // 5 decimal
    public static final int Q_RADIO = 6;             // 2 single choice radio with "other", required
    public static final int Q_DATE = 7;              // 7 date
    public static final int Q_TIME = 8;              // 6 time
    public static final int Q_GROUP_PRODUCTS = 9;    // 20 group
    public static final int Q_LIST_SINGLE = 10;      // 12 list single
    public static final int Q_LIST_MULTIPLE = 11;    // 13 list multiple with "other"
    public static final int Q_LIST_QUANTITIES = 12;  // 8 list with quantities
    public static final int Q_CATEGORY = 13;         // 12 list single, parent of Q_PRODUCT
    public static final int Q_PRODUCT = 14;          // 12 list single, pick list filtered by Q_CATEGORY
    public static final int Q_GROUP_MEDIA = 15;      // 20 group
    public static final int Q_IMAGE_LIST = 16;       // 9 image pick list (tblMedia)
    public static final int Q_PHOTO = 17;            // 10 photo
    public static final int Q_VIDEO = 18;            // 10 video
    public static final int Q_SIGNATURE = 19;        // 21 signature
    public static final int Q_BARCODE = 20;          // 22 barcode
    public static final int Q_UNSUPPORTED = 21;      // 11, a type the form does not support
    public static final int Q_GROUP_RESULT = 22;     // 20 group
    public static final int Q_DISPLAY_COMPLETE = 23; // 2 radio Yes/No with the rule
    public static final int Q_WHY_INCOMPLETE = 24;   // 1 text, shown by the rule only after "No"
    public static final int Q_COMMENTS = 25;         // 1 text

    // Pick list ids (SPicklistID) named by the demo data and the rule.
    public static final int P_GOOD = 101, P_FAIR = 102, P_CONDITION_OTHER = 103;
    public static final int P_YES = 111, P_NO = 112;
    public static final int P_EYE_LEVEL = 121, P_PROMO_OTHER = 134;
    public static final int P_DRINKS = 151, P_SNACKS = 152;

    public static final String JAVASCRIPT = """
            function OnNewSurvey() { }
            function CalculateSurveyScore() {
                var ids = SF.getAnswersIds();
                var result = 0;
                for (var i in ids) {
                    var array = SF.getAnswersScoreByQuestionId(ids[i], 0);
                    var scores = array[0];
                    if (Array.isArray(scores)) {
                        for (var j in scores) { result = result + scores[j] * array[1]; }
                    } else {
                        result = result + array[0] * array[1];
                    }
                }
                return result;
            }
            function BeforeSave() { }
            function AfterSave() { }
            """;

    public static final String TEMPLATE_SQL = "SELECT Survey_ID, SurveyData_ID, CreateDate, Start_Time, "
            + "'Visit ' || visitid || ' of ' || CreateDate AS description FROM tblSurveyDataHeader "
            + "WHERE cusid = $CUSID$ AND visitid <> $VISITID$ AND Survey_ID = $ID$ ORDER BY CreateDate DESC";

    /**
     * Registers the host package, writes its preferences and creates its database with the demo
     * data; the web service's media files go to mediaDir(app). Returns the host's package context.
     */
    public static Context install(Application app, String syncUrl) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.applicationInfo.dataDir = new File(app.getDataDir().getParentFile(), PACKAGE).getPath();
        ActivityInfo signature = new ActivityInfo();
        signature.name = NewSignatureActivity.class.getName();
        signature.packageName = PACKAGE;
        signature.exported = true;
        signature.applicationInfo = info.applicationInfo;
        info.activities = new ActivityInfo[] {signature};
        // Unlike an app installed on a device, this package is only registered with Robolectric's
        // shadow package manager, and its single activity, NewSignatureActivity, is declared
        // exported here instead of in a manifest.
        shadowOf(app.getPackageManager()).installPackage(info);
        Context host = app.createPackageContext(PACKAGE, Context.CONTEXT_INCLUDE_CODE);

        File folder = new File(host.getFilesDir(), "Merchandize");
        folder.mkdirs();
        PreferenceManager.getDefaultSharedPreferences(host).edit()
                .putString("DatabasePath", folder.getPath() + "/")
                .putString("DatabaseName", DATABASE_NAME)
                .putBoolean("LockScreenOrientation", false)
                .putInt("ApplicationMode", 2)
                .putInt("SyncCompanyID", COMPANY_ID)
                .putString("SyncPassword", PASSWORD)
                .putString("URL", syncUrl == null ? "" : syncUrl)
                .putString("SyncUsername", USER)
                .putBoolean("DebugFileEnabled", false)
                .putString("DateTimeFormat", "dd/MM/yyyy HH:mm")
                .putString("SelectedLanguage", "")
                .commit();

        File file = new File(folder, DATABASE_NAME);
        // Unlike an installed app's database, which persists from one launch to the next, each
        // install deletes the file and rebuilds it from schema.sql and the demo rows, so answers
        // saved by an earlier run are lost.
        file.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        for (String statement : read(app.getAssets().open("schema.sql")).split(";")) {
            if (!statement.trim().isEmpty()) {
                db.execSQL(statement);
            }
        }
        // DbHelper's version: at 0 its onCreate would create tables that the schema already has.
        db.setVersion(1);
        insertDemoData(db, mediaDir(app));
        db.close();
        // The module keeps one DbHelper per process; a new database file needs a new one.
        DbHelper.clearInstance();
        return host;
    }

    /** The launch Intent of the module for the demo visit. */
    public static Intent surveyIntent(Context context) {
        return new Intent(context, SurveysIntroActivity.class)
                .putExtra("surveyid", String.valueOf(SURVEY_ID))
                .putExtra("taskDescription", "Store check")
                .putExtra("slmid", SLMID)
                .putExtra("slmtaskid", SLMTASKID)
                .putExtra("cusid", CUSID)
                .putExtra("visitid", VISITID)
                .putExtra("scid", SCID)
                .putExtra("isFromReports", false);
    }

    /** The folder the company web service serves media from (GET /ws/Media/name). */
    public static File mediaDir(Context context) {
        return new File(context.getFilesDir(), "company-media");
    }

    /** The host's database, opened from its preferences. */
    public static SQLiteDatabase openDatabase(Context context) throws Exception {
        Context host = context.createPackageContext(PACKAGE, Context.CONTEXT_INCLUDE_CODE);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(host);
        return SQLiteDatabase.openDatabase(preferences.getString("DatabasePath", "")
                + preferences.getString("DatabaseName", ""), null, SQLiteDatabase.OPEN_READWRITE);
    }

    /** A small PNG with a background colour and a text. */
    public static byte[] png(int width, int height, int color, String text) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(color);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(height / 4f);
        canvas.drawText(text, 8, height / 2f, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static void insertDemoData(SQLiteDatabase db, File mediaDir) throws IOException {
        insert(db, "Configuration", "configcode,configvalue,extraconfigvalue",
                // Letter groups that the pick list search treats as one letter.
                row("AlphabetReplace", "1", "aA\u00e1\u00c1,bB,cC,dD,eE\u00e9\u00c9,fF,gG,hH,iI\u00ed\u00cd,jJ,kK,lL,mM,nN,oO\u00f3\u00d3,pP,qQ,rR,sS,tT,uU\u00fa\u00da,vV,wW,xX,yY,zZ"),
                row("MAXVIDEOSIZE", "20", null),
                row("MAXMEDIASIZE", "10", null),
                row("ThumbnailSize", "120", null),
                row("ScoreByDefault", "1", null),
                row("MaxImageSize", "1048576", null),
                row("SurveysScanningMethod", "0", null));
        insert(db, "srPDARange", "TableName,IdentityColumn,PrimeFrom,PrimeTo,SecondaryFrom,SecondaryTo,CurrentToGive",
                row("tblDocImages", "DocImageID", 1000, 1999, 2000, 2999, 1000));
        insert(db, "tblSurveys", "SurveyID,Survey_Title,SurveyTemplateSql,baseScore,maxScore,JavaScript,QuestionFilter",
                row(SURVEY_ID, "Store check", TEMPLATE_SQL, 0, 20, JAVASCRIPT, null));

        String questions = "Survey_QID,Q_Position,SurveyID,Is_Active,weight,QType,QTitle,Picklist_Code,CanIgnore,"
                + "DependOnQuestionID,DefaultSQLValue,QuestionExtra";
        insert(db, "tblSurveyQuestions", questions,
                question(Q_GROUP_STORE, 20, "Store", null, 1, null, null, null),
                question(Q_LABEL, 0, "Check the entrance and the shelves before you answer.", null, 1, null, null, null),
                question(Q_TEXT, 1, "Store manager", null, 0, null, "SELECT 'Manager of customer $CUSID$'", null),
                question(Q_INTEGER, 4, "Number of checkouts", null, 1, null, null, null),
                question(Q_DECIMAL, 5, "Shelf length (m)", null, 1, null, null, null),
                question(Q_RADIO, 2, "Store condition", "CONDITION", 0, null, null, "Threshold:5"),
                question(Q_DATE, 7, "Last delivery date", null, 1, null, null, null),
                question(Q_TIME, 6, "Opening time", null, 1, null, null, null),
                question(Q_GROUP_PRODUCTS, 20, "Products", null, 1, null, null, null),
                question(Q_LIST_SINGLE, 12, "Main shelf position", "SHELF", 1, null, null, null),
                question(Q_LIST_MULTIPLE, 13, "Promotion material", "PROMO", 1, null, null, null),
                question(Q_LIST_QUANTITIES, 8, "Stock on the shelf", "STOCK", 1, null, null, null),
                question(Q_CATEGORY, 12, "Product category", "CATEGORY", 1, null, null, null),
                question(Q_PRODUCT, 12, "Product", "PRODUCT", 1, Q_CATEGORY, null, null),
                question(Q_GROUP_MEDIA, 20, "Pictures and codes", null, 1, null, null, null),
                question(Q_IMAGE_LIST, 9, "Shelf layout", "LAYOUT", 1, null, null, null),
                question(Q_PHOTO, 10, "Photo of the shelf", null, 1, null, null, null),
                question(Q_VIDEO, 10, "Video of the store front", null, 1, null, null, null),
                question(Q_SIGNATURE, 21, "Signature of the store manager", null, 1, null, null, null),
                question(Q_BARCODE, 22, "Barcode of a product", null, 1, null, null, null),
                question(Q_UNSUPPORTED, 11, "Question of an unsupported type", null, 1, null, null, null),
                question(Q_GROUP_RESULT, 20, "Result", null, 1, null, null, null),
                question(Q_DISPLAY_COMPLETE, 2, "Is the display complete?", "YESNO", 1, null, null, "Threshold:5"),
                question(Q_WHY_INCOMPLETE, 1, "Why is it incomplete?", null, 1, null, null, null),
                question(Q_COMMENTS, 1, "Comments", null, 1, null, null, null));

        insert(db, "tblSurveyPicklist", "SPicklistID,Picklist_Code,List_Position,Display_Value,Store_Value,other,answerScore,Filter,MediaID",
                row(P_GOOD, "CONDITION", 1, "Good", "GOOD", 0, 2, null, null),
                row(P_FAIR, "CONDITION", 2, "Fair", "FAIR", 0, 1, null, null),
                row(P_CONDITION_OTHER, "CONDITION", 3, "Other", "OTHER", 1, 0, null, null),
                row(P_YES, "YESNO", 1, "Yes", "YES", 0, 2, null, null),
                row(P_NO, "YESNO", 2, "No", "NO", 0, 0, null, null),
                row(P_EYE_LEVEL, "SHELF", 1, "Eye level", "EYE", 0, 3, null, null),
                row(122, "SHELF", 2, "Top shelf", "TOP", 0, 2, null, null),
                row(123, "SHELF", 3, "Bottom shelf", "BOTTOM", 0, 1, null, null),
                row(124, "SHELF", 4, "Floor stand", "FLOOR", 0, 1, null, null),
                row(131, "PROMO", 1, "Poster", "POSTER", 0, 1, null, null),
                row(132, "PROMO", 2, "Price tags", "PRICETAGS", 0, 1, null, null),
                row(133, "PROMO", 3, "Leaflets", "LEAFLETS", 0, 1, null, null),
                row(P_PROMO_OTHER, "PROMO", 4, "Other", "OTHER", 1, 0, null, null),
                row(141, "STOCK", 1, "Cola 0.5 l", "COLA", 0, 0, null, null),
                row(142, "STOCK", 2, "Water 1 l", "WATER", 0, 0, null, null),
                row(143, "STOCK", 3, "Chips 150 g", "CHIPS", 0, 0, null, null),
                row(P_DRINKS, "CATEGORY", 1, "Drinks", "DRINKS", 0, 0, null, null),
                row(P_SNACKS, "CATEGORY", 2, "Snacks", "SNACKS", 0, 0, null, null),
                row(161, "PRODUCT", 1, "Cola", "COLA", 0, 0, P_DRINKS, null),
                row(162, "PRODUCT", 2, "Water", "WATER", 0, 0, P_DRINKS, null),
                row(163, "PRODUCT", 3, "Chips", "CHIPS", 0, 0, P_SNACKS, null),
                row(164, "PRODUCT", 4, "Nuts", "NUTS", 0, 0, P_SNACKS, null),
                row(171, "LAYOUT", 1, "Layout A", "A", 0, 1, null, 1),
                row(172, "LAYOUT", 2, "Layout B", "B", 0, 1, null, 2),
                row(173, "LAYOUT", 3, "Layout C", "C", 0, 1, null, 3));

        // Media of the image pick list: fetched from the web service, which serves mediaDir.
        mediaDir.mkdirs();
        String[] names = {"layout-a.png", "layout-b.png", "layout-c.png"};
        int[] colors = {Color.rgb(255, 205, 210), Color.rgb(200, 230, 201), Color.rgb(187, 222, 251)};
        for (int i = 0; i < names.length; i++) {
            int mediaId = i + 1;
            Files.write(new File(mediaDir, mediaId + "-" + names[i]).toPath(), png(120, 80, colors[i], "Layout " + (char) ('A' + i)));
            insert(db, "tblMedia", "MediaID,FileName,IsLocalFile,URI,Downloaded", row(mediaId, names[i], 0,
                    "$webservice$Media/" + mediaId + "-" + names[i] + "?UserName=$username$&Password=$password$&CompanyID=$companyid$", 0));
        }

        // One rule: "No" on the display question shows the question why, anything else skips to the comments.
        insert(db, "tblSurveyRules", "SurveyRule_ID,Survey_ID,Survey_QID,Description,QID_Iftrue,QID_Iffalse,RuleEvaluateOrder,ConditionsLogicalOperator",
                row(1, SURVEY_ID, Q_DISPLAY_COMPLETE, "Ask why the display is incomplete", Q_WHY_INCOMPLETE, Q_COMMENTS, 1, "AND"));
        insert(db, "tblSurveyConditions", "SurveyCondition_ID,SurveyRule_ID,Value1,Value2,Operator,EvaluateOrder",
                row(1, 1, "Q" + Q_DISPLAY_COMPLETE, "P" + P_NO, "equals", 1));

        String header = "SurveyData_ID,Survey_ID,cusid,slmid,visitid,Start_time,End_Time,CreateDate,baseScore,maxScore,finalScore";
        insert(db, "tblSurveyDataHeader", header,
                row(SAVED_SURVEY_DATA_ID, SURVEY_ID, CUSID, SLMID, VISITID, "2024-05-02 09:15:00", "2024-05-02 09:30:00", "2024-05-02 09:15:00", 0, 20, 7),
                row(TEMPLATE_SURVEY_DATA_ID, SURVEY_ID, CUSID, SLMID, PREVIOUS_VISITID, "2024-04-18 10:00:00", "2024-04-18 10:20:00", "2024-04-18 10:00:00", 0, 20, 1));
        String detail = "SurveyDataDetail_ID,SurveyData_ID,SurveyQuestion_ID,Q_Position,Store_Value,SPicklist_ID";
        insert(db, "tblSurveyDataDetail", detail,
                row("D0000000-0000-4000-8000-000000000101", SAVED_SURVEY_DATA_ID, Q_TEXT, Q_TEXT, "Anna Berg", 0),
                row("D0000000-0000-4000-8000-000000000102", SAVED_SURVEY_DATA_ID, Q_RADIO, Q_RADIO, "GOOD", P_GOOD),
                row("D0000000-0000-4000-8000-000000000103", SAVED_SURVEY_DATA_ID, Q_LIST_SINGLE, Q_LIST_SINGLE, "EYE", P_EYE_LEVEL),
                row("D0000000-0000-4000-8000-000000000104", SAVED_SURVEY_DATA_ID, Q_SIGNATURE, Q_SIGNATURE, SIGNATURE_ID, 0),
                row("D0000000-0000-4000-8000-000000000105", SAVED_SURVEY_DATA_ID, Q_DISPLAY_COMPLETE, Q_DISPLAY_COMPLETE, "YES", P_YES),
                row("D0000000-0000-4000-8000-000000000106", SAVED_SURVEY_DATA_ID, Q_COMMENTS, Q_COMMENTS, "Display refreshed", 0),
                row("D0000000-0000-4000-8000-000000000201", TEMPLATE_SURVEY_DATA_ID, Q_TEXT, Q_TEXT, "Anna Berg", 0),
                row("D0000000-0000-4000-8000-000000000202", TEMPLATE_SURVEY_DATA_ID, Q_RADIO, Q_RADIO, "FAIR", P_FAIR),
                row("D0000000-0000-4000-8000-000000000203", TEMPLATE_SURVEY_DATA_ID, Q_DISPLAY_COMPLETE, Q_DISPLAY_COMPLETE, "NO", P_NO),
                row("D0000000-0000-4000-8000-000000000204", TEMPLATE_SURVEY_DATA_ID, Q_WHY_INCOMPLETE, Q_WHY_INCOMPLETE, "Price tags missing", 0));
        insert(db, "tblSignature", "signatureID,SignatureImage", row(SIGNATURE_ID, png(300, 100, Color.WHITE, "Anna Berg")));
    }

    private static Object[] question(int id, int type, String title, String picklist, int canIgnore,
                                     Integer dependOn, String defaultSql, String extra) {
        return row(id, id, SURVEY_ID, 1, 1, type, title, picklist, canIgnore, dependOn, defaultSql, extra);
    }

    private static Object[] row(Object... values) {
        return values;
    }

    private static void insert(SQLiteDatabase db, String table, String columns, Object[]... rows) {
        String sql = "INSERT INTO " + table + " (" + columns + ") VALUES (" + columns.replaceAll("[^,]+", "?") + ")";
        for (Object[] values : rows) {
            db.execSQL(sql, values);
        }
    }

    private static String read(InputStream in) throws IOException {
        try (in) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
