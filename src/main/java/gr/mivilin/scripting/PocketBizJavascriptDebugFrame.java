/*
 * Rhino calls these hooks while it interprets a frame. Only onLineChange stores anything, so each
 * log line carries the last line Rhino reported before the exception or debugger statement.
 */
package gr.mivilin.scripting;

import android.util.Log;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.debug.DebugFrame;

/**
 * The debug frame of a script or function: logs the "debugger;" statements and the exceptions.
 */
public class PocketBizJavascriptDebugFrame implements DebugFrame {

	private static final String TAG = "JavascriptDebug";

	private int lineNumber;

	@Override
	public void onEnter(Context cx, Scriptable activation, Scriptable thisObj, Object[] args) {
	}

	@Override
	public void onLineChange(Context cx, int lineNumber) {
		this.lineNumber = lineNumber;
	}

	@Override
	public void onExceptionThrown(Context cx, Throwable ex) {
		Log.d(TAG, "line " + lineNumber + ": " + ex);
	}

	@Override
	public void onExit(Context cx, boolean byThrow, Object resultOrException) {
	}

	@Override
	public void onDebuggerStatement(Context cx) {
		Log.d(TAG, "debugger; at line " + lineNumber);
	}
}
