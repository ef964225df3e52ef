/*
 * Builds SQL text for loading survey questions and picklists, and writes finished or edited survey
 * answers to the local SQLite tables, one transaction per call. The query builders only return
 * strings and touch no database. saveSurvey and updateSurvey open a LocalDbManager and write a
 * tblSurveyDataHeader row and one tblSurveyDataDetail row per non-null answer. For image questions
 * they also add a tblDocImages row whose new ID goes into the detail row's SPicklist_ID, and that
 * link is how updateSurvey later finds and removes those images. Both read the slmid, cusid,
 * visitid and SLMTaskID values from the SurveysApp application object, and both probe optional
 * columns with SqlUtilities.FieldExists so each statement matches the installed schema.
 */
package gr.mivilin.database;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import gr.mivilin.application.SurveysApp;
import gr.mivilin.classes.DataHeader;
import gr.mivilin.classes.QuestionTypes;
import gr.mivilin.classes.Survey;
import gr.mivilin.classes.SurveyQuestion;
import gr.mivilin.classes.SurveyTagObject;
import gr.mivilin.databasecommunication.DBFieldsLRUCache;
import gr.mivilin.databasecommunication.DateFormatter;
import gr.mivilin.databasecommunication.DbHelper;
import gr.mivilin.databasecommunication.InteractingWithDatabaseManager;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.LocalDbManager;
import gr.mivilin.databasecommunication.SqlUtilities;
import gr.mivilin.databasecommunication.UpdateCommand;
import gr.mivilin.extras.ImageUtils;
import gr.mivilin.extras.Utils;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Has only static methods and keeps no state; every call works on its arguments and on the
 * SurveysApp object reached through the context.
 */
public class DatabaseFunctions {

	/**
	 * Builds the question query for one survey, joining each active question to its media row. The
	 * LEFT OUTER JOIN keeps questions with no MediaID, and their tblMedia columns come back null.
	 * The context itself is cast to SurveysApp, so callers must pass the application object; an
	 * activity context would make the cast throw ClassCastException.
	 */
	public static String getSurveyDataBySurveyIDSql(Context context ,DbHelper dbHelper , String surveyID , String sqlExtra){
		StringBuilder selectBuilder = new StringBuilder();
		DBFieldsLRUCache dbFieldsLRUCache = ((SurveysApp)context).getDBFieldsLRUCache();
		selectBuilder.append("select tblSurveyQuestions.Survey_QID").append(", ")
						.append("tblSurveyQuestions.QTitle");
		// invisible, weight and QuestionExtra are added only when FieldExists reports the column,
		// so later column positions move with the schema. With all three present QType is the
		// sixth column, with none it is the third, so result columns are best looked up by name.
		if (SqlUtilities.FieldExists(context, dbHelper, "tblSurveyQuestions", "invisible", "0", "0", "0", "0", dbFieldsLRUCache)) {
			selectBuilder.append(", ")
						.append("tblSurveyQuestions.invisible");
		}
		if (SqlUtilities.FieldExists(context, dbHelper, "tblSurveyQuestions", "weight", "0", "0", "0", "0", dbFieldsLRUCache)) {
			selectBuilder.append(", ")
						.append("tblSurveyQuestions.weight");
		}
		if (SqlUtilities.FieldExists(context, dbHelper, "tblSurveyQuestions", "QuestionExtra", "0", "0", "0", "0", dbFieldsLRUCache)) {
		selectBuilder.append(", ")
						.append("tblSurveyQuestions.QuestionExtra");
		}
		// The fixed columns follow the optional ones. surveyID is appended without quotes, so it
		// has to be a numeric literal such as 12 for the comparison to parse.
		selectBuilder.append(", ")
						.append("tblSurveyQuestions.QType").append(", ")
						.append("tblSurveyQuestions.Picklist_Code").append(", ")
						.append("tblSurveyQuestions.CanIgnore").append(", ")
						.append("tblSurveyQuestions.DependOnQuestionID").append(", ")
						.append("tblSurveyQuestions.Q_Position").append(", ")
						.append("tblSurveyQuestions.DefaultSQLValue").append(", ")
						.append("tblSurveyQuestions.QuestionLayout").append(", ")
						.append("tblMedia.MediaID").append(", ")
						.append("tblMedia.FileName").append(", ")
						.append("tblMedia.IsLocalFile").append(", ")
						.append("tblMedia.URI").append(", ")
						.append("tblMedia.Downloaded").append(" ")
						.append("from tblSurveyQuestions LEFT OUTER JOIN tblMedia ON tblSurveyQuestions.MediaID = tblMedia.MediaID where ")
						.append(" SurveyID =").append(surveyID)
						.append(" and tblSurveyQuestions.Is_Active = 1 ");
		// sqlExtra lands after the Is_Active filter and before ORDER BY, so it must continue the
		// WHERE clause, for example "and tblSurveyQuestions.CanIgnore = 0"; null adds nothing.
		if (sqlExtra != null) 
			selectBuilder.append(sqlExtra) ;
		selectBuilder.append(" order by Q_Position ");
		return selectBuilder.toString();
	}
	
