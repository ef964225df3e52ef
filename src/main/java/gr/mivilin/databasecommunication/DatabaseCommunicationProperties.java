/*
 * Contract through which the shared database code obtains per-app values: display names, error and
 * progress messages, the Context and path for the database, sync credentials and endpoint, and
 * mode and debugging switches.
 */
package gr.mivilin.databasecommunication;

import android.content.Context;

public abstract class DatabaseCommunicationProperties
{

	public abstract String getApplicationName();

	public abstract String getApplicationVersion();

	public abstract Context getDBContext();

	public abstract String getDatabasePath();

	public abstract String getErrorMessageFromLocalDatabase();

	public abstract String getErrorMessageFromOnlineDatabase();

	public abstract String getErrorMessageFromWebService();

	public abstract String getGeneralErrorMessageInInteractingWithDatabase();

	public abstract String getMessageForConvertingJSONFromWebService();

	public abstract String getMessageForConvertingXMLFromWebService();

	public abstract boolean getLockScreenOrientation();

	/**
	 * Compared with InteractingWithDatabaseManager.MODE_OFFLINE in DatabaseFunctions to choose
	 * between LIMIT-style and TOP-style query syntax.
	 */
	public abstract int getOfflineOnlineMode();

	public abstract String getSLMID();
	
	/**
	 * An implementation may ignore the name passed in; SurveysDataBaseCommunicationProperties
	 * does.
	 */
	public abstract void setDatabaseName(String dbName);
	
	public abstract String getDatabaseName();

	public abstract int getSyncCompanyID();

	public abstract String getSyncPassword();

	public abstract String getSyncURL();

	public abstract String getSyncUsername();

	public abstract boolean getWriteDBCommunicationFile();
	
	public abstract String getAppFlavor();
	
	public abstract String getApplicationID();

}
