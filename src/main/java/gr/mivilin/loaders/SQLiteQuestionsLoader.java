package gr.mivilin.loaders;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;

import gr.mivilin.CursorLoader.support.CursorCaseInsensitiveWrapper;
import gr.mivilin.application.SurveysApp;
import gr.mivilin.classes.PickListTag;
import gr.mivilin.classes.QuestionTypes;
import gr.mivilin.classes.SurveyQuestion;
import gr.mivilin.classes.SurveyQuestionDefaultValueItem;
import gr.mivilin.database.DatabaseFunctions;
import gr.mivilin.database.SurveysDataBaseCommunicationProperties;
import gr.mivilin.databasecommunication.DbHelper;
import gr.mivilin.databasecommunication.LocalDbManager;
import gr.mivilin.databasecommunication.SqlUtilities;
import gr.mivilin.extras.SurveysUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Loads the questions of one survey and, for each question with DefaultSQLValue, runs that SQL to
 * fill its default values.
 */
public class SQLiteQuestionsLoader extends
		AsyncTaskLoader<List<SurveyQuestion>> {

	private List<SurveyQuestion> mData;
	private HashMap<String, PickListTag> pickListMap;
	DbHelper db = null;
	private int surveyId;
	String[] args = null;
	private Cursor cursor;
	private String questionFilter = null;
	
	Comparator<SurveyQuestion> qPositionComparator = new Comparator<SurveyQuestion>() {
				public int compare(SurveyQuestion object1,SurveyQuestion object2) {
				return object1.getPosition() - object2.getPosition();
		}
	};

	public SQLiteQuestionsLoader(Context context,DbHelper db,int surveyId,String[] args,String questionFilter) {
		super(context);
		this.db = db;
		this.surveyId = surveyId;
		this.args = args;
		this.questionFilter = questionFilter;
	}

	public List<SurveyQuestion> getmData() {
		return mData;
	}

	public HashMap<String,PickListTag> getPickListMap() {
		return pickListMap;
	}

	@Override
	public List<SurveyQuestion> loadInBackground() {
		
		String sql = DatabaseFunctions.getSurveyDataBySurveyIDSql(getContext(), db, String.valueOf(surveyId), questionFilter);
		// Tokens are replaced before the main query runs, so the SQL must not depend on args for
		// those values.
		sql = SqlUtilities.replaceParameters(sql, SurveysUtils.getTokens(), new SurveysDataBaseCommunicationProperties(getContext()));
		// When DocImageFilePath is missing, its cached lookup is dropped before updateDB runs.
		// That way a later FieldExists check reads the upgraded schema instead of the cached miss.
		if(SqlUtilities.FieldExists(getContext(), db, "tblDocImages", "DocImageFilePath", "0", "0", "0", "0",((SurveysApp)getContext().getApplicationContext()).getDBFieldsLRUCache())==false){
			((SurveysApp)getContext().getApplicationContext()).getDBFieldsLRUCache().remove("tblDocImages", "DocImageFilePath");
			LocalDbManager localDbManager = new LocalDbManager(getContext(),((SurveysApp)getContext().getApplicationContext()).getSlmid(),new SurveysDataBaseCommunicationProperties(getContext()));
			localDbManager.openDBWritable();
			localDbManager.updateDB();			
		}
		// Same upgrade check for DocImageFileUri. Both checks can trigger updateDB in one load.
		if(SqlUtilities.FieldExists(getContext(), db, "tblDocImages", "DocImageFileUri", "0", "0", "0", "0",((SurveysApp)getContext().getApplicationContext()).getDBFieldsLRUCache())==false){
			((SurveysApp)getContext().getApplicationContext()).getDBFieldsLRUCache().remove("tblDocImages", "DocImageFileUri");
			LocalDbManager localDbManager = new LocalDbManager(getContext(),((SurveysApp)getContext().getApplicationContext()).getSlmid(),new SurveysDataBaseCommunicationProperties(getContext()));
			localDbManager.openDBWritable();
			localDbManager.updateDB();			
		}
		List<SurveyQuestion> listQuestions = new ArrayList<SurveyQuestion>();
		cursor = new CursorCaseInsensitiveWrapper(db.getReadableDatabase().rawQuery(sql, args));
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			try{
			SurveyQuestion tmpQuestion = cursorRowToSurveyQuestion(cursor);
			
			listQuestions.add(tmpQuestion);
						}catch(Exception e){//while trying to create a question, if there is an error,it won't show
							e.printStackTrace();
						}
			cursor.moveToNext();
		}
		cursor.close();
		
		// Runs after the main cursor is closed. Each default query yields one item per row.
		for (int i = 0; i < listQuestions.size(); i++) {
			SurveyQuestion question = listQuestions.get(i);
			if(question.getDefaultSQLValue()!=null && !question.getDefaultSQLValue().equals("")){
				String sqls = question.getDefaultSQLValue();
				sqls = SqlUtilities.replaceParameters(sqls, SurveysUtils.getTokens(), new SurveysDataBaseCommunicationProperties(getContext()));
				Cursor cr = new CursorCaseInsensitiveWrapper(db.getReadableDatabase().rawQuery(sqls,null));
				String[] columnNames = cr.getColumnNames();
				cr.moveToFirst();
	            
				while (!cr.isAfterLast()) {
					try{
						SurveyQuestionDefaultValueItem tmp = new SurveyQuestionDefaultValueItem();
						// The first column, whatever its name, becomes value1. An optional
						// quantity column becomes value2.
						tmp.setValue1(cr.getString(cr.getColumnIndex(columnNames[0])));
						
						if(cr.getColumnIndex("quantity")!=-1){
							tmp.setValue2(cr.getString(cr.getColumnIndex("quantity")));
						}
						question.addDefautlValueItem(tmp);
					}catch(Exception e){
						e.printStackTrace();
					}
					cr.moveToNext();
				}
				cr.close();	
			}
		}
		return listQuestions;
	}
	
	private SurveyQuestion cursorRowToSurveyQuestion(Cursor cursor)
			throws Exception {
		SurveyQuestion surveyQuestion = new SurveyQuestion();
		if(cursor.getColumnIndex("Survey_QID")!=-1){
			surveyQuestion.setId(cursor.getInt(cursor.getColumnIndex("Survey_QID")));
		}
		if(cursor.getColumnIndex("QTitle")!=-1){
			surveyQuestion.setTitle(cursor.getString(cursor.getColumnIndex("QTitle")));
		}
		if(cursor.getColumnIndex("QType")!=-1){
			surveyQuestion.setType(cursor.getInt(cursor.getColumnIndex("QType")));
			// Type 20 questions are placed in group 1.
			if(surveyQuestion.getType()==QuestionTypes.Group){
				surveyQuestion.setGroup(1);
			}
		}
		if(cursor.getColumnIndex("invisible")!=-1){
			// Only the value 1 hides a question. Any other value shows it, and an absent column
			// leaves the default.
			if(cursor.getInt(cursor.getColumnIndex("invisible"))==1){
				surveyQuestion.setVisible(false);
			}else{
				surveyQuestion.setVisible(true);
			}
		}

		if(cursor.getColumnIndex("Picklist_Code")!=-1){
			surveyQuestion.setPicklistCode(cursor.getString(cursor.getColumnIndex("Picklist_Code")));
		}
		if(cursor.getColumnIndex("Q_Position")!=-1){
			surveyQuestion.setPosition(cursor.getInt(cursor.getColumnIndex("Q_Position")));
		}
		if(cursor.getColumnIndex("weight")!=-1){
			surveyQuestion.setWeight(cursor.getFloat(cursor.getColumnIndex("weight")));
		}
		if(cursor.getColumnIndex("canignore")!=-1){
			surveyQuestion.setCanIgnore(cursor.getInt(cursor.getColumnIndex("canignore")));
		}
		if(cursor.getColumnIndex("DependOnQuestionID")!=-1){
			surveyQuestion.setDependOnQuestionID(cursor.getInt(cursor.getColumnIndex("DependOnQuestionID")));
		}
		if(cursor.getColumnIndex("DefaultSQLValue")!=-1){
			surveyQuestion.setDefaultSQLValue(cursor.getString(cursor.getColumnIndex("DefaultSQLValue")));
		}
		if(cursor.getColumnIndex("QuestionExtra")!=-1){
			SurveysUtils.analyseQuestionExtra(surveyQuestion,cursor.getString(cursor.getColumnIndex("QuestionExtra")));
		}
		
		return surveyQuestion;
	}

	

	/**
	 * Called when there is new data to deliver to the client. The super class
	 * will take care of delivering it; the implementation here just adds a
	 * little more logic.
	 */
	@Override
	public void deliverResult(List<SurveyQuestion> data) {
		if (isReset()) {
			// An async query came in while the loader is reset. We
			// don't need the result.
			releaseResources(data);
			return;
		}
		List<SurveyQuestion> oldData = mData;
		mData = data;

		if (isStarted()) {
			// If the Loader is in a started state, have the superclass deliver
			// the results to the client.
			super.deliverResult(data);
		}

		// Invalidate the old data as we don't need it any more.
		if (oldData != null && oldData != data) {
			releaseResources(oldData);
		}
	}

	/**
	 * Handles a request to start the Loader.
	 */
	@Override
	protected void onStartLoading() {
		if (mData != null) {
			// If we currently have a result available, deliver it
			// immediately.
			deliverResult(mData);
		}

		// A reload starts only on a content change or when no list is cached. Otherwise the cached
		// list is all the client gets.
		if (takeContentChanged() || mData == null) {
			// If the data has changed since the last time it was loaded
			// or is not currently available, start a load.
			forceLoad();
		}
	}

	/**
	 * Handles a request to stop the Loader.
	 */
	@Override
	protected void onStopLoading() {
		// Attempt to cancel de Loader task
		cancelLoad();
	}

	/**
	 * Handles a request to cancel a load.
	 */
	@Override
	public void onCanceled(List<SurveyQuestion> data) {
		super.onCanceled(data);

		// Release the resources/
		releaseResources(data);
	}

	/**
	 * Handles the Loader's reset.
	 */
	@Override
	protected void onReset() {
		// Ensure the loader is stopped
		onStopLoading();

		// Release the resources
		if (mData != null) {
			releaseResources(mData);
			mData = null;
		}
	}

	/**
	 * Releases resources that has been initiated.
	 */
	private void releaseResources(List<SurveyQuestion> data) {

	}

}