	/**
	 * Convenience method that returns the sql used to retrieve the picklists contained in tblSurveyPicklist with code = picklistCode.
	 * @param picklistCode The picklist code.
	 * @return The picklists in tblSurveyPicklist with code = picklistCode.
	 */
	public static String getPicklistsByPicklistCodeSql( String picklistCode ) { 
		// Picklist_Code is the only quoted value, so it goes through escapeQuotes. Entries are
		// ordered by List_Position, and the outer join leaves the media columns null for entries
		// without a MediaID.
		return "select SPicklistID, Display_Value, Store_Value, other, tblMedia.MediaID, tblMedia.FileName, tblMedia.IsLocalFile, tblMedia.URI, tblMedia.Downloaded "
		+ "from tblSurveyPicklist left outer join tblMedia on tblSurveyPicklist.MediaID = tblMedia.MediaID "
		+ "where " + "Picklist_Code='"
		+ escapeQuotes( picklistCode ) 
		+ "' order by List_Position";
		
	}

	/**
	 * Doubles every single quote so the value stays inside one SQL string literal; it's becomes
	 * it''s. Null passes through unchanged, and the callers' string concatenation then writes it
	 * as the text null.
	 */
	private static String escapeQuotes( String value ) {
		return value == null ? null : value.replace( "'", "''" );
	}

	
	/**
	 * Convenience method that returns the sql used to retrieve the picklists contained in tblSurveyPicklist with picklist_code = picklistCode and Filter equals to filterValue.
	 * @param picklistCode The picklist code.
	 * @param filterValue The filter value.
	 * @return The picklists in tblSurveyPicklist with picklist_code = picklistCode and Filter equals to filterValue. 
	 */
	public static String getPicklistsByPicklistCodeAndFilterSql( String picklistCode , String filterValue ) { 
		// filterValue is inserted without quotes or escaping, so it must already be a valid SQL
		// value; 3 gives Filter=3, while a text filter would need to carry its own quotes.
		return "select SPicklistID, Display_Value, Store_Value, other, tblMedia.MediaID, tblMedia.FileName, tblMedia.IsLocalFile, tblMedia.URI, tblMedia.Downloaded "
		+ "from tblSurveyPicklist left outer join tblMedia on tblSurveyPicklist.MediaID = tblMedia.MediaID "
		+ "where " + "Picklist_Code='"
		+ escapeQuotes( picklistCode ) 
		+ "' and Filter="
		+ filterValue 
		+ " order by List_Position";
	}
	
	/**
	 * Convenience method that returns the sql used to retrieve the picklists contained in tblSurveyPicklist with Picklist_Code = picklistCode and dependent on Filter equals to filterValue and Display_Value like
	 * @param picklistCode The picklist code.
	 * @param filterValue The filter value.
	 * @param displayValue The display value.
	 * @return The picklists in tblSurveyPicklist with Picklist_Code = picklistCode and dependent on Filter equals to filterValue and Display_Value like 
	 */
	public static String getPicklistsByPicklistCodeAndFilterAndDisplayValueSql( String picklistCode , String filterValue , String displayValue) {
		// The display value is wrapped in % wildcards, so it matches anywhere in Display_Value: ab
		// becomes like '%ab%'. Any % or _ inside displayValue is not escaped and also acts as a
		// wildcard.
		return "select SPicklistID, Display_Value, Store_Value, other, tblMedia.MediaID, tblMedia.FileName, tblMedia.IsLocalFile, tblMedia.URI, tblMedia.Downloaded "
		+ "from tblSurveyPicklist left outer join tblMedia on tblSurveyPicklist.MediaID = tblMedia.MediaID "
		+ "where " + "Picklist_Code='"
		+ escapeQuotes( picklistCode ) 
		+ "' and Filter="
		+ filterValue 
		+ " and Display_Value like '%"
		+ escapeQuotes( displayValue ) 
		+ "%' order by List_Position";
	}
	
