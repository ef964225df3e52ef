package gr.mivilin.databasecommunication;

/**
 * Holds a table name, column/value pairs and a WHERE clause, and getQuery renders them as an
 * UPDATE statement. The per-row unicode flags are kept alongside, but getQuery does not read them.
 */
public class UpdateCommand implements Command {

    private String table;
    private String[][] values;
    private String whereStatement;
    private boolean[] unicodeFields;

    public UpdateCommand(String table, String[][] values, String whereStatement) {
        this.table = table;
        this.values = values;
        this.whereStatement = whereStatement;
        // Starts with one flag per values row, all false.
        this.unicodeFields = new boolean[values.length];
    }

    @Override
    public String[][] getValues() {
        return this.values;
    }

    @Override
    public String getTable() {
        return this.table;
    }

    @Override
    public String getQuery() {
        StringBuilder sbuilder = new StringBuilder();
        sbuilder.append("UPDATE ");
        sbuilder.append(this.getTable());
        sbuilder.append(" SET ");

        for (int findex = 0; findex < this.getValues().length; findex++) {
            // %1s only sets a minimum width of 1, so each name and value is inserted unchanged,
            // and text values must already carry their quotes. Example: {{"a","'x'"},{"b","2"}}
            // with table t and "id=1" gives "UPDATE t SET a = 'x',b = 2 WHERE id=1".
            sbuilder.append(String.format("%1s = %2s,", this.getValues()[findex][0], this.getValues()[findex][1]));
        }
        // Drop the trailing comma
        sbuilder.deleteCharAt(sbuilder.length() - 1);
        sbuilder.append(" WHERE " + this.whereStatement);
        return sbuilder.toString();
    }

    public String getWhereStatement() {
        return this.whereStatement;
    }

    public boolean[] getUnicodeFields() {
        return unicodeFields;
    }

    public void changeSingleUnicodeField(int index) {
        // Flips the flag at index, which must lie within 0 and values.length-1.
        this.unicodeFields[index] = !this.unicodeFields[index];
    }

    public void setParametersUnicodeField(boolean[] unicodeFields) {
        // Replaces the whole array, and its length is not checked against the values rows.
        this.unicodeFields = unicodeFields;
    }

    @Override
    public int getCommandCode() {
        return UPDATE_COMMAND;
    }
}
