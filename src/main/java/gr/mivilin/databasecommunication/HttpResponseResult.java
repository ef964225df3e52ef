/*
 * Adds the HTTP status code to a DbResult whose String payload is the response body.
 */
package gr.mivilin.databasecommunication;

/**
 * Result of an HTTP request made by RestClient: the status code and the response body.
 */
public class HttpResponseResult extends DbResult<String> {
    // 0 until a response arrives, so an unanswered request never passes the == 200 checks.
    private int httpStatusCode;

    public void setHttpStatusCode(int httpStatusCode) {
        this.httpStatusCode = httpStatusCode;
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }
}