	/**
	 * Convenience method that returns the sql used to retrieve the picklists contained in tblSurveyPicklist with Picklist_Code = picklistCode and Display_Value like
	 * @param picklistCode The picklist code.
	 * @param displayValue The display value.
	 * @return The picklists in tblSurveyPicklist with Picklist_Code = picklistCode and Display_Value like
	 */
	public static String getPicklistsByPicklistCodeAndDisplayValueSql( String picklistCode , String displayValue ) {
		// This is the filter-free picklist lookup with the substring match added. The lowercase
		// tblmedia in the join still names tblMedia, because SQLite table names are
		// case-insensitive.
		return "select SPicklistID, Display_Value, Store_Value, other, tblMedia.MediaID, tblMedia.FileName, tblMedia.IsLocalFile, tblMedia.URI, tblMedia.Downloaded "
		+ "from tblSurveyPicklist left outer join tblmedia on tblSurveyPicklist.MediaID = tblMedia.MediaID "
		+ "where " + "Picklist_Code='"
		+ escapeQuotes( picklistCode ) 
		+ "' and Display_Value like '%"
		+ escapeQuotes( displayValue ) 
		+ "%' order by List_Position";
	}
	
	/**
	 * Updates the Downloaded value of the table tblMedia for the existing tblMedia record.
	 * @param mediaID Integer value that presents the ID of the specific tblMedia's record in the DB.
	 * @param downloaded The new value of Downloaded.
	 * @param context the context of the caller activity. 
	 * @return JSONArray result of the update / delete 
	 */
	public static JSONArray updateTblMediaDownloadedLocaly( int mediaID ,  int downloaded , Context context ) {
		// Holds one row of name/value pairs for UpdateCommand: element 0 is the column name and
		// element 1 its new value as text.
		String[][] columns = new String[1][2];
		columns[0][0] = "Downloaded";
		columns[0][1] = String.valueOf( downloaded ); 
		// The WHERE clause targets a single MediaID, so mediaID 7 gives MediaID = 7. The update
		// runs offline against the local database, and its JSONArray result is returned unchanged.
		String where = "MediaID = " + String.valueOf( mediaID ); 
		SurveysDataBaseCommunicationProperties databaseCommunicationProperties = new SurveysDataBaseCommunicationProperties( context );
		UpdateCommand updateCommand = new UpdateCommand( "tblMedia" , columns  , where );
		return InteractingWithDatabaseManager.executeGeneralSingleUpdateCommandOffline(context, updateCommand, databaseCommunicationProperties);
	}
	
	
	/**
	 * Saves a survey.
	 * @param context the context of the caller activity.
	 * @param dataHeader The header object.
	 * @param survey The survey object.
	 * @param startTime The start time.
	 * @param finalScore The final score.
	 * @param surveyQuestions The questions array.
	 */
	public static void saveSurvey(Context context , DataHeader dataHeader , Survey survey , String startTime ,
			String finalScore , ArrayList<SurveyQuestion> surveyQuestions ) {
		
		// The whole save runs in one transaction on a writable connection and commits only if
		// it_saved gets set below.
		LocalDbManager databaseManager = new LocalDbManager(context, ((SurveysApp)context.getApplicationContext()).getSlmid() , new SurveysDataBaseCommunicationProperties( context ));
		databaseManager.openDBWritable();
		databaseManager.beginTransaction();
		
		// A fresh uppercase UUID becomes the header key and is written back to dataHeader, so a
		// later updateSurvey call with the same header targets this row.
		String SurveyDataUID = UUID.randomUUID().toString().toUpperCase(Locale.ENGLISH);
		dataHeader.setSurveyDataId(SurveyDataUID);
		
		// Bind indexes follow the column list: 5 is Start_time, 6 End_Time (the current time), 7
		// CreateDate (startTime) and 8 visitid. cusid, slmid and visitid go through
		// Integer.parseInt, which throws NumberFormatException on non-numeric text.
		SQLiteStatement insertStatement = databaseManager.compileStatement("INSERT INTO tblSurveyDataHeader (SurveyData_ID, Survey_ID, cusid, slmid, Start_time, End_Time, CreateDate, visitid, baseScore, maxScore, finalScore) VALUES (?,?,?,?,?,?,?,?,?,?,?)");		
		insertStatement.bindString(1, SurveyDataUID);
		insertStatement.bindLong(2, survey.getId());
		insertStatement.bindLong(3, Integer.parseInt(((SurveysApp)context.getApplicationContext()).getCusid()) );
		insertStatement.bindLong(4, Integer.parseInt(((SurveysApp)context.getApplicationContext()).getSlmid()));
		insertStatement.bindString(5, startTime);
		// Locale.US keeps the digits ASCII whatever the device locale, giving fixed-width
		// yyyy-MM-dd HH:mm:ss text.
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		Date date = Calendar.getInstance().getTime(); 
		String currentDate = dateFormat.format(date);    
		insertStatement.bindString(6, currentDate);
		insertStatement.bindString(7, startTime);
		insertStatement.bindLong(8, Integer.parseInt(((SurveysApp)context.getApplicationContext()).getVisitId()) );
		insertStatement.bindLong(9, survey.getBaseScore());
		insertStatement.bindLong(10, survey.getMaxScore());
		// finalScore is either a decimal string or the literal "noscore". 87.5 stores 87.5, while
		// "noscore" and null both store 0. Any other non-numeric text makes parseDouble throw.
		if(finalScore !=null && !finalScore.equals("noscore"))
			insertStatement.bindDouble(11, Double.parseDouble(finalScore));
		else
			insertStatement.bindDouble(11, 0);
		insertStatement.execute();
		// The compiled header statement is released before the detail statement is compiled.
		insertStatement.clearBindings();
		insertStatement.close();

		
		// The detail statement is compiled once and reused for every answer. Clearing its bindings
		// after each row keeps values from one answer out of the next.
		SQLiteStatement CreateSurveyDataDetailStatement = databaseManager.compileStatement("INSERT INTO tblSurveyDataDetail (SurveyDataDetail_ID,SurveyData_ID,SurveyQuestion_ID,Store_Value,SPicklist_ID,Q_Position) VALUES (?,?,?,?,?,?)");
		// Set for every answer visited, including answers with a null value, so the transaction
		// commits whenever any question has at least one answer.
		boolean it_saved = false;
		for (int questionCounter = 0 ; questionCounter < surveyQuestions.size() ;  questionCounter++) {
		// Loop through all of the questions-answers and insert them into the database
			SurveyQuestion surv_question = surveyQuestions.get( questionCounter );
			// Answers are read by index with valueAt, so they are taken in the collection's index
			// order. A question with no answers produces no detail row.
			for( int i = 0; i < surv_question.getAnswers().size(); i++ ) {
				String imagePath = null;
				long imageID = 0;
			    // An image answer first gets its tblDocImages row. imagePath then holds the file
			    // name and imageID the new row ID, and the detail row below reuses both.
			    if (surv_question.getType() == QuestionTypes.ImageInputType) { // if it's an image question -> update the database
			        SurveyTagObject stoImage = surv_question.getAnswers().valueAt( i );
			        DateFormatter dateFormatter = new DateFormatter();
			        
			        String imageFullPath = stoImage.getImagePath();
			        int isManual = stoImage.getIsManual();
			        // Only the file name of the image, e.g.
			        //'b204ee04-5928-4aab-ab24-3259d51a6e6b.jpg'
			        imagePath = Uri.parse(imageFullPath).getLastPathSegment();
			        // The rotation is read from the original full path, before any copy is made.
			        String imageRotationStep = ImageUtils.getImageRotation(imageFullPath);
			        
			        try {
			    		// Only answers with isManual 0 are copied into the upload directory under
			    		// the same file name. The answer's path is then switched to the copy, so
			    		// DocImageFilePath records the copy. A failed copy is printed and the
			    		// original path is kept.
			    		if(isManual==0)
			    		{
			        		File sourceFile = new File(imageFullPath);
			        		File destFile = new File(Utils.getUploadDirectoryPath(),imagePath);
			        		Utils.fileCopy(sourceFile, destFile);	
			    			stoImage.setImagePath(destFile.getAbsolutePath());
			    		}
					} catch (Exception e) {
						e.printStackTrace();
					}
			        
			        // The fully qualified name is needed because that class shares this class's
			        // simple name. The call reserves one new tblDocImages ID, returned as the
			        // first element of a long array.
			        imageID =  ((long[])gr.mivilin.databasecommunication.DatabaseFunctions.getNewIDAndUpdateDB(databaseManager, "tblDocImages", 1 ).getResult())[0];
			        
			        // Both optional columns are probed for each image answer, so the column list
			        // and the placeholder list built next always have the same length.
			        boolean hasFieldSurveyQuestionID = SqlUtilities.FieldExists(context, databaseManager.getDbHelper(), "tblDocImages", "SurveyQuestionID", "0", "0", "0", "0", ((SurveysApp)context.getApplicationContext()).getDBFieldsLRUCache());
			        boolean hasFieldDocImageFileUri = SqlUtilities.FieldExists(context, databaseManager.getDbHelper(), "tblDocImages", "DocImageFileUri", "0", "0", "0", "0", ((SurveysApp)context.getApplicationContext()).getDBFieldsLRUCache());
			        StringBuilder sqlDocImages = new StringBuilder();
			        sqlDocImages.append("INSERT INTO tblDocImages ")
			        .append("(")
			        .append("docImageId, slmid, createdon, cusid, visitid, DocImage, ImageDescr, DocType, IsManual, SLMTaskId, DocImageFilename, DocImageFilePath, DocImageThumbnail, rotationStep, ImageComments");
			        if(hasFieldSurveyQuestionID){
			        	sqlDocImages.append(", SurveyQuestionID");
			        }
			        if(hasFieldDocImageFileUri){
			        	sqlDocImages.append(",DocImageFileUri");
			        }
			        	// Fifteen fixed placeholders match the fifteen fixed columns. One extra ?
			        	// is added per optional column present, in the same order as the column
			        	// names.
			        	sqlDocImages.append(" ) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?");
			        	if(hasFieldSurveyQuestionID) {
			        		sqlDocImages.append(",?");
			        	}
			        	if(hasFieldDocImageFileUri){
			        		sqlDocImages.append(",?");
			        	}
			        	sqlDocImages.append(")");
			        SQLiteStatement statementDocImages = databaseManager.compileStatement(sqlDocImages.toString());
			        statementDocImages.bindLong(1, imageID);
			        statementDocImages.bindLong(2, Integer.parseInt(((SurveysApp)context.getApplicationContext()).getSlmid()));
			        statementDocImages.bindString(3, dateFormatter.formatCurrentDateTimeToDefaultTimeZone());
			        statementDocImages.bindLong(4, Integer.parseInt(((SurveysApp)context.getApplicationContext()).getCusid()));
			        statementDocImages.bindLong(5, Integer.parseInt(((SurveysApp)context.getApplicationContext()).getVisitId()));
			        // DocImage is left null. The image is referenced by file name and path, and
			        // only the thumbnail, when present, is stored inline as Base64 text.
			        statementDocImages.bindNull(6);
			        statementDocImages.bindString(7, imagePath);
			        statementDocImages.bindString(8, "1");
			        statementDocImages.bindString(9, String.valueOf(stoImage.getIsManual()));
			        statementDocImages.bindString(10, String.valueOf( ((SurveysApp)context.getApplicationContext()).getSLMTaskID()) );
			        statementDocImages.bindString(11, imagePath);
			        statementDocImages.bindString(12, stoImage.getImagePath());
			        if (stoImage.getImageThumbnail() != null)
			        	statementDocImages.bindString(13, Base64.encodeToString(stoImage.getImageThumbnail(), Base64.DEFAULT ));
			        else
			            statementDocImages.bindNull(13);
			        statementDocImages.bindString(14, imageRotationStep);//rotationStep	
			        statementDocImages.bindString(15, surv_question.getAnswers().valueAt(i).getDisplayValue());//ImageComments
			        // Optional values take the next free index. With both columns,
			        // SurveyQuestionID binds at 16 and DocImageFileUri at 17; with only
			        // DocImageFileUri present it binds at 16.
			        int bindCounter=16;
			        if(hasFieldSurveyQuestionID){
			        	statementDocImages.bindString(bindCounter++, String.valueOf(surv_question.getId()));	//SurveyQuestionID
			        }
			        if(hasFieldDocImageFileUri){
			        	// String.valueOf turns a null URI into the text null rather than binding
			        	// SQL NULL.
			        	statementDocImages.bindString(bindCounter, String.valueOf(stoImage.getImageUri()));	//DocImageFileUri
			        }
			        statementDocImages.executeInsert();
			        statementDocImages.clearBindings();
			        statementDocImages.close();
			        
			        
			    }

				// Each detail row gets its own uppercase UUID key and points back to the header
				// through SurveyDataUID.
				CreateSurveyDataDetailStatement.bindString(1, UUID.randomUUID().toString().toUpperCase(Locale.ENGLISH));
				CreateSurveyDataDetailStatement.bindString(2, SurveyDataUID);
				CreateSurveyDataDetailStatement.bindLong(3, surv_question.getId());

				// For image answers the stored value is the file name rather than the answer's
				// store value.
				String answerValue = null;
				if(imagePath!=null){
					answerValue = imagePath;				
				}else{
					answerValue = surv_question.getAnswers().valueAt(i).getStoreValue();
				}
				// An answer with a null value writes no row but still counts towards it_saved.
				if( answerValue != null){
					CreateSurveyDataDetailStatement.bindString(4, answerValue);
					// SPicklist_ID holds the chosen picklist entry for ordinary answers and the
					// tblDocImages ID for image answers. updateSurvey joins on this column to find
					// the images it deletes.
					if (surv_question.getType() != QuestionTypes.ImageInputType)
						CreateSurveyDataDetailStatement.bindLong(5, surv_question.getAnswers().valueAt(i).getPickListID());
					else
						CreateSurveyDataDetailStatement.bindLong(5, imageID);
					CreateSurveyDataDetailStatement.bindLong(6, surv_question.getPosition());
			
					CreateSurveyDataDetailStatement.execute();
					CreateSurveyDataDetailStatement.clearBindings();		
				}else{
					CreateSurveyDataDetailStatement.clearBindings();
				}
				it_saved = true;
			}
		}
		CreateSurveyDataDetailStatement.close();

		// Commit only when at least one answer was processed, otherwise roll back
		if (it_saved) {
		    databaseManager.getSQLiteDatabase().setTransactionSuccessful();
		}
		// If the transaction was never marked successful, this rolls back the header insert as
		// well, so a survey with no answers leaves no row in tblSurveyDataHeader and no image
		// rows.
		databaseManager.getSQLiteDatabase().endTransaction();
		
	}
	
