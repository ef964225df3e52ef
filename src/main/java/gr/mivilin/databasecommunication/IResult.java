/*
 * Contract for results that carry a typed value, a message, an error message and an error flag for
 * callers to check.
 */
package gr.mivilin.databasecommunication;

/**
 * 
 * @param <T> The type of the result field of the result
 */
public interface IResult<T> {
	public void setResult(T result);
	public T getResult();
	public void setMessage(String message);
	public String getMessage();
	public void setErrorMessage(String errorMessage);
	public String getErrorMessage();
	public void setErrorOccured(boolean errorOccured);
	public boolean getErrorOccured();
}
