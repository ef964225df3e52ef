/*
 * Turns a web service response into a result in two stages: the XML body is converted into a JSON
 * string, which is then converted into an array. The first failing stage's result is returned with
 * fromXml set to true for the XML stage and false for the JSON stage; on success the second
 * stage's result is returned. The dialog variant also posts a progress message to the UI thread
 * before each stage, while the conversions run on the calling thread.
 */
package gr.mivilin.databasecommunication;

import android.app.Activity;
import android.app.ProgressDialog;

public class HttpResponseProcessor {
	private DatabaseCommunicationProperties names;
	
	public HttpResponseProcessor(DatabaseCommunicationProperties names){
		this.names = names;
	}
	
	public IResult processHttpResponseResultReturnResultWithoutDialog(HttpResponseResult httpResult){
		ConversionResult resultConversion = new XMLFromDotNetWSToJSONString().convertToJSON(httpResult.getResult(),names);
		
		if(resultConversion.getErrorOccured()){
			resultConversion.setFromXml(true);
			return resultConversion;
		}
		
		ConversionResult resultConversion2 = new ConvertJSONStringToArray().convertToArray(resultConversion.getResult().toString());
		if(resultConversion2.getErrorOccured()){
			resultConversion2.setFromXml(false);
		}
		return resultConversion2;
	}
	
	public IResult processHttpResponseResultReturnResult(Activity currentActivity, ProgressDialog dialog, HttpResponseResult httpResult){
		//Change the message of the ProgressDialog
		currentActivity.runOnUiThread( new ChangeProgressDialogMessageInUIThread(currentActivity, dialog, names.getMessageForConvertingXMLFromWebService(),names) );
		
		ConversionResult resultConversion = new XMLFromDotNetWSToJSONString().convertToJSON(httpResult.getResult(),names);
		
		if(resultConversion.getErrorOccured()){
			resultConversion.setFromXml(true);
			return resultConversion;
		}
		
		//Change the message of the ProgressDialog
		currentActivity.runOnUiThread( new ChangeProgressDialogMessageInUIThread(currentActivity,dialog, names.getMessageForConvertingJSONFromWebService(),names) );
		
		ConversionResult resultConversion2 = new ConvertJSONStringToArray().convertToArray(resultConversion.getResult().toString());
		if(resultConversion2.getErrorOccured()){
			resultConversion2.setFromXml(false);
		}
		return resultConversion2;
	}
}