	/**
	 * Updates the survey.
	 * @param context the context of the caller activity.
	 * @param dataHeader The header object.
	 * @param survey The survey object.
	 * @param startTime The start time.
	 * @param finalScore The final score.
	 * @param surveyQuestions The questions array.
	 */
	public static void updateSurvey(Context context , DataHeader dataHeader , Survey survey , String  startTime, 
			String finalScore , ArrayList<SurveyQuestion> surveyQuestions ) {
		
		// Replaces the stored answers of the survey whose key is already in dataHeader, inside one
		// transaction that is committed at the end.
		LocalDbManager databaseManager = new LocalDbManager(context, ((SurveysApp)context.getApplicationContext()).getSlmid() , new SurveysDataBaseCommunicationProperties( context ));
		databaseManager.openDBWritable();
		databaseManager.beginTransaction();
		
		//FIND IF THIS SURVEY CONTAINS ANY ANSWERS
		boolean it_saved = false;
		// it_saved is true when any question has at least one answer, and it decides below whether
		// the header is updated or deleted.
		for (int j = 0 ; j < surveyQuestions.size() ;  j++) {
			if(surveyQuestions.get(j).getAnswers().size()>0){
				it_saved = true;
			}
        }
		
		String surveydata_id=dataHeader.getSurveyDataId();
		
		// Image rows must be removed before the detail rows, because this query finds them through
		// the detail rows. It joins their SPicklist_ID to DocImageID for questions with QType 10
		// under this header.
		String sqlDeleteImages = "DELETE FROM tblDocImages\n" +
									  "      WHERE DocImageID IN (\n" +
									  "    SELECT tblDocImages.DocImageID\n" +
									  "      FROM tblSurveyDataHeader\n" +
									  "           INNER JOIN\n" +
									  "           tblSurveyDataDetail ON tblSurveyDataHeader.SurveyData_ID = tblSurveyDataDetail.SurveyData_ID\n" +
									  "           INNER JOIN\n" +
									  "           tblSurveyQuestions ON tblSurveyDataDetail.SurveyQuestion_ID = tblSurveyQuestions.Survey_QID\n" +
									  "           INNER JOIN\n" +
									  "           tblDocImages ON tblSurveyDataDetail.SPicklist_ID = tblDocImages.DocImageID\n" +
									  "     WHERE (tblSurveyDataHeader.SurveyData_ID = ?) AND (tblSurveyQuestions.QType = 10) \n" +
									  ");\n"; 
		SQLiteStatement DeleteStatement1 = databaseManager.compileStatement(sqlDeleteImages);
	    DeleteStatement1.bindString(1, dataHeader.getSurveyDataId());
	    // Any failure of this delete is swallowed, so the rest of the update still runs.
	    try{
			DeleteStatement1.executeUpdateDelete(); 
	    } catch(Exception stex) {

	    }
	    DeleteStatement1.close();

		
		// Only End_Time, baseScore and finalScore change; maxScore and the start values stay as
		// saved. The header key is concatenated inside quotes, and finalScore follows the same
		// noscore-to-0 rule as in saveSurvey.
		if(it_saved){
			String sqlUpdateMasterSurvey= "UPDATE tblSurveyDataHeader SET  End_Time = (?), baseScore = (?), finalScore = (?) WHERE SurveyData_ID = '"+ dataHeader.getSurveyDataId()+"'";
			SQLiteStatement UpdateStatement = databaseManager.compileStatement(sqlUpdateMasterSurvey);
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			Date date = Calendar.getInstance().getTime(); 
			String currentDate = dateFormat.format(date);    
			UpdateStatement.bindString(1, currentDate);
			UpdateStatement.bindLong(2, survey.getBaseScore());
			if(finalScore !=null && !finalScore.equals("noscore"))
				UpdateStatement.bindDouble(3, Double.parseDouble(finalScore));
			else
				UpdateStatement.bindDouble(3, 0);
			UpdateStatement.executeUpdateDelete(); 
			UpdateStatement.clearBindings();
			UpdateStatement.close();
		}
		else{
			// With no answers at all the header row is deleted, and the detail delete below clears
			// its old answers.
			String sqlDeleteMasterSurvey= "DELETE FROM tblSurveyDataHeader WHERE  SurveyData_ID = '"+ surveydata_id +"'";
			SQLiteStatement DeleteStatement = databaseManager.compileStatement(sqlDeleteMasterSurvey);
			DeleteStatement.executeUpdateDelete(); 
			DeleteStatement.clearBindings();
			DeleteStatement.close();
		}
		
		// All old detail rows are removed whatever it_saved is. When answers exist they are
		// rebuilt from the current questions, so the table then mirrors surveyQuestions.
		String sqlDeleteSurveyDetail= "DELETE FROM tblSurveyDataDetail WHERE SurveyData_ID = '"+ dataHeader.getSurveyDataId()+"'";
		SQLiteStatement DeleteStatement2 = databaseManager.compileStatement(sqlDeleteSurveyDetail);
		DeleteStatement2.executeUpdateDelete(); 
		DeleteStatement2.close();
	
		if(it_saved){
			// Follows the same insertion path as saveSurvey but reuses the existing key
			// surveydata_id, so the new rows attach to the kept header. Image rows removed above
			// are recreated with new IDs.
			SQLiteStatement CreateSurveyDataDetailStatement = databaseManager.compileStatement("INSERT INTO tblSurveyDataDetail (SurveyDataDetail_ID,SurveyData_ID,SurveyQuestion_ID,Store_Value,SPicklist_ID,Q_Position) VALUES (?,?,?,?,?,?)");
			for (int questionCounter = 0 ; questionCounter < surveyQuestions.size() ;  questionCounter++) {
				// Loop through all of the questions-answers and insert them into the database
				SurveyQuestion surv_question = surveyQuestions.get( questionCounter );
				for( int i = 0; i < surv_question.getAnswers().size(); i++ ) {
					String imagePath = null;
					long imageID = 0;
				    if (surv_question.getType() == QuestionTypes.ImageInputType) { // if it's an image question -> update the database
				        SurveyTagObject stoImage = surv_question.getAnswers().valueAt( i );
				        DateFormatter dateFormatter = new DateFormatter();
				        
				        String imageFullPath = stoImage.getImagePath();
				        // Only the file name of the image, e.g.
				        //'b204ee04-5928-4aab-ab24-3259d51a6e6b.jpg'
				        imagePath = Uri.parse(imageFullPath).getLastPathSegment();
				        String imageRotationStep = ImageUtils.getImageRotation(imageFullPath);
				        
				        try {
				        	int isManual = stoImage.getIsManual();
				    		if(isManual==0)
				    		{
				        		File sourceFile = new File(imageFullPath);
				        		File destFile = new File(Utils.getUploadDirectoryPath(),imagePath);
				        		Utils.fileCopy(sourceFile, destFile);	
				    			stoImage.setImagePath(destFile.getAbsolutePath());
				    		}
						} catch (Exception e) {
							e.printStackTrace();
						}

				        imageID =  ((long[])gr.mivilin.databasecommunication.DatabaseFunctions.getNewIDAndUpdateDB(databaseManager, "tblDocImages", 1 ).getResult())[0];
				        
				        boolean hasFieldSurveyQuestionID = SqlUtilities.FieldExists(context, databaseManager.getDbHelper(), "tblDocImages", "SurveyQuestionID", "0", "0", "0", "0", ((SurveysApp)context.getApplicationContext()).getDBFieldsLRUCache());
				        boolean hasFieldDocImageFileUri = SqlUtilities.FieldExists(context, databaseManager.getDbHelper(), "tblDocImages", "DocImageFileUri", "0", "0", "0", "0", ((SurveysApp)context.getApplicationContext()).getDBFieldsLRUCache());
				        StringBuilder sqlDocImages = new StringBuilder();
				        sqlDocImages.append("INSERT INTO tblDocImages ");
				        sqlDocImages.append("(");
				        sqlDocImages.append("docImageId, slmid, createdon, cusid, visitid, DocImage, ImageDescr, DocType, IsManual, SLMTaskId, DocImageFilename, DocImageFilePath, DocImageThumbnail, rotationStep, ImageComments");
				        if(hasFieldSurveyQuestionID){
				        	sqlDocImages.append(", SurveyQuestionID");
				        }
				        if(hasFieldDocImageFileUri){
				        	sqlDocImages.append(",DocImageFileUri");
				        }
				        	sqlDocImages.append(" ) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?");
				        	if(hasFieldSurveyQuestionID) {
				        		sqlDocImages.append(",?");
				        	}
				        	if(hasFieldDocImageFileUri){
				        		sqlDocImages.append(",?");
				        	}
				        	sqlDocImages.append(")");
				        SQLiteStatement statementDocImages = databaseManager.compileStatement(sqlDocImages.toString());
				        statementDocImages.bindLong(1, imageID);
				        statementDocImages.bindLong(2, Integer.parseInt(((SurveysApp)context.getApplicationContext()).getSlmid()));
				        statementDocImages.bindString(3, dateFormatter.formatCurrentDateTimeToDefaultTimeZone());
				        statementDocImages.bindLong(4, Integer.parseInt(((SurveysApp)context.getApplicationContext()).getCusid()));
				        statementDocImages.bindLong(5, Integer.parseInt(((SurveysApp)context.getApplicationContext()).getVisitId()));
				        statementDocImages.bindNull(6);
				        statementDocImages.bindString(7, imagePath);
				        statementDocImages.bindString(8, "1");
				        statementDocImages.bindString(9, String.valueOf(stoImage.getIsManual()));
				        statementDocImages.bindString(10, String.valueOf( ((SurveysApp)context.getApplicationContext()).getSLMTaskID()) );
				        statementDocImages.bindString(11, imagePath);
				        statementDocImages.bindString(12, stoImage.getImagePath());
				        if (stoImage.getImageThumbnail() != null)
				        	statementDocImages.bindString(13, Base64.encodeToString(stoImage.getImageThumbnail(), Base64.DEFAULT ));
				        else
				            statementDocImages.bindNull(13);
				        statementDocImages.bindString(14, imageRotationStep);//rotationStep	
				        statementDocImages.bindString(15, surv_question.getAnswers().valueAt(i).getDisplayValue());//ImageComments
				        int bindCounter=16;
				        if(hasFieldSurveyQuestionID){
				        	statementDocImages.bindString(bindCounter++, String.valueOf(surv_question.getId()));	//SurveyQuestionID
				        }
				        if(hasFieldDocImageFileUri){
				        	statementDocImages.bindString(bindCounter, String.valueOf(stoImage.getImageUri()));	//DocImageFileUri
				        }
				        statementDocImages.executeInsert();
				        statementDocImages.clearBindings();
				        statementDocImages.close();
				    }
					
					CreateSurveyDataDetailStatement.bindString(1, UUID.randomUUID().toString().toUpperCase(Locale.ENGLISH));
					CreateSurveyDataDetailStatement.bindString(2, surveydata_id);
					CreateSurveyDataDetailStatement.bindLong(3, surv_question.getId());
	
					String answerValue = null;
					if(imagePath!=null){
						answerValue = imagePath;				
					}else{
						answerValue = surv_question.getAnswers().valueAt(i).getStoreValue();
					}
					if( answerValue != null){
						CreateSurveyDataDetailStatement.bindString(4, answerValue);
						if (surv_question.getType() != QuestionTypes.ImageInputType)
							CreateSurveyDataDetailStatement.bindLong(5, surv_question.getAnswers().valueAt(i).getPickListID());
						else
							CreateSurveyDataDetailStatement.bindLong(5, imageID);
						CreateSurveyDataDetailStatement.bindLong(6, surv_question.getPosition());
				
						CreateSurveyDataDetailStatement.execute();
						CreateSurveyDataDetailStatement.clearBindings();	
					}
					else
					{
						CreateSurveyDataDetailStatement.clearBindings();
					}

				}
			}
			CreateSurveyDataDetailStatement.close();
		}


		// Commit
	    SQLiteDatabase sq= databaseManager.getSQLiteDatabase();
	    // Success is marked unconditionally here, so the deletes commit even when no answer
	    // remains.
	    sq.setTransactionSuccessful();
	    sq.endTransaction();
	}
	
