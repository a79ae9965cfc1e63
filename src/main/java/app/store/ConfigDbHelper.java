/*
 * Opens config.db and creates three tables, tvars, bvars and bvars_data, each holding an integer
 * id plus part0 and part1 columns.
 */
package app.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ConfigDbHelper extends SQLiteOpenHelper{

	public ConfigDbHelper(Context context) {
		// Schema version 3; raising it makes SQLiteOpenHelper call onUpgrade on existing installs.
		super(context, "config.db", null, 3);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS tvars(id integer primary key, part0 varchar(50), part1 varchar(50));";
		db.execSQL(sql);
		
		sql = "CREATE TABLE IF NOT EXISTS bvars(id integer primary key, part0 varchar(50), part1 text);";
		db.execSQL(sql);
		
		sql = "CREATE TABLE IF NOT EXISTS bvars_data(id integer primary key, part0 varchar(50), part1 text);";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
		// Upgrades only rerun the IF NOT EXISTS creates, so existing tables and rows are kept and
		// columns are never altered.
		onCreate(sqLiteDatabase);
	}
}
