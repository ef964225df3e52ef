/*
 * Keeps one shared SQLiteOpenHelper for the library's local database and creates its bookkeeping
 * tables the first time the database file is made. getInstance builds the helper on first use or
 * when forced, and later calls return the same object; clearInstance drops it so the next
 * getInstance builds a new one. Android calls onCreate only when the database does not exist yet,
 * which is when the three tables are created and the version row is seeded.
 */
package gr.mivilin.databasecommunication;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * This is a class that is used internally by this library. It shouldn't be used by developers that use this library.
 *
 */
public class DbHelper extends SQLiteOpenHelper{
	private static DbHelper mInstance = null;
	
	/**
	 * This constructor is private and isn't used by developers. Use getInstance to get an instance.
	 */
	private DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	
	/**
	 * Creates a DbHelper instance that will be used for all transactions.
	 * @param context The context of the app
	 * @param name The name of the database
	 * @param factory The factory of the database
	 * @param version The version of the database
	 * @param forceNew Boolean that specifies whether to create a new instance even if one exists.
	 * @return The DbHelper instance, or null if the package context could not be created
	 */
	public static DbHelper getInstance(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, boolean forceNew) {
		   // An existing instance is returned as is, even when the name, factory or version differ
		   // from the ones it was built with; forceNew replaces it.
		   if(mInstance == null || forceNew) {
			   Context mContext;
			try {
				// The helper is built on a context for the app's own package created with
				// CONTEXT_INCLUDE_CODE; if that fails the method returns null and keeps any
				// previous instance.
				mContext = context.createPackageContext(context.getPackageName(), Context.CONTEXT_INCLUDE_CODE);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} 
		      mInstance = new DbHelper(mContext, name, factory, version);
		   }
		   return mInstance;
	}
	
	/**
	 * The next getInstance call builds a fresh helper; the old one is not closed here.
	 */
	public static void clearInstance(){
		mInstance = null;
	}
	
	/**
	 * Creates a DbHelper instance that will be used for all transactions if one doesn't exist, else it returns the already existing one.
	 * @param context The context of the app
	 * @param name The name of the database
	 * @param factory The factory of the database
	 * @param version The version of the database
	 * @return The DbHelper instance
	 */
	public static DbHelper getInstance(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		return getInstance(context, name, factory, version, false);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		//Create table to hold versions of the database
		initializeSrDbVersions(db);
		//Create table to hold offline PDA ranges.
		initializeSrPdaRange(db);
		//Create table to hold the users that have logged on this device
		initializePbUserData(db);			
	}

	/*
	 * Creates srDbVersions table
	 */
	private void initializeSrDbVersions(SQLiteDatabase db){
		db.execSQL("CREATE TABLE srDBVersions ( srDBVersionsID INTEGER  PRIMARY KEY AUTOINCREMENT NOT NULL," +
				"SchemaVersion INTEGER," +
				"DBVersion INTEGER," +
				"UploadDBVersion INTEGER," +
				"BlobDBVersion INTEGER," +
				"LastSync DATETIME, " + 
				"InitCompleted INTEGER" +
				");");
		
		ContentValues values = new ContentValues();
		
		// The single seeded row starts every version counter and InitCompleted at 0; LastSync is
		// left null and srDBVersionsID is assigned automatically.
		values.put("DBVersion", 0);
		values.put("SchemaVersion", 0);		
		values.put("UploadDBVersion", 0);		
		values.put("BlobDBVersion", 0);
		values.put("InitCompleted", 0);

		db.insert("srDBVersions", null, values);

	}
	
	/*
	 * Creates the srPdaRange table.
	 */
	private void initializeSrPdaRange(SQLiteDatabase db){
		// Created empty; COLLATE NOCASE makes comparisons on the text columns ignore ASCII letter
		// case.
		db.execSQL("CREATE TABLE srPDARange ( " +  
				"TableName TEXT COLLATE NOCASE, " + 					
				"IdentityColumn TEXT COLLATE NOCASE, " + 			
				"PrimeFrom INTEGER, " + 			
				"PrimeTo INTEGER, " +			
				"SecondaryFrom INTEGER, " +			
				"SecondaryTo INTEGER, " +			
				"CurrentToGive INTEGER " +
				");" );
	}
	
	/*
	 * Creates the PBUserData table
	 */
	private void initializePbUserData(SQLiteDatabase db){
		// Created empty, with the same case-insensitive comparison on its text columns.
		db.execSQL("CREATE TABLE PBUserData ( "+
				"slmid INTEGER, "+
				"slmusername TEXT COLLATE NOCASE, "+
				"slmpassword TEXT COLLATE NOCASE, "+
				"lastlogin DATETIME, "+
				"CompanyID INTEGER"+
				")");
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
