// Stand-in for ActiveAndroid's Model: a row is kept apart by SQLite's own rowid, so the models'
// own "Id" columns stay theirs.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;

import java.lang.reflect.Field;

public abstract class Model {
    private long rowId = -1;

    /** Inserts a new row, or updates the row this object was read from or last saved to. */
    public final void save() {
        String table = ActiveAndroid.tableOf(getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field field : ActiveAndroid.columnsOf(getClass())) {
                Object value = field.get(this);
                values.put(field.getAnnotation(Column.class).name(), value == null ? null : value.toString());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        if (rowId == -1) {
            rowId = ActiveAndroid.getDatabase().insertOrThrow(table, null, values);
        } else {
            ActiveAndroid.getDatabase().update(table, values, "rowid=?", new String[]{String.valueOf(rowId)});
        }
    }

    /** Fills the @Column fields from the cursor's current row. */
    public final void loadFromCursor(Cursor cursor) throws IllegalAccessException {
        rowId = cursor.getLong(cursor.getColumnIndexOrThrow("_rowid"));
        for (Field field : ActiveAndroid.columnsOf(getClass())) {
            int index = cursor.getColumnIndexOrThrow(field.getAnnotation(Column.class).name());
            if (cursor.isNull(index)) continue;
            if (field.getType() == int.class || field.getType() == Integer.class) {
                field.set(this, cursor.getInt(index));
            } else {
                field.set(this, cursor.getString(index));
            }
        }
    }
}
