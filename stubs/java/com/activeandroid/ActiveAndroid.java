// Stand-in for ActiveAndroid (com.activeandroid): opens the app's SQLite database, creates a
// model's table on its first use (columns from its @Column fields) and runs transactions.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

public final class ActiveAndroid {
    private static SQLiteDatabase db;
    private static final Set<Class<?>> tables = new HashSet<>();

    private ActiveAndroid() {
    }

    public static synchronized void initialize(Configuration configuration) {
        dispose();
        db = configuration.context.openOrCreateDatabase(configuration.databaseName, Context.MODE_PRIVATE, null);
    }

    public static synchronized void dispose() {
        if (db != null) db.close();
        db = null;
        tables.clear();
    }

    public static void beginTransaction() {
        db.beginTransaction();
    }

    public static void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public static void endTransaction() {
        db.endTransaction();
    }

    /** The table name of a model class. */
    public static String tableName(Class<?> type) {
        return type.getAnnotation(Table.class).name();
    }

    /** The database, with the model's table created if this is its first use. */
    public static synchronized SQLiteDatabase open(Class<? extends Model> type) {
        // Tables are created lazily per model here, unlike ActiveAndroid, which creates all
        // models' tables when the database is first made.
        if (tables.add(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(tableName(type))
                    .append("\" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field f : Model.columns(type)) {
                Column c = f.getAnnotation(Column.class);
                Class<?> t = f.getType();
                // All numeric types, including float and double, get INTEGER here, unlike
                // ActiveAndroid, which gives floating types REAL.
                boolean integer = t.isPrimitive() || Number.class.isAssignableFrom(t) || t == Boolean.class;
                sql.append(", \"").append(c.name()).append("\" ").append(integer ? "INTEGER" : "TEXT");
                if (c.unique()) sql.append(" UNIQUE ON CONFLICT ").append(c.onUniqueConflict().name());
            }
            db.execSQL(sql.append(")").toString());
        }
        return db;
    }
}
