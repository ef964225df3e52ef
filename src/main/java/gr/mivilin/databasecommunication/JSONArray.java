package gr.mivilin.databasecommunication;

import org.json.JSONException;

/**
 * Makes getJSONObject return the case-insensitive JSONObject subclass.
 */
public class JSONArray extends org.json.JSONArray {

	/**
	 * @param json string representation of the  JSON array
	 */
	public JSONArray(String json) throws JSONException {
		super(json);
	}

	public JSONArray() {
		super();
	}
	
	/**
	 * @return the JSONObject object in idx position
	 */
	public JSONObject getJSONObject(int idx) throws JSONException {
		// Round-trips through a string, so the returned object is a copy. Changing it does not
		// change this array.
		String resultJson = super.getJSONObject(idx).toString();
		return new JSONObject(resultJson);
	}
	
	
	
}
