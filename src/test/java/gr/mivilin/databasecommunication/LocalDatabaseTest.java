/*
 * These Robolectric tests run against a host database that TestHost installs fresh in setUp and
 * stops in tearDown. The first test drives LocalDbManager directly, then the command classes and
 * both transaction classes, and checks the ids they take from srPDARange. The other two tests
 * check that a failing statement rolls back every change, including the id counter, and that
 * allocation stops once both ranges are used up.
 */
package gr.mivilin.databasecommunication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import gr.mivilin.application.SurveysApp;
import gr.mivilin.database.SurveysDataBaseCommunicationProperties;
import gr.mivilin.surveys.TestHost;
import stubs.HostApp;

/** The host database through LocalDbManager, the command classes and srPDARange ids (application mode 2). */
@RunWith(RobolectricTestRunner.class)
@Config(application = SurveysApp.class)
public class LocalDatabaseTest {

    private Application app;
    private SurveysDataBaseCommunicationProperties props;
    private LocalDbManager db;

    @Before
    public void setUp() throws Exception {
        // The SLMID is set on the application before the properties and the manager are built from
        // it.
        app = TestHost.install();
        ((SurveysApp) app).setSlmid(HostApp.SLMID);
        props = new SurveysDataBaseCommunicationProperties(app);
        db = new LocalDbManager(app, HostApp.SLMID, props);
        db.openDBWritable();
    }

    @After
    public void tearDown() throws Exception {
        TestHost.stop();
    }

    @Test
    public void localCallsReadAndChangeTheHostDatabase() {
        db.makeInsert("Configuration", values("ConfigCode", "Colour", "ConfigValue", "red"));
        // An update count of 1 shows that the Colour row just inserted is the only one.
        assertEquals(1, db.makeUpdate("Configuration", values("ConfigValue", "blue"), "configcode=?", new String[] {"Colour"}).getRowsAffected());
        assertEquals("blue", db.executeScalar("Configuration", new String[] {"ConfigValue"}, "configcode=?", new String[] {"Colour"}).getResult());
        // Removing Colour here is why it is missing from the group_concat check further down.
        db.makeDelete("Configuration", "configcode=?", new String[] {"Colour"});
        db.makeReplace("tblMedia", values("MediaID", "1", "FileName", "new.png"));
        // Ordering by MediaID puts row 1 first, so its file name shows the replace took effect.
        // The count of 3 is the table size after the replace.
        Cursor media = db.querySingleTable("tblMedia", new String[] {"MediaID", "FileName"}, null, null, null, null, "MediaID").getResult();
        media.moveToFirst();
        assertEquals("3 new.png", media.getCount() + " " + media.getString(media.getColumnIndex("filename")));
        media.close();

        // getRowsAffected carries the new row id here, since it is used directly as the image id.
        long imageId = db.insertImage(new byte[] {1, 2}, "Shelf", 12, 345, 6789, "Left side", 1, 0, 37.9, 23.7, 55).getRowsAffected();
        // The cursor is read without moveToFirst, so getImageWithId returns it already on its row.
        Cursor image = db.getImageWithId(imageId);
        assertEquals("Left side", image.getString(image.getColumnIndex(LocalDbManager.IMAGES_KEY_IMAGE_COMMENTS)));
        image.close();
        db.deleteImageWithId(imageId);
        Cursor images = db.getAllImages();
        // A count of 0 after deleting the one inserted image shows the fixture starts with no
        // images.
        assertEquals(0, images.getCount());
        images.close();

        // This first transaction ends without a commit, so the Draft insert is rolled back. The
        // second commits first, so Kept stays.
        db.beginTransaction();
        db.makeInsert("Configuration", values("ConfigCode", "Draft"));
        db.endTransaction();
        db.beginTransaction();
        db.makeInsert("Configuration", values("ConfigCode", "Kept"));
        db.commitTransaction();
        db.endTransaction();
        // group_concat returns only Kept: Colour was deleted and Draft was rolled back.
        assertEquals("Kept", query("SELECT group_concat(ConfigCode) FROM Configuration WHERE ConfigCode IN ('Colour', 'Draft', 'Kept')"));

        // After the drop, tableExists gives 0 for the dropped table and 1 for tblsurveys, which is
        // untouched.
        assertEquals(Integer.valueOf(1), db.flushTable("tblSurveyConditions").getResult());
        db.dropTable("tblSurveyConditions");
        assertEquals("0 1", db.tableExists("tblSurveyConditions").getResult() + " " + db.tableExists("tblsurveys").getResult());

        // Commands take their DocImageID from srPDARange (1000-1999); the scope identity is the last id.
        InsertCommand photo = new InsertCommand("tblDocImages", new String[][] {{"ImageComments", "photo"}});
        InsertCommand video = new InsertCommand("tblDocImages", new String[][] {{"ImageComments", "video"}});
        // Only video asks for the scope identity, so the result is its id 1001, while photo took
        // 1000.
        video.setScopeIdentity(true);
        assertEquals("1001", InteractingWithLocalDbManager.executeInsertsInLocalDB(db, new InsertCommand[] {photo, video}).getResult());
        // Photo 1000 is renamed and video 1001 deleted, which leaves 1000 as the only command row
        // for the final check.
        InteractingWithLocalDbManager.executeUpdatesInLocalDb(db, new UpdateCommand[] {
                new UpdateCommand("tblDocImages", new String[][] {{"ImageComments", "photo 2"}}, "DocImageID = 1000")});
        InteractingWithLocalDbManager.executeDeletesInLocalDb(db, new DeleteCommand[] {new DeleteCommand("tblDocImages", "DocImageID = 1001")});

        // Here the insert takes 1002 and the update renames it to "a 2". The offline transaction
        // that follows takes 1003 for "b".
        DatabaseTransactionForLocalDb local = new DatabaseTransactionForLocalDb(app, props);
        local.setCommands(new Command[] {new InsertCommand("tblDocImages", new String[][] {{"ImageComments", "a"}}),
                new UpdateCommand("tblDocImages", new String[][] {{"ImageComments", "a 2"}}, "ImageComments = 'a'")});
        assertFalse(local.executeTransaction().getErrorOccured());
        DatabaseTransaction offline = new DatabaseTransaction(app, props);
        offline.beginTransaction(props);
        offline.addCommandForTransaction(new InsertCommand("tblDocImages", new String[][] {{"ImageComments", "b"}}));
        assertEquals("[{\"success\":true,\"description\":\"\",\"jsonresult\":\"[]\"}]", offline.executeTransactionOffline().toString());

        Cursor rows = InteractingWithLocalDbManager.executeRawQuery(app,
                "SELECT group_concat(DocImageID || ' ' || ImageComments, ', ') FROM tblDocImages", props).getResult();
        rows.moveToFirst();
        // 1001 is missing because it was deleted, and ids are never reused.
        assertEquals("1000 photo 2, 1002 a 2, 1003 b", rows.getString(0));
        rows.close();
        // The next two ids continue from 1004, so getNewIDAndUpdateDB hands out and advances the
        // same counter the commands used.
        assertArrayEquals(new long[] {1004, 1005}, (long[]) DatabaseFunctions.getNewIDAndUpdateDB(db, "tblDocImages", 2).getResult());
    }

