/*
 * Column look-ups try the wrapped cursor's exact match first, then fall back to a case-insensitive
 * scan of the column names by the part after the last dot. getColumnIndexOrThrow uses the same
 * search, so both look-ups agree.
 */
package gr.mivilin.CursorLoader.support;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * A cursor whose column look-ups ignore case ("canignore" finds CanIgnore). SQLiteCursor looks
 * its columns up by exact name.
 */
public class CursorCaseInsensitiveWrapper extends CursorWrapper {

    public CursorCaseInsensitiveWrapper(Cursor cursor) {
        super(cursor);
    }

    @Override
    public int getColumnIndex(String columnName) {
        int index = super.getColumnIndex(columnName);
        if (index != -1) {
            return index;
        }
        // "table.column" is looked up by the column part, as SQLiteCursor does
        String name = columnName.substring(columnName.lastIndexOf('.') + 1);
        String[] columnNames = getColumnNames();
        // With no dot, lastIndexOf gives -1 and the whole name is compared. The first match wins,
        // so for "a.Score" a cursor with columns id and score returns 1.
        for (int i = 0; i < columnNames.length; i++) {
            if (columnNames[i].equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getColumnIndexOrThrow(String columnName) throws IllegalArgumentException {
        int index = getColumnIndex(columnName);
        if (index == -1) {
            throw new IllegalArgumentException("column '" + columnName + "' does not exist");
        }
        return index;
    }
}
