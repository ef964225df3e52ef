package gr.mivilin.databasecommunication;

/**
 * Result of one step of turning a web service answer into JSON: the text taken out of the XML,
 * or the parsed JSONArray.
 */
public class ConversionResult implements IResult<Object> {
    private Object result;
    private String message;
    private String errorMessage;
    private boolean errorOccured;
    // true when the XML step failed, false when the JSON step did
    private boolean fromXml;

    public void setResult(Object result) {
        this.result = result;
    }

    public Object getResult() {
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

    public void setFromXml(boolean fromXml) {
        this.fromXml = fromXml;
    }

    public boolean isFromXml() {
        return fromXml;
    }
}
