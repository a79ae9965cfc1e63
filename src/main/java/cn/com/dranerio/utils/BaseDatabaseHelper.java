/*
 * Hands dbName, factory and version to SQLiteOpenHelper, leaving each subclass to supply onCreate
 * and onUpgrade.
 */
package cn.com.dranerio.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Parent of the app's SQLite helpers: the database file is dbName.
 */
public abstract class BaseDatabaseHelper extends SQLiteOpenHelper {

    public BaseDatabaseHelper(Context context, String dbName, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, dbName, factory, version);
    }
}
