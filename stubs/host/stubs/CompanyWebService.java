// Stand-in for the company's .NET web service (Service.asmx: GetExtensiveDataTable2, ExecuteQuery2, Media files), on H2.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CompanyWebService {
    private static final Pattern SCOPE_IDENTITY = Pattern.compile("(?is)\\s*select\\s+scope_identity\\(\\)(?:\\s+as\\s+(\\w+))?\\s*");

    private final String user;
    private final String password;
    private final int companyId;
    private final File mediaDir;
    private HttpServer server;
    private Connection connection;

    public CompanyWebService(String user, String password, int companyId, File mediaDir) {
        this.user = user;
        this.password = password;
        this.companyId = companyId;
        this.mediaDir = mediaDir;
    }

    public void start() throws IOException, SQLException {
        connection = DriverManager.getConnection("jdbc:h2:mem:" + UUID.randomUUID()
                + ";MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE");
        connection.setAutoCommit(false);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ws/Service.asmx/", this::handleMethod);
        server.createContext("/ws/Media/", this::handleMedia);
        server.start();
    }

    public String getSyncURL() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/ws/Service.asmx/";
    }

    public void stop() throws SQLException {
        server.stop(0);
        connection.close();
    }

    private void handleMethod(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestURI().getPath().substring("/ws/Service.asmx/".length());
        if (!exchange.getRequestMethod().equals("POST")
                || !(method.equals("GetExtensiveDataTable2") || method.equals("ExecuteQuery2"))) {
            send(exchange, 404, "text/plain", "Unknown web method " + method);
            return;
        }
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        JsonObject answer = new JsonObject();
        if (!credentialsValid(form)) {
            answer.addProperty("success", false);
            answer.addProperty("description", "Invalid UserName, Password or CompanyID");
        } else {
            try {
                JsonArray rows = runBatch(form.getOrDefault("SqlString", ""));
                answer.addProperty("success", true);
                answer.addProperty("description", "");
                if (method.equals("GetExtensiveDataTable2")) {
                    answer.addProperty("jsonresult", rows.toString());
                }
            } catch (SQLException e) {
                answer.addProperty("success", false);
                answer.addProperty("description", e.getMessage());
            }
        }
        JsonArray result = new JsonArray();
        result.add(answer);
        String json = result.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        send(exchange, 200, "text/xml; charset=utf-8",
                "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<string xmlns=\"http://tempuri.org/\">" + json + "</string>");
    }

    private void handleMedia(HttpExchange exchange) throws IOException {
        File file = new File(mediaDir, exchange.getRequestURI().getPath().substring("/ws/Media/".length()));
        if (!credentialsValid(parseForm(exchange.getRequestURI().getRawQuery()))) {
            send(exchange, 403, "text/plain", "Invalid UserName, Password or CompanyID");
        } else if (!file.isFile()) {
            send(exchange, 404, "text/plain", "Not found");
        } else {
            byte[] bytes = Files.readAllBytes(file.toPath());
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(bytes);
            }
        }
    }

    /**
     * Runs the statements of one T-SQL batch in one H2 transaction and returns the rows of the last statement that gave rows.
     * A leading BEGIN TRANSACTION and the closing "if @@ERROR=0 ... commit ... else ... rollback" are this transaction.
     * As on SQL Server, a failing statement ends only itself and the batch goes on: the closing check sees the last
     * statement only, and the first error is the answer. After a leading SET XACT_ABORT ON, a failing statement rolls
     * the whole transaction back and ends the batch.
     */
    private JsonArray runBatch(String sql) throws SQLException {
        // The stub recognizes only these shapes: a leading SET XACT_ABORT ON or BEGIN TRAN, and a
        // trailing @@ERROR commit block. On SQL Server some errors end the whole batch even
        // without XACT_ABORT, whereas here every failing statement is skipped and the batch goes
        // on.
        boolean xactAbort = sql.matches("(?is)^\\s*SET\\s+XACT_ABORT\\s+ON\\b.*");
        boolean errorCheck = sql.matches("(?is).*\\bif\\s+@@ERROR\\s*=\\s*0\\s+begin\\s+commit\\b.*");
        sql = sql.replaceFirst("(?is)^\\s*SET\\s+XACT_ABORT\\s+ON\\b", "")
                .replaceFirst("(?is)^\\s*BEGIN\\s+TRAN(SACTION)?\\b", "")
                .replaceFirst("(?is)\\bif\\s+@@ERROR\\s*=\\s*0\\s+begin\\s+commit\\b.*$", "");
        JsonArray rows = new JsonArray();
        String lastKey = null;
        SQLException firstError = null;
        boolean lastFailed = false;
        try (Statement statement = connection.createStatement()) {
            for (String part : splitStatements(sql)) {
                try {
                    Matcher scope = SCOPE_IDENTITY.matcher(part);
                    // SELECT SCOPE_IDENTITY() gives the last key generated earlier in this same
                    // batch, named by its alias in lowercase or by an empty name. With no insert
                    // before it, the row is empty, whereas SQL Server returns one NULL column.
                    if (scope.matches()) {
                        rows = new JsonArray();
                        JsonObject row = new JsonObject();
                        if (lastKey != null) {
                            row.addProperty(scope.group(1) == null ? "" : scope.group(1).toLowerCase(Locale.ENGLISH), lastKey);
                        }
                        rows.add(row);
                    } else if (statement.execute(part, Statement.RETURN_GENERATED_KEYS)) {
                        rows = toJson(statement.getResultSet());
                    } else {
                        try (ResultSet keys = statement.getGeneratedKeys()) {
                            if (keys.next()) {
                                lastKey = keys.getString(1);
                            }
                        }
                    }
                    lastFailed = false;
                } catch (SQLException e) {
                    if (xactAbort) {
                        throw e;
                    }
                    firstError = firstError == null ? e : firstError;
                    lastFailed = true;
                }
            }
            if (errorCheck && lastFailed) {
                connection.rollback();
            } else {
                connection.commit();
            }
        } catch (SQLException e) {
            connection.rollback();
            throw e;
        }
        if (firstError != null) {
            throw firstError;
        }
        return rows;
    }

    /** Splits on semicolons outside string literals; blank statements are dropped. */
    private static List<String> splitStatements(String sql) {
        List<String> parts = new ArrayList<>();
        boolean inString = false;
        int start = 0;
        for (int i = 0; i <= sql.length(); i++) {
            if (i < sql.length() && sql.charAt(i) == '\'') {
                inString = !inString;
            } else if (i == sql.length() || (sql.charAt(i) == ';' && !inString)) {
                if (!sql.substring(start, i).trim().isEmpty()) {
                    parts.add(sql.substring(start, i).trim());
                }
                start = i + 1;
            }
        }
        return parts;
    }

    /** Rows with lowercase column names and text values; NULL columns are left out, as the local database path does. */
    private static JsonArray toJson(ResultSet resultSet) throws SQLException {
        JsonArray rows = new JsonArray();
        ResultSetMetaData meta = resultSet.getMetaData();
        while (resultSet.next()) {
            JsonObject row = new JsonObject();
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                if (resultSet.getString(i) != null) {
                    row.addProperty(meta.getColumnLabel(i).toLowerCase(Locale.ENGLISH), resultSet.getString(i));
                }
            }
            rows.add(row);
        }
        resultSet.close();
        return rows;
    }

    private boolean credentialsValid(Map<String, String> form) {
        return user.equals(form.get("UserName")) && password.equals(form.get("Password"))
                && String.valueOf(companyId).equals(form.get("CompanyID"));
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        if (body != null && !body.isEmpty()) {
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, int status, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }
}
