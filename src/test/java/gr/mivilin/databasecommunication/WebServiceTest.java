/*
 * Runs the online path of the database layer against a live host: each test writes the online
 * application mode, builds the communication properties and creates an empty Customers table
 * through a web-service command before anything else. The first test chains inserts, an update, a
 * delete, a two-command transaction and queries, then compares the table with exact JSON strings,
 * so the order of the calls fixes every identity value. The second test checks that SQL errors, a
 * failing transaction, HTTP error statuses, a SOAP fault and an unreachable host all come back as
 * failed results. tearDown stops the host after each test.
 */
package gr.mivilin.databasecommunication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import gr.mivilin.application.SurveysApp;
import gr.mivilin.database.SurveysDataBaseCommunicationProperties;
import gr.mivilin.surveys.TestHost;
import stubs.HostApp;

/** The company database through the web service (application mode 1), against stubs.CompanyWebService. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SurveysApp.class)
public class WebServiceTest {

    /**
     * ORDER BY CustomerID fixes the row order, so the JSON read back can be compared as one exact
     * string.
     */
    private static final String CUSTOMERS = "SELECT CustomerID, Name, Phone FROM Customers ORDER BY CustomerID";

    private Application app;
    private SurveysDataBaseCommunicationProperties props;
    private Activity activity;
    /**
     * The activity and progress dialog serve the dialog-showing calls; the calls named
     * WithoutDialog take only the application.
     */
    private ProgressDialog dialog;

    @Before
    public void setUp() throws Exception {
        // install returns the application that every later call uses as its context.
        app = TestHost.install();
        ((SurveysApp) app).setSlmid(HostApp.SLMID);
        // The mode is written into the default preferences of the HostApp.PACKAGE context with
        // commit, which writes synchronously, so the value is in place before the properties
        // object is created on the next line.
        PreferenceManager.getDefaultSharedPreferences(app.createPackageContext(HostApp.PACKAGE, 0)).edit()
                .putInt("ApplicationMode", InteractingWithDatabaseManager.MODE_ONLINE).commit();
        props = new SurveysDataBaseCommunicationProperties(app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        dialog = new ProgressDialog(activity);
        // The expected IDs below all start from this new, empty table: its IDENTITY column numbers
        // rows 1, 2, 3 and so on, and deleted values are not reused.
        InteractingWithDatabaseManager.executeWebServiceCommandWithoutDialog(app, "CREATE TABLE Customers "
                + "(CustomerID INT IDENTITY PRIMARY KEY, Name NVARCHAR(100), Phone NVARCHAR(20))",
                InteractingWithDatabaseManager.COMMAND_NO_RESULTS_CODE, props);
    }

    @After
    public void tearDown() throws Exception {
        // The second test has already called stop by the time this runs, so stop is called twice
        // there.
        TestHost.stop();
    }

    @Test
    public void onlineCallsChangeAndReturnTheCompanyData() throws Exception {
        // The Greek text and the apostrophe check Unicode and quote handling; index 0 passed next
        // refers to the first pair, Name.
        InsertCommand first = new InsertCommand("Customers", new String[][] {{"Name", "O'Brien Ελλάς"}, {"Phone", "210"}});
        first.changeSingleUnicodeField(0);
        // With scope identity set, JSONRESULT holds the new row's tempid, which is 1 because the
        // table was just created.
        first.setScopeIdentity(true);
        assertEquals("[{\"tempid\":\"1\"}]", InteractingWithDatabaseManager.executeGeneralSingleInsertCommand(activity, first, dialog, props)
                .getJSONObject(0).getString(InteractingWithDatabaseManager.JSONRESULT));
        // Row 2 exists only to be deleted below, but it still uses up identity value 2, which is
        // why the transaction's insert becomes row 3.
        InteractingWithDatabaseManager.executeGeneralSingleInsertCommand(activity,
                new InsertCommand("Customers", new String[][] {{"Name", "Second"}, {"Phone", "null"}}), dialog, props);
        // "null" clears the column, as the local update does.
        InteractingWithDatabaseManager.executeGeneralSingleUpdateCommand(activity,
                new UpdateCommand("Customers", new String[][] {{"Name", "Ann's"}, {"Phone", "null"}}, "CustomerID = 1"), dialog, props);
        // The delete matches by name, so row 2 is removed and the IDs keep a gap.
        InteractingWithDatabaseManager.executeGeneralSingleDeleteCommand(activity, new DeleteCommand("Customers", "Name = 'Second'"), dialog, props);

        DatabaseTransaction transaction = new DatabaseTransaction(app, props);
        // Commands are added only after beginTransaction; executeTransactionOnline sends them all
        // and answers with one result.
        transaction.beginTransaction(props);
        transaction.addCommandForTransaction(new InsertCommand("Customers", new String[][] {{"Name", "Third"}, {"Phone", "1"}}));
        // The update finds its row by the name the previous insert gave it, so it only works if
        // the two commands run in the order they were added.
        transaction.addCommandForTransaction(new UpdateCommand("Customers", new String[][] {{"Phone", "2"}}, "Name = 'Third'"));
        assertTrue(transaction.executeTransactionOnline(activity, dialog).getJSONObject(0).getBoolean("success"));

        String rows = InteractingWithDatabaseManager.executeQueryWithoutProgressDialog(app, CUSTOMERS, props).toString();
        // Row 1 has no phone key because the update cleared it, and row 3 has phone 2 from the
        // transaction; keys come back lower-case and every value as a string.
        assertEquals("[{\"success\":true,\"data\":[{\"customerid\":\"1\",\"name\":\"Ann's\"},"
                + "{\"customerid\":\"3\",\"name\":\"Third\",\"phone\":\"2\"}]}]", rows);
        // RestClient's HttpURLConnection method, once selected, gives the same answer.
        new RestClient(props.getSyncURL()).setNewNetworkMethodSelected(true);
        // The network method was chosen on a separate RestClient instance, yet the test expects
        // executeQuery to use it, so the choice outlives the instance; the finally turns it off
        // again for everything that runs later.
        try {
            assertEquals(rows, InteractingWithDatabaseManager.executeQuery(activity, CUSTOMERS, dialog, props).toString());
        } finally {
            new RestClient(props.getSyncURL()).setNewNetworkMethodSelected(false);
        }

        // A null value stores NULL, as the local insert and update do; a command sent twice keeps its quotes.
        InsertCommand fourth = new InsertCommand("Customers", new String[][] {{"Name", "O'Neil"}, {"Phone", null}});
        InteractingWithDatabaseManager.executeGeneralSingleInsertCommand(activity, fourth, dialog, props);
        // Executed twice, the same command object gives rows 4 and 5, both named O'Neil, as the
        // next expected string shows.
        InteractingWithDatabaseManager.executeGeneralSingleInsertCommand(activity, fourth, dialog, props);
        // A Java null for Phone removes the phone key from row 3 in the result, just as the string
        // "null" did for row 1.
        InteractingWithDatabaseManager.executeGeneralSingleUpdateCommand(activity,
                new UpdateCommand("Customers", new String[][] {{"Phone", null}}, "CustomerID = 3"), dialog, props);
        assertEquals("[{\"success\":true,\"data\":[{\"customerid\":\"1\",\"name\":\"Ann's\"},{\"customerid\":\"3\",\"name\":\"Third\"},"
                + "{\"customerid\":\"4\",\"name\":\"O'Neil\"},{\"customerid\":\"5\",\"name\":\"O'Neil\"}]}]",
                InteractingWithDatabaseManager.executeQueryWithoutProgressDialog(app, CUSTOMERS, props).toString());

        // Parameter values keep their backslashes.
        assertEquals("SELECT '\\\\server\\Surveys\\' AS folder", SqlUtilities.replaceParameters("SELECT '$FOLDER$' AS folder",
                new String[][] {{"$FOLDER$", "\\\\server\\Surveys\\"}}, props));

        // A GET sends its parameters in the address with either method: the media files need the credentials.
        RestClient media = new RestClient(props.getSyncURL().replace("Service.asmx/", "Media/1-layout-a.png"));
        // The three parameters are added once and used by both executions that follow.
        media.AddParam("UserName", HostApp.USER);
        media.AddParam("Password", HostApp.PASSWORD);
        media.AddParam("CompanyID", String.valueOf(HostApp.COMPANY_ID));
        // The same client runs both execute methods, and each must get status 200 for the media
        // file.
        assertEquals(200, media.ExecuteNewNetworkMethod(RequestMethod.GET).getHttpStatusCode());
        assertEquals(200, media.Execute(RequestMethod.GET).getHttpStatusCode());
    }

    @Test
    public void webServiceFailuresComeBackAsFailedResults() throws Exception {
        // A statement against a missing table does not throw: the first JSON object carries
        // success false and a description naming the table.
        JSONObject badSql = InteractingWithDatabaseManager.executeWebServiceCommandWithoutDialog(app,
                "DELETE FROM NoSuchTable", InteractingWithDatabaseManager.COMMAND_NO_RESULTS_CODE, props).getJSONObject(0);
        assertFalse(badSql.getBoolean("success"));
        assertTrue(badSql.getString("description").contains("NoSuchTable"));

        // A failing statement rolls the whole online transaction back, though the last one succeeds.
        DatabaseTransaction transaction = new DatabaseTransaction(app, props);
        transaction.beginTransaction(props);
        transaction.addCommandForTransaction(new InsertCommand("Customers", new String[][] {{"Name", "First"}}));
        // The phone value is 26 characters, more than NVARCHAR(20) allows, so this middle insert
        // is the one that fails.
        transaction.addCommandForTransaction(new InsertCommand("Customers", new String[][] {{"Name", "Second"}, {"Phone", "+30 210 1234567 ext. 89012"}}));
        transaction.addCommandForTransaction(new InsertCommand("Customers", new String[][] {{"Name", "Third"}}));
        assertFalse(transaction.executeTransactionOnline(activity, dialog).getJSONObject(0).getBoolean("success"));
        // The first insert was undone with the rest, so the table reads back as success with an
        // empty data array.
        assertEquals("[{\"success\":true,\"data\":[]}]", InteractingWithDatabaseManager.executeQueryWithoutProgressDialog(app, CUSTOMERS, props).toString());

        // An error status keeps its code and body with either request method.
        RestClient unknown = new RestClient(props.getSyncURL() + "NoSuchMethod");
        HttpResponseResult viaConnection = unknown.ExecuteNewNetworkMethod(RequestMethod.POST);
        HttpResponseResult viaHttpClient = unknown.Execute(RequestMethod.POST);
        // Both methods must keep the 404 status and the server's body text, trailing newline
        // included, rather than dropping the body on an error.
        assertEquals("404 Unknown web method NoSuchMethod\n", viaConnection.getHttpStatusCode() + " " + viaConnection.getResult());
        assertEquals("404 Unknown web method NoSuchMethod\n", viaHttpClient.getHttpStatusCode() + " " + viaHttpClient.getResult());

        // A reply without the <string> element, such as a SOAP fault, is a failed conversion.
        assertTrue(new XMLFromDotNetWSToJSONString().convertToJSON("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><soap:Fault>"
                + "<faultcode>soap:Server</faultcode><faultstring>Server was unable to process request.</faultstring>"
                + "</soap:Fault></soap:Body></soap:Envelope>", props).getErrorOccured());
        TestHost.stop();
        // With the host stopped, a query still returns a result, with success false and a
        // description containing "refused".
        JSONObject unreachable = InteractingWithDatabaseManager.executeQueryWithoutProgressDialog(app, CUSTOMERS, props).getJSONObject(0);
        assertFalse(unreachable.getBoolean("success"));
        assertTrue(unreachable.getString("description").contains("refused"));
    }
}