    @Test
    public void failingStatementRollsTheTransactionBack() {
        DatabaseTransaction transaction = new DatabaseTransaction(app, props);
        transaction.beginTransaction(props);
        transaction.addCommandForTransaction(new InsertCommand("tblDocImages", new String[][] {{"ImageComments", "photo"}}));
        // The third command fails, so all three commands must be undone together.
        transaction.addCommandForTransaction(new UpdateCommand("Configuration", new String[][] {{"ConfigValue", "9"}}, "ConfigCode = 'ThumbnailSize'"));
        transaction.addCommandForTransaction(new DeleteCommand("tblNoSuchTable", "1 = 1"));
        assertTrue(transaction.executeTransactionOffline().toString().contains("no such table: tblNoSuchTable"));
        // The image count 0, the unchanged ThumbnailSize 120 and CurrentToGive still at 1000 show
        // that the insert, the update and the id taken for the insert were all rolled back.
        assertEquals("0 120 1000", query("SELECT (SELECT count(*) FROM tblDocImages) || ' ' || "
                + "(SELECT ConfigValue FROM Configuration WHERE ConfigCode = 'ThumbnailSize') || ' ' || "
                + "(SELECT CurrentToGive FROM srPDARange WHERE TableName = 'tblDocImages')"));
    }

    @Test
    public void idsRunToTheLastOfTheSecondaryRangeThenTheRangeIsExhausted() {
        // Worked example: 2000 ids take 1000 to 1999 from the first range, then 2000 to 2999 from
        // the second. ids[999] is 1999 and ids[1000] is 2000.
        long[] ids = (long[]) DatabaseFunctions.getNewIDAndUpdateDB(db, "tblDocImages", 2000).getResult();
        assertEquals("1000 1999 2000 2999", ids[0] + " " + ids[999] + " " + ids[1000] + " " + ids[1999]);

        DatabaseTransactionForLocalDb transaction = new DatabaseTransactionForLocalDb(app, props);
        transaction.addCommandForTransaction(new InsertCommand("tblDocImages", new String[][] {{"ImageComments", "photo"}}));
        // Both ranges are spent, so the insert cannot get an id. The transaction reports the
        // exhausted error, and the count of 0 shows nothing was written.
        DbResult result = transaction.executeTransaction();
        assertTrue(result.getErrorOccured());
        assertTrue(result.getErrorMessage().contains("currently exhausted"));
        assertEquals("0", query("SELECT count(*) FROM tblDocImages"));
    }

    /**
     * Returns column 0 of the first row as a string and closes the cursor.
     */
    private String query(String sql) {
        Cursor cursor = db.executeQueryInLocalDB(sql).getResult();
        cursor.moveToFirst();
        String value = cursor.getString(0);
        cursor.close();
        return value;
    }

    /**
     * Arguments alternate between key and value. An odd count throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    private static ContentValues values(String... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        return values;
    }
}
