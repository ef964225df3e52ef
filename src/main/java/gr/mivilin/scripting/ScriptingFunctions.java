/*
 * Scripts call into this object. The query methods ask the handler for data and convert any Java
 * Object[] in the answer into a Rhino array. The alert methods do not show anything themselves:
 * they pack their arguments into a Bundle tagged with "methodName" and post it to the handler's
 * Android Handler, which builds the dialog on its own thread. setHandler must be called before any
 * script runs, because every method uses the handler.
 */
package gr.mivilin.scripting;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import org.mozilla.javascript.ScriptRuntime;

/**
 * The object "SF" that the scripts call. Java arrays come back as JavaScript arrays.
 */
public class ScriptingFunctions {

	private Context context;
	/**
	 * Every method below dereferences this field, so a script call made before setHandler throws
	 * NullPointerException.
	 */
	private ScriptingHandler handler;

	public void setContext(Context context) {
		this.context = context;
	}

	public void setHandler(ScriptingHandler handler) {
		this.handler = handler;
	}

	/**
	 * @return the ids of the answered questions
	 */
	public Object getAnswersIds() {
		return toJavascript(handler.impleGetAnswersIds());
	}

	/**
	 * @param score the score of a question without answers
	 * @return [score or array of scores, weight]
	 */
	public Object getAnswersScoreByQuestionId(int id, float score) {
		return toJavascript(handler.impleGetAnswersScoreByQuestionId(id, score));
	}

	/**
	 * @return the store values of the answers of the question
	 */
	public Object getAnswersStoreValuesByQuestionId(int id) {
		return toJavascript(handler.impleGetAnswersStoreValuesByQuestionId(id));
	}

	public Object getFormValueByKey(String key) {
		return toJavascript(handler.getFormValueByKey(key));
	}

	/**
	 * Shows an alert; its button runs the script function okFunction (null for none) and then the
	 * Java method that follows the script.
	 */
	public void showAlertWithOneButton(String message, String buttonLabel, String okFunction) {
		Bundle data = new Bundle();
		data.putString("methodName", "showAlertWithOneButton");
		data.putString("message", message);
		data.putString("buttonLabel", buttonLabel);
		data.putString("okFunction", okFunction);
		sendToHandler(data);
	}

	/**
	 * Shows an alert with two buttons; each runs its script function (null for none) and then the
	 * Java method that follows the script.
	 */
	public void showAlertWithTwoButtons(String message, String buttonLabel, String okFunction, String buttonLabel2,
			String cancelFunction) {
		Bundle data = new Bundle();
		data.putString("methodName", "showAlertWithTwoButtons");
		data.putString("message", message);
		data.putString("buttonLabel", buttonLabel);
		data.putString("okFunction", okFunction);
		data.putString("buttonLabel2", buttonLabel2);
		data.putString("cancelFunction", cancelFunction);
		sendToHandler(data);
	}

	/**
	 * The message comes from the Handler's pool and runs on that Handler's looper thread. The flag
	 * is raised before sending, so the wait is set up even if the message is handled at once.
	 */
	private void sendToHandler(Bundle data) {
		// The Java method that follows the script waits until a button clears the flag.
		handler.showingDialog = true;
		Message mes = handler.getScriptingHandler().obtainMessage();
		mes.setData(data);
		handler.getScriptingHandler().sendMessage(mes);
	}

	/**
	 * Only Object[] values are converted, and each element is converted recursively, so {2.0,
	 * {3.0, 4.0}} becomes a JavaScript array holding a number and a nested array. Other values
	 * pass unchanged, including null, Lists and primitive arrays such as int[].
	 */
	private Object toJavascript(Object value) {
		if (!(value instanceof Object[]))
			return value;
		// Converting a copy leaves the array returned by the handler untouched.
		Object[] values = ((Object[]) value).clone();
		for (int i = 0; i < values.length; i++)
			values[i] = toJavascript(values[i]);
		// The current Context exists only on a thread that has entered Rhino, which holds while a
		// script is calling this object. Elsewhere getCurrentContext gives null.
		org.mozilla.javascript.Context cx = org.mozilla.javascript.Context.getCurrentContext();
		return cx.newArray(ScriptRuntime.getTopCallScope(cx), values);
	}
}
