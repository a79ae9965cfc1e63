// Stand-in for ActiveAndroid's Model (com.activeandroid): a row of the model's table; save()
// inserts or updates it, delete() removes it, getId() is its "Id" column.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class Model {
    private Long mId;

    public final Long getId() {
        return mId;
    }

    public final Long save() {
        ContentValues values = new ContentValues();
        try {
            for (Field f : columns(getClass())) {
                Object v = f.get(this);
                // Every value is stored as its String.valueOf text, so a boolean becomes "true" or
                // "false", unlike ActiveAndroid, which stores it as 1 or 0.
                values.put(f.getAnnotation(Column.class).name(), v == null ? null : String.valueOf(v));
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        String table = ActiveAndroid.tableName(getClass());
        if (mId == null) mId = ActiveAndroid.open(getClass()).insert(table, null, values);
        else ActiveAndroid.open(getClass()).update(table, values, "Id = ?", new String[]{mId.toString()});
        return mId;
    }

    public final void delete() {
        ActiveAndroid.open(getClass()).delete(ActiveAndroid.tableName(getClass()), "Id = ?", new String[]{String.valueOf(mId)});
    }

    /** Fills this model from the cursor's current row. */
    public final void loadFromCursor(Cursor c) {
        mId = c.getLong(c.getColumnIndexOrThrow("Id"));
        try {
            for (Field f : columns(getClass())) {
                int i = c.getColumnIndexOrThrow(f.getAnnotation(Column.class).name());
                Class<?> t = f.getType();
                if (c.isNull(i)) {
                    if (!t.isPrimitive()) f.set(this, null);
                } else if (t == int.class || t == Integer.class) f.set(this, c.getInt(i));
                else if (t == long.class || t == Long.class) f.set(this, c.getLong(i));
                else f.set(this, c.getString(i));
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> k = type; k != Model.class; k = k.getSuperclass())
            for (Field f : k.getDeclaredFields())
                if (f.isAnnotationPresent(Column.class)) {
                    f.setAccessible(true);
                    fields.add(f);
                }
        return fields;
    }
}
