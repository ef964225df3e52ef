package gr.mivilin.databasecommunication;

/**
 * Result of an HTTP request made by RestClient: the status code and the response body.
 */
public class HttpResponseResult implements IResult<String> {
    private String result;
    private String message;
    private String errorMessage;
    private boolean errorOccured;
    // 0 until a response arrives, so an unanswered request never passes the == 200 checks.
    private int httpStatusCode;

    public void setResult(String result) {
        this.result = result;
    }

    public String getResult() {
        return result;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorOccured(boolean errorOccured) {
        this.errorOccured = errorOccured;
    }

    public boolean getErrorOccured() {
        return errorOccured;
    }

    public void setHttpStatusCode(int httpStatusCode) {
        this.httpStatusCode = httpStatusCode;
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }
}
