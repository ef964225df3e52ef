package gr.mivilin.databasecommunication;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import gr.mivilin.CursorLoader.support.CursorCaseInsensitiveWrapper;
import gr.mivilin.extras.StringUtils;

import java.io.File;

/**
 * Class that helps apps to access their local database.
 * Suggested usage order is:
 * 
 * 	1. Constructor
 * 	2. openDbXXX function
 * 	3. Use db methods (makeInsert, querySingleTable etc)
 * 	4. Use transactions (beginTransaction, commitTransaction, endTransaction) when executing more than one insert/update.
 */
public class LocalDbManager {


	/**
	 * Values accepted by openDbAccordingToMode; any other number opens nothing.
	 */
	public static final int DATABASE_READWRITE = 2;
	public static final int DATABASE_READONLY = 1;

	// If your db file name is not the "suggested" one, see getDatabaseName.
	private static final String CORE_APPLICATION_ID = "gr.mivilin.merchandize";
	public static final String DATABASE_NAME = "PocketBizMerchandize{0}.sqlite";
	
	public static final String IMAGES_KEY_CUSID = "cusid";
	public static final String IMAGES_KEY_IMAGE_DESCR = "ImageDescr";
	public static final String IMAGES_KEY_VISITID = "visitid";
	public static final String IMAGES_KEY_SLMID = "slmid";
	public static final String IMAGES_KEY_IMAGE_COMMENTS = "ImageComments";
	public static final String IMAGES_KEY_DOC_IMAGE = "DocImage";
	private static final String IMAGES_KEY_DOC_TYPE = "DocType";
	private static final String IMAGES_KEY_SLMTASKID = "SLMTaskID";
	private static final String IMAGES_KEY_LATITUDE = "Lat";
	private static final String IMAGES_KEY_LONGITUDE = "Long";
	private static final String IMAGES_KEY_IS_MANUAL = "isManual";
	public static final String IMAGES_KEY_DOC_IMAGEID = "DocImageID";
	public static final String IMAGES_KEY_CREATED_ON = "createdon";
	public static final String[] NECESSARY_TABLES = { "Configuration" };
	public static final String[] TRACK_TRACE_NECESSARY_TABLES = { "Shipments" };
	public static final String TBL_DOCIMAGE_NAME = "tblDocImages";
	public static final String TBL_GPSPOSITION_NAME = "tblGPSPosition";
	public static final String TBL_SRDBVERSIONS_NAME = "srDBVersions";
	public static final String TBL_SRPDARANGE="srPDARange";

	/**
	 * AUTOINCREMENT keeps row ids from being reused after deletes.
	 */
	public static final String CREATE_SRDBVERSIONS = "CREATE TABLE srDBVersions"
			+ " ( srDBVersionsID INTEGER  PRIMARY KEY AUTOINCREMENT NOT NULL," +
			  "SchemaVersion INTEGER,DBVersion INTEGER,UploadDBVersion INTEGER," +
			  "BlobDBVersion INTEGER,LastSync DATETIME, InitCompleted INTEGER);";
	
	/**
	 * NOCASE makes comparisons on table and column names case-insensitive.
	 */
	public static final String CREATE_SRPDARANGE = "CREATE TABLE srPDARange"
			+ " ( TableName TEXT COLLATE NOCASE, IdentityColumn TEXT COLLATE NOCASE," +
			  " PrimeFrom INTEGER, PrimeTo INTEGER, SecondaryFrom INTEGER, " +
			  "SecondaryTo INTEGER, CurrentToGive INTEGER );";
	
	
	public static final String CREATE_PBUSERDATA = "CREATE TABLE PBUserData"
			+ " ( slmid INTEGER, slmusername TEXT COLLATE NOCASE,"
			+ " slmpassword TEXT COLLATE NOCASE, lastlogin DATETIME,"
			+ " CompanyID INTEGER)";

