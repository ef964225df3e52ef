/*
 * A case-insensitive view over org.json's object: each getter, opt, put, has and remove lowercases
 * the key with the English locale before delegating, so keys stored through put are always
 * lowercase and a lookup in any case finds them. Keys read by the string constructor are kept as
 * parsed, so only those already lowercase match these lookups. Nested arrays and key lists are
 * reparsed into this package's JSONArray, whose getJSONObject in turn returns this class, keeping
 * the lowercasing through nested reads.
 */
package gr.mivilin.databasecommunication;

import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;

public class JSONObject extends org.json.JSONObject {

	public JSONObject() {
		super();
	}

	public JSONObject(String json) throws JSONException {
		super(json);
	}

	/**
	 * These methods lowercase the key on every get (e.g. getBoolean),
	 * so that keys are matched regardless of case (e.g."TABLE" -> "table").
	 */

	@Override
	public Object get(String key) throws JSONException {
		// The English locale keeps the mapping fixed whatever the device locale is, e.g. "ID"
		// always becomes "id" and never a dotless-i form.
		return super.get(key.toLowerCase(Locale.ENGLISH));
	}

	@Override
	public boolean getBoolean(String key) throws JSONException {
		return super.getBoolean(key.toLowerCase(Locale.ENGLISH));
	}

	@Override
	public double getDouble(String key) throws JSONException {
		return super.getDouble(key.toLowerCase(Locale.ENGLISH));
	}

	@Override
	public int getInt(String key) throws JSONException {
		return super.getInt(key.toLowerCase(Locale.ENGLISH));
	}

	@Override
	public long getLong(String key) throws JSONException {
		return super.getLong(key.toLowerCase(Locale.ENGLISH));
	}

	@Override
	public String getString(String key) throws JSONException {
		return super.getString(key.toLowerCase(Locale.ENGLISH));
	}

	@Override
	public JSONArray getJSONArray(String key) throws JSONException {
		// The array is serialized and parsed again to get the package JSONArray, which copies the
		// whole array on each call; here the key reaches the parent unchanged.
		String resultJson = super.getJSONArray(key).toString();
		return new JSONArray(resultJson);
	}

	public boolean isNull(String key) {
		return super.isNull(key.toLowerCase(Locale.ENGLISH));
	}

	// Returns true if a key equal to name, ignoring case, exists
	public boolean isNull(String name, boolean ignoreCase) {
		// Walks every key and stops at the first equalsIgnoreCase match, so it also finds keys
		// parsed in mixed case, e.g. "Table" matches "TABLE"; an object with no keys gives false.
		boolean success = false;

		Iterator<String> it = this.keys();
		while (it.hasNext()) {
			String key = it.next();
			if (name.equalsIgnoreCase(key)) {
				success = true;
				break;
			}
		}

		return success;
	}

	public Object opt(String key) {
		return super.opt(key.toLowerCase(Locale.ENGLISH));
	}

	public boolean optBoolean(String key) {
		return super.optBoolean(key.toLowerCase(Locale.ENGLISH));
	}

	public boolean optBoolean(String key, boolean fallback) {
		return super.optBoolean(key.toLowerCase(Locale.ENGLISH), fallback);
	}

	public double optDouble(String key) {
		return super.optDouble(key.toLowerCase(Locale.ENGLISH));
	}

	public double optDouble(String key, double fallback) {
		return super.optDouble(key.toLowerCase(Locale.ENGLISH), fallback);
	}

	public int optInt(String key) {
		return super.optInt(key.toLowerCase(Locale.ENGLISH));
	}

	public int optInt(String key, int fallback) {
		return super.optInt(key.toLowerCase(Locale.ENGLISH), fallback);
	}

	public long optLong(String key) {
		return super.optLong(key.toLowerCase(Locale.ENGLISH));
	}

	public long optLong(String key, long fallback) {
		return super.optLong(key.toLowerCase(Locale.ENGLISH), fallback);
	}

	public String optString(String key) {
		return super.optString(key.toLowerCase(Locale.ENGLISH));
	}

	public String optString(String key, String fallback) {
		return super.optString(key.toLowerCase(Locale.ENGLISH), fallback);
	}

	public org.json.JSONArray names() {
		org.json.JSONArray sup = super.names();
		// The parent gives null when the object has no keys, and that null is passed on.
		if (sup == null) {
			return null;
		}
		try {
			// Reparsed so callers get the package JSONArray; a parse failure also yields null.
			return new JSONArray(sup.toString());

		} catch (JSONException e) {
			return null;
		}

	}

	/**
	 * These methods lowercase the key on every put (e.g. put(String, boolean)),
	 * so that keys are stored regardless of case (e.g."TABLE" -> "table").
	 */

	public org.json.JSONObject accumulate(String key, Object value) throws JSONException {
		// Like put, but a repeated key collects its values into an array under the lowercased key.
		return super.accumulate(key.toLowerCase(Locale.ENGLISH), value);
	}

	public org.json.JSONObject put(String key, boolean value) throws JSONException {
		return super.put(key.toLowerCase(Locale.ENGLISH), value);
	}

	public org.json.JSONObject put(String key, double value) throws JSONException {
		return super.put(key.toLowerCase(Locale.ENGLISH), value);
	}

	public org.json.JSONObject put(String key, int value) throws JSONException {
		return super.put(key.toLowerCase(Locale.ENGLISH), value);
	}

	public org.json.JSONObject put(String key, long value) throws JSONException {
		return super.put(key.toLowerCase(Locale.ENGLISH), value);
	}

	public org.json.JSONObject put(String key, Object value) throws JSONException {
		return super.put(key.toLowerCase(Locale.ENGLISH), value);
	}

	public org.json.JSONObject putOpt(String name, Object value) throws JSONException {
		return super.putOpt(name.toLowerCase(Locale.ENGLISH), value);
	}

	// Checks if specific key exists on the JSONObject
	public boolean has(String key) {
		// Answers false for keys parsed with uppercase letters, since only the lowercased form is
		// looked up.
		return super.has(key.toLowerCase(Locale.ENGLISH));
	}

	// Removes the field with the name key from the JSONObject.
	public Object remove(String key) {
		return super.remove(key.toLowerCase(Locale.ENGLISH));
	}

}
