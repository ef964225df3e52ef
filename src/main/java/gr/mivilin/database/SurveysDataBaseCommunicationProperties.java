/*
 * Adapts this app to the database layer. Names and messages come from this app's string resources,
 * and the version and SLMID come from the SurveysApp application object. Database, mode and sync
 * settings come from a SurveysSharedPreferencesManager built on mainApplicationContext. No manager
 * is kept in a field: each preference getter constructs one per call, so it reads whatever is
 * stored at that moment. Getters that cast getApplicationContext() to SurveysApp throw
 * ClassCastException if the app runs under another Application class.
 */
package gr.mivilin.database;

import android.content.Context;
import android.util.Log;

import gr.mivilin.application.SurveysApp;
import gr.mivilin.application.SurveysSharedPreferencesManager;
import gr.mivilin.databasecommunication.DatabaseCommunicationProperties;
import gr.mivilin.surveys.R;

/**
 * Supplies this app's names, messages and sync settings to the database layer. Settings are read
 * through the package context of "gr.mivilin.merchandize", not this app's own context.
 */
public class SurveysDataBaseCommunicationProperties extends DatabaseCommunicationProperties
{

	private Context									context;
	/**
	 * Stays null if createPackageContext fails; getDBContext then returns null, and every
	 * preference-backed getter hands null to SurveysSharedPreferencesManager.
	 */
	private Context									mainApplicationContext;

	public SurveysDataBaseCommunicationProperties(Context context)
	{
		this.context = context;
		try
		{
			// The format %1s only sets a minimum width of one, so the argument is inserted
			// unchanged. CONTEXT_INCLUDE_CODE also loads the other package's code. Any failure,
			// such as that package not being installed, is printed and otherwise ignored.
			mainApplicationContext = context.createPackageContext(String.format("%1s.merchandize", "gr.mivilin"), Context.CONTEXT_INCLUDE_CODE);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public String getApplicationName()
	{

		// Text getters resolve against this app's own context, not the package context, so
		// messages follow this app's resources and locale.
		return context.getString(R.string.app_name);
	}

	@Override
	public String getApplicationVersion()
	{

		SurveysApp app = (SurveysApp) this.context.getApplicationContext();
		return app.getApplicationVersion();
	}

	@Override
	public Context getDBContext()
	{
		return mainApplicationContext;
	}

	@Override
	public String getDatabasePath()
	{
		SurveysSharedPreferencesManager preferencesManager = new SurveysSharedPreferencesManager(mainApplicationContext);
		return preferencesManager.getFullDatabasePath();
	}

	@Override
	public String getErrorMessageFromLocalDatabase()
	{

		return context.getString(R.string.InteractingWithLocalDatabaseError);
	}

	@Override
	public String getErrorMessageFromOnlineDatabase()
	{

		return context.getString(R.string.InteractingWithAzureDatabaseError);
	}

	@Override
	public String getErrorMessageFromWebService()
	{

		return context.getString(R.string.NothingError);
	}

	@Override
	public String getGeneralErrorMessageInInteractingWithDatabase()
	{

		return context.getString(R.string.InteractingWithDatabaseGeneralError);
	}

	@Override
	public String getMessageForConvertingJSONFromWebService()
	{

		return context.getString(R.string.CustomerListProgressDialogMessageConvertingToJson);
	}

	@Override
	public String getMessageForConvertingXMLFromWebService()
	{

		return context.getString(R.string.CustomerListProgressDialogMessageConvertingToXml);
	}

	@Override
	public boolean getLockScreenOrientation()
	{

		SurveysSharedPreferencesManager preferencesManager = new SurveysSharedPreferencesManager(mainApplicationContext);
		return preferencesManager.getLockScreenOrientation();
	}

	@Override
	public int getOfflineOnlineMode()
	{

		SurveysSharedPreferencesManager preferencesManager = new SurveysSharedPreferencesManager(mainApplicationContext);
		return preferencesManager.getApplicationMode();
	}

	@Override
	public String getSLMID()
	{

		SurveysApp app = (SurveysApp) this.context.getApplicationContext();
		return app.getSlmid();
	}

	@Override
	public int getSyncCompanyID()
	{

		SurveysSharedPreferencesManager preferencesManager = new SurveysSharedPreferencesManager(mainApplicationContext);
		// Logs the company ID under the tag something, then reads it a second time for the return
		// value; the two reads query the preferences separately.
		Log.w("something", String.valueOf(preferencesManager.getSyncCompanyID()));
		return preferencesManager.getSyncCompanyID();
	}

	@Override
	public String getSyncPassword()
	{

		SurveysSharedPreferencesManager preferencesManager = new SurveysSharedPreferencesManager(mainApplicationContext);
		return preferencesManager.getSyncPassword();
	}

	@Override
	public String getSyncURL()
	{

		SurveysSharedPreferencesManager preferencesManager = new SurveysSharedPreferencesManager(mainApplicationContext);
		Log.w("something", preferencesManager.getURL());
		return preferencesManager.getURL();
	}

	@Override
	public String getSyncUsername()
	{

		SurveysSharedPreferencesManager preferencesManager = new SurveysSharedPreferencesManager(mainApplicationContext);
		Log.w("something", preferencesManager.getSyncUsername());
		return preferencesManager.getSyncUsername();
	}

	@Override
	public boolean getWriteDBCommunicationFile()
	{

		SurveysSharedPreferencesManager preferencesManager = new SurveysSharedPreferencesManager(mainApplicationContext);
		return preferencesManager.getDebugFileEnabled();
	}

	/**
	 * Returns a fresh manager on the package context on every call; callers never share an
	 * instance.
	 */
	public SurveysSharedPreferencesManager getPreferencesManager()
	{

		return new SurveysSharedPreferencesManager(mainApplicationContext);
	}

	public String getDateFormat()
	{

		SurveysSharedPreferencesManager preferencesManager = new SurveysSharedPreferencesManager(mainApplicationContext);
		return preferencesManager.getDateTimeFormat();
	}

	@Override
	public String getDatabaseName()
	{
		return new SurveysSharedPreferencesManager(mainApplicationContext).getDatabaseName();
	}

	/**
	 * Names cannot be set here: getDatabaseName always reads the name from preferences, so a value
	 * passed in is discarded.
	 */
	@Override
	public void setDatabaseName(String databaseName)
	{
		// no need of implementation
	}

	@Override
	public String getAppFlavor()
	{
		// Literal values, not read from the build or the package manager.
		return "classic";
	}

	@Override
	public String getApplicationID()
	{
		return "gr.mivilin.surveys";
	}
}
