/*
 * Generic holder that a database call fills and its caller reads back: a payload, a message, an
 * error text with its flag, and a count or row id. Every field keeps its Java default (null,
 * false, 0) until its setter runs.
 */
package gr.mivilin.databasecommunication;

/**
 * Result of a database call: the value (a Cursor, ids, a count...), the error state and, for
 * local inserts and updates, the new row id or the number of changed rows. HttpResponseResult and
 * ConversionResult add their own fields to it.
 */
public class DbResult<T> implements IResult<T> {
    private T result;
    private String message;
    private String errorMessage;
    /**
     * Starts false, so a result whose error setter never ran reports no error.
     */
    private boolean errorOccured;
    /**
     * Holds a row id or a count, depending on which operation filled it. It stays 0 when no setter
     * was called.
     */
    private long rowsAffected;

    public void setResult(T result) {
        this.result = result;
    }

    public T getResult() {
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

    /**
     * makeInsert stores the new row id here, makeUpdate the number of updated rows.
     */
    public void setRowsAffected(long rowsAffected) {
        this.rowsAffected = rowsAffected;
    }

    public long getRowsAffected() {
        return rowsAffected;
    }
}
