// Stand-in for ActiveAndroid's From (com.activeandroid.query): builds the SELECT / DELETE with the
// caller's where clause, its values bound as parameters, and runs it.
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

public final class From {
    private final Class<? extends Model> type;
    private final boolean select;
    private String where, orderBy;
    private Integer limit, offset;
    private final List<String> args = new ArrayList<>();

    From(Class<? extends Model> type, boolean select) {
        this.type = type;
        this.select = select;
    }

    public From where(String clause, Object... values) {
        where = where == null ? clause : "(" + where + ") AND (" + clause + ")";
        for (Object v : values) args.add(String.valueOf(v));
        return this;
    }

    public From orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public From limit(int limit) {
        this.limit = limit;
        return this;
    }

    public From offset(int offset) {
        this.offset = offset;
        return this;
    }

    /** Selected models (null for a Delete, which runs). */
    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        SQLiteDatabase db = ActiveAndroid.open(type);
        String table = "\"" + ActiveAndroid.tableName(type) + "\"";
        if (!select) {
            // No change notice is sent to content observers, unlike ActiveAndroid's delete query,
            // which notifies the table's content URI after running.
            db.execSQL("DELETE FROM " + table + (where == null ? "" : " WHERE " + where), args.toArray());
            return null;
        }
        List<String> a = new ArrayList<>(args);
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(table);
        if (where != null) sql.append(" WHERE ").append(where);
        if (orderBy != null) sql.append(" ORDER BY ").append(orderBy);
        if (limit != null || offset != null) {
            sql.append(" LIMIT ?");
            a.add(String.valueOf(limit == null ? -1 : limit));
        }
        if (offset != null) {
            sql.append(" OFFSET ?");
            a.add(String.valueOf(offset));
        }
        List<T> rows = new ArrayList<>();
        try (Cursor c = db.rawQuery(sql.toString(), a.toArray(new String[0]))) {
            while (c.moveToNext()) {
                T m = (T) type.getDeclaredConstructor().newInstance();
                m.loadFromCursor(c);
                rows.add(m);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return rows;
    }

    public <T extends Model> T executeSingle() {
        limit(1);
        List<T> rows = execute();
        return rows.isEmpty() ? null : rows.get(0);
    }

    public int count() {
        String sql = "SELECT COUNT(*) FROM \"" + ActiveAndroid.tableName(type) + "\"" + (where == null ? "" : " WHERE " + where);
        try (Cursor c = ActiveAndroid.open(type).rawQuery(sql, args.toArray(new String[0]))) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }
}