	public static final String CREATE_TBLGPSPOSITION = "CREATE TABLE tblGPSPosition"
			+ " (GPSPositionID UNIQUEIDENTIFIER PRIMARY KEY NOT NULL,"
			+ "Latitude FLOAT NOT NULL,"
			+ "Longitude FLOAT NOT NULL,"
			+ "GPSTime DATE,"
			+ "Speed FLOAT,"
			+ "slmid INTEGER,"
			+ "Created DATE);";

	private Context curContext;
	private final String DROP_TABLE = "DROP TABLE IF EXISTS ";

	private DatabaseCommunicationProperties mProperties;
	private String mDbIdentifier;
	private SQLiteDatabase db;
	private String fullDatabasePath;
	private final int db_version = 1;
	private DbHelper dbHelper;

	/**
	 * Resolution order: an explicit name in the properties wins. The "classic" flavor with a
	 * different application ID gets "PocketBizMerchandize" + identifier + ".sqlite" and nothing is
	 * stored. Every other case goes through getNewDatabaseName, which stores the name in the
	 * properties, so later calls take the first branch even if the identifier changes.
	 */
	public String getDatabaseName() {
		if (StringUtils.isNotEmpty(mProperties.getDatabaseName())) {
			return mProperties.getDatabaseName();
		} else if (mProperties.getAppFlavor().equalsIgnoreCase("classic")) {
			if (!mProperties.getApplicationID().equalsIgnoreCase(CORE_APPLICATION_ID)) {
				return "PocketBizMerchandize" + mDbIdentifier + ".sqlite";
			} else {
				return getNewDatabaseName();
			}
		}
		return getNewDatabaseName();
	}

	public String getNewDatabaseName() {
		// Example with identifier "42": "classic" gives "PocketBizMerchandize42.sqlite", any other
		// flavor gives "42.sqlite".
		String newDatabaseName = getDatabaseNamePattern().replace("{0}", mDbIdentifier);
		mProperties.setDatabaseName(newDatabaseName);
		return newDatabaseName;
	}

	private String getDatabaseNamePattern(){
		return mProperties.getAppFlavor().equalsIgnoreCase("classic") ? "PocketBizMerchandize{0}.sqlite" : "{0}.sqlite";
	}

	// Column names of the image table.
	public String getImageDataColumn() {
		// Same string as IMAGES_KEY_DOC_IMAGE; the two must stay in step.
		return "DocImage";
	}

	public String getImageCommentsColumn() {
		return "ImageComments";
	}

	public String getImageDataTypeColumn() {
		// Same string as IMAGES_KEY_IMAGE_DESCR, not a type column.
		return "ImageDescr";
	}

	/**
	 * Execute a db query. This must be reading data.
	 * 
	 * @param sql
	 *            The sql query
	 */
	public DbResult<Cursor> executeQueryInLocalDB(String sql) {

		final DbResult result = checkDbAndHelper();
		if (result.getErrorOccured()) {
			return result;
		}

		if (db.isOpen() == false) {
			openDBReadable();
		}

		Cursor currentCursor;
		try {
			// The returned cursor is wrapped for case-insensitive column lookup. The caller owns
			// it and must close it.
			currentCursor = db.rawQuery(sql, null);
		}
		catch (SQLException ee){
			ee.printStackTrace();
			result.setErrorOccured(true);
			result.setErrorMessage(ee.getMessage());
			return result;
		}

		//return query
		result.setResult(new CursorCaseInsensitiveWrapper(currentCursor));
		return result;
	}

	/**
	 * Checks the given statement. It is only compiled, not executed.
	 * 
	 * @param sql
	 *            The sql statement
	 */
	public Object executeCommandInLocalDB(String sql) {
		final DbResult result = checkDbAndHelper();
		if (result.getErrorOccured()) {
			return result;
		}

		if (db.isOpen() == false) {
			openDbAccordingToMode(DATABASE_READWRITE);
		}

		try {
			// The statement is only compiled to check its syntax; the result never carries a
			// value.
			db.compileStatement(sql).close();
		}
		catch (SQLException e) {
			result.setErrorOccured(true);
			result.setErrorMessage("Wrong sqlite statement");
		}
		return result;
	}
	
