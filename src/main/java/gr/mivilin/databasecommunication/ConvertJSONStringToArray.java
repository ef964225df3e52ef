/*
 * Parses a JSON array string into a ConversionResult. On success the parsed array becomes the
 * result; on a JSONException, the error flag and the exception message are set instead.
 */
package gr.mivilin.databasecommunication;

import org.json.JSONException;

public class ConvertJSONStringToArray {
	
	public ConversionResult convertToArray(String jsonString)
	{
		// The package JSONArray, which InteractingWithDatabaseManager casts the result to.
		JSONArray resultArray;
		
		ConversionResult response=new ConversionResult();
		try 
		{
			resultArray=new JSONArray(jsonString); 
			response.setResult(resultArray);
		} 
		catch (JSONException e) 
		{
			response.setErrorMessage(e.getMessage());
			response.setErrorOccured(true);
			e.printStackTrace();
		}
		
		return response;
	}
}
