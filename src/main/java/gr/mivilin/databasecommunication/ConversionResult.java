/*
 * Adds to DbResult a flag naming the step that failed. It starts false until setFromXml is called,
 * and isFromXml reads it.
 */
package gr.mivilin.databasecommunication;

/**
 * Result of one step of turning a web service answer into JSON: the text taken out of the XML,
 * or the parsed JSONArray.
 */
public class ConversionResult extends DbResult<Object> {
    // true when the XML step failed, false when the JSON step did
    private boolean fromXml;

    public void setFromXml(boolean fromXml) {
        this.fromXml = fromXml;
    }

    public boolean isFromXml() {
        return fromXml;
    }
}
