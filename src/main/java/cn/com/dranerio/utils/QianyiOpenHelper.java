/*
 * Passes a fixed database name to BaseDatabaseHelper ahead of the caller's name, and handles any
 * version change by running onCreate again.
 */
package cn.com.dranerio.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class QianyiOpenHelper extends BaseDatabaseHelper {

    private static final String DB_NAME = "qianyi";

    public QianyiOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, DB_NAME, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuffer sql = new StringBuffer();

        db.execSQL(sql.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Nothing is dropped first, so the statements in onCreate must cope with objects that
        // already exist.
        onCreate(db);
    }
}