	/**
	 * 
	 * @param tablename
	 * @param selected_fields
	 * @param whereparm
	 * @param selectionArgs
	 * @param groupBy
	 * @param orderBy
	 *            passed as the having clause
	 * @param sortOrder
	 * @return the cursor.
	 */
	public DbResult<Cursor> querySingleTable(String tablename,
			String[] selected_fields, String whereparm,
											 String[] selectionArgs, String groupBy,
											 String orderBy, String sortOrder) {

		final DbResult result = checkDbAndHelper();
		if (result.getErrorOccured()) {
			return result;
		}

		if (db.isOpen() == false) {
			openDBReadable();
		}

		Cursor queryCursor;
		try {
			// The argument named orderBy fills the HAVING slot and sortOrder fills ORDER BY.
			// Callers such as getQuestionsRules pass the ordering column last.
			queryCursor = db.query(tablename, selected_fields,
					whereparm, selectionArgs, groupBy, orderBy,
					sortOrder);
		}
		catch (SQLException ee){
			ee.printStackTrace();
			result.setErrorOccured(true);
			result.setErrorMessage(ee.getMessage());
			return result;
		}

		//return query
		result.setResult(new CursorCaseInsensitiveWrapper(queryCursor));
		return result;
	}

	/**
	 * Empty a table. We only kill table contents, not table structure
	 * 
	 * @param tables
	 *            The table name
	 */
	public DbResult<Integer> flushTable(String tables) {

		final DbResult result = checkDbAndHelper();
		if (result.getErrorOccured()) {
			return result;
		}

		// A database opened through openDBReadable is reopened writable here, so an earlier
		// read-only open does not block the delete.
		if (!db.isOpen() || db.isReadOnly()) {
			openDbAccordingToMode(DATABASE_READWRITE);
		}

		try {
			int count = 0;
			// A null where clause removes every row but keeps the table and its columns.
			count = db.delete(tables,null,null);
			result.setResult(count);
		} catch (SQLException e) {
			e.printStackTrace();
			result.setErrorOccured(true);
			result.setErrorMessage(e.getMessage());
		}

		return result;
	}


	/**
	 * Method to check if a db table exists.
	 * 
	 * @param tablename
	 * @return 0: table does not exist 1: table exists
	 */
	public DbResult tableExists(String tablename) {
		// Names are compared lowercased, so "Configuration" and "configuration" both match. The
		// scalar comes back as the string "0" or "1". tablename must not be null.
		return executeScalar(
				"sqlite_master",
				new String[] { "Count(name)" },
				"type=? AND LOWER(name)=?",
				new String[] { "table", tablename.toLowerCase() });
	}

