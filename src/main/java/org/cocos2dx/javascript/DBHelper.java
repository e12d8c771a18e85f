/*
 * Keeps string settings as key/value rows in one SQLite table, opened once when the helper is
 * built and reused by get and add until close.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {

	private static final String TAG = "DBHelper";

	private static final int DATABASE_VERSION = 1;
	private static final String DB_NAME = "syguaji_girl.db";
	private static final String TABLE_NAME = "syguaji_girl_config";
	private static final String CREATE_TABLE = "create table " + TABLE_NAME + " (key text primary key,value text not null);";
	private SQLiteDatabase db;

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DATABASE_VERSION);
		// Opening here creates the database file and runs onCreate on first use, so get and add
		// can assume the table exists.
		db = this.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(CREATE_TABLE);
	}

	public String get(String key) {
		String value = null;
		try {
			Cursor cursor = db.rawQuery("select value from " + TABLE_NAME + " where key=?", new String[] { key });
			while (cursor.moveToNext()) {
				if (value != null) {
					Log.e(TAG, "The key contains more than one value.");
					break;
				}
				value = cursor.getString(cursor.getColumnIndex("value"));
			}
			cursor.close();
		} catch (Exception e) {
			Log.e(TAG, "get error", e);
		}
		// Missing keys and query errors both yield "", never null, so callers cannot tell them
		// apart from a stored empty string.
		return value == null ? "" : value;
	}

	public void add(String key, String value) {
		try {
			// replace into removes any row with the same primary key before inserting, so add both
			// creates and overwrites a setting.
			db.execSQL("replace into " + TABLE_NAME + "(key,value)values(?,?)", new Object[] { key, value });
		} catch (Exception e) {
			Log.e(TAG, "add error", e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

	}
}