	/**
	 * Looks up a video in MediaStore by its file path and returns its content URI as text, or the
	 * path itself when nothing matches. DATA is compared with LIKE and no wildcards are added, so
	 * the path must match as written, except for any % or _ it contains.
	 */
	public static String getVideoContentUriFromFilePath(Context context, String filePath) {
		
		ContentResolver cr = context.getContentResolver();
		Uri vidUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		String[] vidProjection = { MediaStore.Video.Media._ID };
		long vidContentId = 0;
		String where = MediaStore.Video.Media.DATA + " LIKE ?";

		Cursor vidCur = cr.query(vidUri, vidProjection, where, new String[]{filePath}, null);
		// The count check guards the read, so an empty result gives -1 instead of reading from a
		// cursor with no rows.
		vidCur.moveToFirst();
		if (vidCur.getCount() > 0) {
			vidContentId = vidCur.getLong(vidCur.getColumnIndex(vidProjection[0]));
		} else {
			vidContentId = -1;
		}
		vidCur.close();
		
		// Falls back to the file path when the video is not in the media store
		String uriString = filePath;
		if (vidContentId != -1) {
			// A match with ID 42 gives the EXTERNAL_CONTENT_URI text followed by /42.
			uriString = vidUri.toString() + "/" + vidContentId;
		}
		
		return uriString;
	}
}