	/**
	 * Returns the first column of the first row of the query.
	 * 
	 * @param TableName
	 * @param m_srReturnFields
	 * @param m_srConstraintField
	 * @param m_iConstraintValue
	 * @return the value as string
	 */
	public DbResult<String> executeScalar(String TableName, String[] m_srReturnFields, String m_srConstraintField, String[] m_iConstraintValue) {

		final DbResult result = checkDbAndHelper();
		if (result.getErrorOccured()) {
			return result;
		}

		// The finally block closes the cursor on both the success and the error path. The result
		// keeps only the string copied out of the first column, whatever that column's type.
		Cursor mCursor = null;
		try {
			mCursor = db.query(TableName, m_srReturnFields, m_srConstraintField, m_iConstraintValue, null, null, null);
			mCursor.moveToFirst();
			result.setResult(mCursor.getString(0));
			return result;
		}
		catch (SQLException ee)
		{
			ee.printStackTrace();
			result.setErrorOccured(true);
			result.setErrorMessage(String.valueOf(ee.getMessage()));
		} finally {
			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.close();
			}
		}
		return result;
	}

	/**
	 * Execute a sql command
	 * 
	 * @param sql
	 *            The sql query
	 * @param mode
	 *            If it is for read only or write properties. Use the respecitve public integer
	 */
	public DbResult executeCommand(String sql, int mode){
		final DbResult result = checkDbAndHelper();
		if (result.getErrorOccured()) {
			return result;
		}

		// The mode is only consulted when reopening. A database open read-only is reopened with
		// the given mode, so READONLY here leaves it read-only.
		if (!db.isOpen() || db.isReadOnly()) {
			openDbAccordingToMode(mode);
		}
		
		try
		{
			db.execSQL(sql);
		}
		catch (SQLException e){
			e.printStackTrace();
			result.setErrorOccured(true);
			result.setErrorMessage(e.getMessage());
		}
		return result;
	}

	/**
	 * Adds the newer columns to tblDocImages. Failures (e.g. column already exists) are ignored.
	 */
	public void updateDB()
	{
		// Unlike the other methods this skips checkDbAndHelper and only needs db to be set.
		if (this.db == null)
		{
			return;
		}
		// Each column gets its own try, so one that already exists does not stop the later ones
		// from being added. The method can therefore be run on every start.
		try {
			this.db.execSQL("ALTER TABLE tblDocImages ADD COLUMN DocImageFilePath NVARCHAR(400)");
		}
		catch (Exception exp)
		{
			exp.printStackTrace();
		}
		try {
			this.db.execSQL("ALTER TABLE tblDocImages ADD COLUMN LastSentBatch INTEGER");
		}
		catch (Exception exp)
		{
			exp.printStackTrace();
		}
		try {
			this.db.execSQL("ALTER TABLE tblDocImages ADD COLUMN DocImageFileUri TEXT");
		}
		catch (Exception exp)
		{
			exp.printStackTrace();
		}
	}

	// Does nothing.
	public void closeDB() {
	}

	/**
	 * Method to check if the database has already been created
	 * 
	 * @return true: database exist false: database does not exist
	 */
	public boolean dbExists() {
		File dbFile = new File(fullDatabasePath);
		return dbFile.exists();
	}

	/**
	 * Open the database with write access. DbHelper is a singleton.
	 */
	public void openDBWritable() {
		if (dbHelper == null) {
			// The constructors already create the helper, so this runs only if it was cleared.
			dbHelper = DbHelper.getInstance(curContext, fullDatabasePath, null, db_version);
		}

		db = dbHelper.getWritableDatabase();
	}

	/**
	 * Open a database with Read only properties. Do not use if we need
	 * transactions and or execute commands we want to guarantee integrity on!
	 */
	public void openDBReadable() {
		if (dbHelper == null) {
			dbHelper = DbHelper.getInstance(curContext, fullDatabasePath, null, db_version);
		}
		db = dbHelper.getReadableDatabase();
	}

	/**
	 * Open database according to the appropriate mode. This is a convenient way to avoid using the if else switch clause over and over again.
	 * 
	 * @param mode
	 *            The correct mode for. Use the correct flags for this attribute!
	 */
	private void openDbAccordingToMode(int mode) {
		// There is no default branch, so a mode other than DATABASE_READONLY or DATABASE_READWRITE
		// leaves db as it was.
		switch (mode) {
			case DATABASE_READONLY:
				openDBReadable();
				break;
			case DATABASE_READWRITE:
				openDBWritable();
				break;
		}
	}

	/**
	 *
	 * @param tableName
	 * @param deleteClause
	 * @param deleteArgs
	 * @return
	 */
	public DbResult makeDelete(String tableName, String deleteClause, String[] deleteArgs) {
		final DbResult result = checkDbAndHelper();
		if (result.getErrorOccured()) {
			return result;
		}

		if (!db.isOpen() || db.isReadOnly()) {
			openDbAccordingToMode(DATABASE_READWRITE);
		}

		try {
			int i = db.delete(tableName, deleteClause, deleteArgs);
			if (i == -1) {
				result.setErrorOccured(true);
				result.setErrorMessage("No records affected");
			}
		}
		catch (SQLException e) {
			e.printStackTrace();
			result.setErrorOccured(true);
			result.setErrorMessage(e.getMessage());
		}

		return result;
	}

	/**
	 * Make an insert to a database table.
	 * 
	 * @param tableName
	 *            The name of the table to insert data to.
	 * @param params
	 *            The container with the values
	 * @return the result, with the new row id as rows affected
	 */
	public DbResult makeInsert(String tableName, ContentValues params) {
		long rowID  = 0;
		final DbResult result = checkDbAndHelper();
		if (result.getErrorOccured()) {
			return result;
		}

		if (!db.isOpen() || db.isReadOnly()) {
			openDbAccordingToMode(DATABASE_READWRITE);
		}

		try {
			// insertOrThrow throws on failure instead of returning -1, so every failure ends in
			// the catch. The message names the table for that reason.
			rowID = db.insertOrThrow(tableName, null, params);
		}
		catch (SQLException e) {
			e.printStackTrace();
			result.setErrorOccured(true);
			result.setErrorMessage(e.getMessage()+"(insert into "+tableName+")");
			return result;
		}
		result.setRowsAffected(rowID);
		return result;
	}

	/**
	 * Make an replace on a database
	 * 
	 * @param tableName
	 *            The name of the table to insert data to.
	 * @param params
	 *            The container with the values
	 * @return the result
	 */
	public DbResult makeReplace(String tableName, ContentValues params) {
		final DbResult result = checkDbAndHelper();
		if (result.getErrorOccured()) {
			return result;
		}

		if (!db.isOpen() || db.isReadOnly()) {
			openDbAccordingToMode(DATABASE_READWRITE);
		}

		try {
			// A row that conflicts on a unique key is replaced rather than rejected. The result
			// carries no row id.
			db.replaceOrThrow(tableName, null, params);
		}
		catch (SQLException e) {
			e.printStackTrace();
			result.setErrorOccured(true);
			result.setErrorMessage(e.getMessage());
		}

		return result;
	}

	/**
	 * Update statement. Use makeUpdateWholeTable(String,ContentValues) to update the complete table.
	 * 
	 * @param tableName
	 *            The table name
	 * @param params
	 *            The values to update
	 * @param Clause
	 *            The WHERE clause to put (without WHERE keyword)
	 * @param whereArgs
	 *            The where ARGS of the above clause
	 * @return the result, with the number of updated rows as rows affected
	 */
	public DbResult makeUpdate(String tableName, ContentValues params, String Clause, String[] whereArgs) {
		final DbResult result = checkDbAndHelper();
		if (result.getErrorOccured()) {
			return result;
		}

		if (!db.isOpen() || db.isReadOnly()) {
			openDbAccordingToMode(DATABASE_READWRITE);
		}

		int rowsAffected = 0;
		try {
			rowsAffected = db.update(tableName, params, Clause, whereArgs);
		}
		catch (SQLException e) {
			e.printStackTrace();
			result.setErrorOccured(true);
			result.setErrorMessage(e.getMessage());
			return result;
		}

		// not treated as an error, only reported in the message
		if (rowsAffected == 0){
			result.setErrorOccured(false);
			result.setErrorMessage("NO RECORDS AFFECTED");
		}

		result.setRowsAffected(rowsAffected);
		return result;
	}

	/**
	 * Wrap makeUpdate for whole table. params can be 1 or more values
	 * 
	 * @param tableName
	 * @param params
	 * @return
	 */
	public DbResult makeUpdateWholeTable(String tableName, ContentValues params) {
		// Null clause and arguments update every row of the table.
		return makeUpdate(tableName, params, null, null);
	}

	/**
	 * This function will drop a given table.
	 *
	 * @param tableName
	 */
	public DbResult dropTable(String tableName) {
		// IF EXISTS makes dropping a missing table succeed. The name is appended unquoted.
		return executeCommand(DROP_TABLE + tableName, DATABASE_READWRITE);
	}

	/**
	 * This function will begin a transaction.
	 *
	 * @param mode
	 *            If it is for read only or write properties. Use the respective public integer
	 */
	public void beginTransaction(int mode) {
		// With db null the call silently does nothing, so no transaction is started.
		if (db != null) {
			if (!db.isOpen()) {
				openDbAccordingToMode(mode);
			}
			db.beginTransaction();
		}
	}

	public void beginTransaction() {
		// The default mode only matters when db is closed; an open writable database stays
		// writable.
		beginTransaction(DATABASE_READONLY);
	}

	/**
	 * This function will end a transaction.
	 */
	public void endTransaction() {
		// Safe to call even if no transaction is open, because of the inTransaction check.
		if (db != null && db.inTransaction()) {
			db.endTransaction();
		}
	}

	/**
	 * This function will commit a transaction.
	 */
	public void commitTransaction() {
		if (db != null && db.inTransaction()) {
			// This only marks the transaction successful. endTransaction must still be called to
			// commit, and ending without this mark rolls back.
			db.setTransactionSuccessful();
		}
	}

	/**
	 * This function will insert an image with its location.
	 * 
	 * @param image
	 *            image
	 * @param description
	 *            image description
	 * @param slmId
	 *            slm id
	 * @param cusId
	 *            customer id
	 * @param vtrId
	 *            visit id
	 * @param comment
	 *            image comment
	 * @param docType
	 *            document type
	 * @param isManual
	 *            manual flag
	 * @param latitude
	 * @param longitude
	 * @param slmTaskId
	 *            slm task id
	 * @return error
	 */
	public DbResult insertImage(byte[] image, String description, int slmId, int cusId, int vtrId, String comment, int docType, int isManual, double latitude, double longitude, int slmTaskId) {
		final DbResult result = checkDbAndHelper();
		if (result.getErrorOccured()) {
			return result;
		}

		if (!db.isOpen() || db.isReadOnly()) {
			openDbAccordingToMode(DATABASE_READWRITE);
		}

		DateFormatter docDate = new DateFormatter();
		// The created timestamp is taken at insert time, not from the image.
		String imageDate = docDate.formatCurrentDateToUTC();
		
		// Create a contentValues object to group values
		ContentValues initialValues = new ContentValues();
		initialValues.put(IMAGES_KEY_SLMID, slmId);
		initialValues.put(IMAGES_KEY_CREATED_ON, imageDate);
		initialValues.put(IMAGES_KEY_CUSID, cusId);
		initialValues.put(IMAGES_KEY_VISITID, vtrId);
		initialValues.put(IMAGES_KEY_IMAGE_COMMENTS, comment);
		initialValues.put(IMAGES_KEY_DOC_IMAGE, image);
		initialValues.put(IMAGES_KEY_IMAGE_DESCR, description);
		initialValues.put(IMAGES_KEY_DOC_TYPE, docType);
		initialValues.put(IMAGES_KEY_IS_MANUAL, isManual);
		initialValues.put(IMAGES_KEY_LATITUDE, latitude);
		initialValues.put(IMAGES_KEY_LONGITUDE, longitude);
		initialValues.put(IMAGES_KEY_SLMTASKID, slmTaskId);

		// makeInsert repeats the null and open checks, so the checks above only add an early
		// return.
		return makeInsert("tblDocImages", initialValues);
	}

	/**
	 * This function will delete an image with specified id.
	 * 
	 * @param id
	 *            image id
	 * @return the result of the delete
	 */
	public DbResult deleteImageWithId(long id) {
		final DbResult result = checkDbAndHelper();
		if (result.getErrorOccured()) {
			return result;
		}

		if (!db.isOpen() || db.isReadOnly()) {
			openDbAccordingToMode(DATABASE_READWRITE);
		}

		return makeDelete("tblDocImages", IMAGES_KEY_DOC_IMAGEID + "=?", new String[]{Long.toString(id)});
	}

	/**
	 * This function retrieves all images.
	 * 
	 * @return all images
	 */
	public Cursor getAllImages() {
		return db.query("tblDocImages", new String[]{IMAGES_KEY_DOC_IMAGEID, IMAGES_KEY_SLMID,
				IMAGES_KEY_CREATED_ON, IMAGES_KEY_CUSID, IMAGES_KEY_VISITID,
				IMAGES_KEY_IMAGE_COMMENTS, IMAGES_KEY_DOC_IMAGE,
				IMAGES_KEY_IMAGE_DESCR, IMAGES_KEY_DOC_TYPE}, null, null, null, null, null);
	}

	/**
	 * This function will retrieve an image with specified id.
	 * 
	 * @param id
	 *            image id
	 * @return image as cursor
	 * @throws SQLException
	 */
	public Cursor getImageWithId(long id) throws SQLException {
		// The id is a long, so concatenating it into the selection only adds digits. The cursor is
		// left on the first row, or is empty when no row matches, and the caller closes it.
		Cursor mCursor = db.query(true, "tblDocImages",
				new String[]{IMAGES_KEY_DOC_IMAGEID, IMAGES_KEY_SLMID,
						IMAGES_KEY_CREATED_ON, IMAGES_KEY_CUSID,
						IMAGES_KEY_VISITID, IMAGES_KEY_IMAGE_COMMENTS,
						IMAGES_KEY_DOC_IMAGE, IMAGES_KEY_IMAGE_DESCR,
						IMAGES_KEY_DOC_TYPE}, IMAGES_KEY_DOC_IMAGEID + "="
						+ id, null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public Cursor getMediaFromTblMediaFiles(int docImageId) {
		// Same pattern as getImageWithId: numeric id concatenated into the selection, caller owns
		// and closes the cursor.
		Cursor mCursor = db.query(true, "tblMediaFiles",
				new String[]{"MediaData"}, "MediaID = " + String.valueOf(docImageId),
				null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	// Return true if db is writable and open.
	protected boolean hasWriteAccessToDb() {
		if (db != null && db.isOpen() && !db.isReadOnly()) {
			return true;
		}
		return false;

	}

	// Insert image without location
	public DbResult insertImage(byte[] image, String description, int slmId, int cusId, int vtrId, String comment, int docType, int isManual, int slmTaskId) {
		final DbResult result = checkDbAndHelper();
		if (result.getErrorOccured()) {
			return result;
		}

		if (!db.isOpen() || db.isReadOnly()) {
			openDbAccordingToMode(DATABASE_READWRITE);
		}

		DateFormatter docDate = new DateFormatter();
		String imageDate = docDate.formatCurrentDateToUTC();

		// Create a contentValues object to group values
		ContentValues initialValues = new ContentValues();
		initialValues.put(IMAGES_KEY_SLMID, slmId);
		initialValues.put(IMAGES_KEY_CREATED_ON, imageDate);
		initialValues.put(IMAGES_KEY_CUSID, cusId);
		initialValues.put(IMAGES_KEY_VISITID, vtrId);
		initialValues.put(IMAGES_KEY_IMAGE_COMMENTS, comment);
		initialValues.put(IMAGES_KEY_DOC_IMAGE, image);
		initialValues.put(IMAGES_KEY_IMAGE_DESCR, description);
		initialValues.put(IMAGES_KEY_DOC_TYPE, docType);
		initialValues.put(IMAGES_KEY_IS_MANUAL, isManual);
		// Lat and Long are not put, so they get the column default or NULL.
		initialValues.put(IMAGES_KEY_SLMTASKID, slmTaskId);

		return makeInsert("tblDocImages", initialValues);
	}

	public DbHelper getDbHelper() {
		return dbHelper;
	}

	/**
	 * Checks that the database and the helper are available.
	 * 
	 * @return a result with the error set if one of them is missing
	 */
	public DbResult checkDbAndHelper() {
		// db is set only by openDBWritable or openDBReadable, and the constructors never call
		// them. Until one of those runs, every method guarded by this check returns an error
		// result without touching the database. If both db and dbHelper are null, the message ends
		// up as "DbHelper null".
		final DbResult result = new DbResult();
		if (db == null) {
			result.setErrorOccured(true);
			result.setErrorMessage("Database null");
		}
		if (dbHelper == null) {
			result.setErrorOccured(true);
			result.setErrorMessage("DbHelper null");
		}
		return result;
	}

	/**
	 * Open a default Dbmanager for this app. Deprecated, too specific!
	 * 
	 * @param context
	 * 			Android context
	 */
	@Deprecated
	public LocalDbManager(Context context, DatabaseCommunicationProperties properties) {
		// The SLMID from the properties serves as the database identifier.
		this(context, properties.getSLMID(), properties);
	}

	/**
	 * Open a default Dbmanager for this app. Only the application context is kept.
	 *  	 
	 * @param context
	 * 			Android context
	 * @param dbIdentifier
	 * 			Identifier used in the database file name
	 * @param properties
	 * 			Database properties
	 */
	public LocalDbManager(Context context, String dbIdentifier, DatabaseCommunicationProperties properties) {
		// An explicit database name in the properties makes the identifier optional. Without one,
		// a blank identifier would yield a file name with nothing in place of {0}.
		if (StringUtils.isEmpty(properties.getDatabaseName()) && StringUtils.isBlank(dbIdentifier)) {
			throw new IllegalArgumentException("dbIdentifier is Null or Empty");
		}

		mProperties = properties;
		curContext = context.getApplicationContext();
		mDbIdentifier = dbIdentifier;
		// The path is a plain concatenation, so getDatabasePath must already end with a separator.
		// This also resolves the name once, possibly storing it in the properties.
		fullDatabasePath = mProperties.getDatabasePath() + getDatabaseName();
		this.dbHelper = DbHelper.getInstance(curContext, fullDatabasePath, null, db_version);

	}

	public LocalDbManager(Context context, String dbIdentifier,boolean enableTrackTrace,DatabaseCommunicationProperties properties) {
		if (StringUtils.isEmpty(properties.getDatabaseName()) && StringUtils.isBlank(dbIdentifier)) {
			throw new IllegalArgumentException("dbIdentifier is Null or Empty");
		}

		mProperties = properties;
		curContext = context.getApplicationContext();
		mDbIdentifier = dbIdentifier;
		fullDatabasePath = mProperties.getDatabasePath() + getDatabaseName();
		this.dbHelper = DbHelper.getInstance(context, fullDatabasePath, null, db_version,enableTrackTrace);

	}

	public SQLiteStatement compileStatement(String sqlStatement)
	{
		if (db != null)
		{
			// Returns null when no database has been opened yet; a closed database is reopened
			// writable first.
			if (!db.isOpen())
			{
				openDbAccordingToMode(DATABASE_READWRITE);
			}
			return db.compileStatement(sqlStatement);
		}
		else
		{
			return null;
		}
	}

	public SQLiteDatabase getSQLiteDatabase()
	{
		return db;
	}

	/**
	 * Query for the rules of a survey question.
	 * 
	 * @param question
	 * 			The question id
	 * @return the rules of the question
	 */
	public DbResult getQuestionsRules(int question) {

		final DbResult result = checkDbAndHelper();
		if (result.getErrorOccured()) {
			return result;
		}

		if (db.isOpen() == false) {
			openDBReadable();
		}

		try{
			// Rules come back ordered by RuleEvaluateOrder, passed in the ORDER BY position.
			return querySingleTable("tblSurveyRules", new String[] {
							"SurveyRule_ID", "QID_Iftrue", "QID_Iffalse" }, "Survey_QID=?",
					new String[]{Integer.toString(question)}, null,
					null, "RuleEvaluateOrder"
			);
		}
		catch (SQLException ee){
			ee.printStackTrace();
			result.setErrorOccured(true);
			result.setErrorMessage(ee.getMessage());
			return result;
		}
	}
	
	/**
	 * Query for the conditions of a rule.
	 * 
	 * @param rule
	 * 			The rule id
	 * @return the conditions of the rule
	 */
	public DbResult getRulesConditions(int rule)
	{

		final DbResult result = checkDbAndHelper();
		if (result.getErrorOccured()) {
			return result;
		}

		if (db.isOpen() == false) {
			openDBReadable();
		}

		try{
			// Conditions come back ordered by EvaluateOrder.
			return querySingleTable("tblSurveyConditions", new String[]{"Value1", "Value2", "Operator",
							"EvaluateOrder"}, "SurveyRule_ID=?",
					new String[]{Integer.toString(rule)}, null, null,
					"EvaluateOrder");
		}
		catch (SQLException ee){
			ee.printStackTrace();
			result.setErrorOccured(true);
			result.setErrorMessage(ee.getMessage());
			return result;
		}
	}
}
