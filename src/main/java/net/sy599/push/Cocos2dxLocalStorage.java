package net.sy599.push;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The game's JavaScript localStorage, read and written from Java: the engine keeps it in the
 * database jsb.sqlite, table data, as key/value rows.
 */
public class Cocos2dxLocalStorage {
	private static SQLiteDatabase db;
	private static String table;

	public static void init(Context context, String dbName, String tableName) {
		destory();
		table = tableName;
		db = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
		db.execSQL("create table if not exists " + table + " (key text primary key, value text)");
	}

	/**
	 * Returns "" for a missing key, never null.
	 */
	public static String getItem(String key) {
		Cursor cursor = db.rawQuery("select value from " + table + " where key=?", new String[] { key });
		String value = cursor.moveToFirst() ? cursor.getString(0) : "";
		cursor.close();
		return value == null ? "" : value;
	}

	public static void setItem(String key, String value) {
		db.execSQL("replace into " + table + " (key,value) values (?,?)", new Object[] { key, value });
	}

	public static void destory() {
		if (db != null) {
			db.close();
			db = null;
		}
	}
}
