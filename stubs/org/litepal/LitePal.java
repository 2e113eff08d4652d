// Stand-in for LitePal (org.litepal, not served): the called members, on Android's SQLite.
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LitePal {

	private static SQLiteOpenHelper helper;

	public static synchronized void initialize(Context context) {
		if (helper == null) {
			// Fixed name "litepal.db" and version 1 here, where LitePal reads both from
			// litepal.xml.
			helper = new SQLiteOpenHelper(context.getApplicationContext(), "litepal.db", null, 1) {
				@Override
				public void onCreate(SQLiteDatabase db) {
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			};
		}
	}

	public static SQLiteDatabase getDatabase() {
		if (helper == null) {
			throw new IllegalStateException("LitePal.initialize(context) first");
		}
		return helper.getWritableDatabase();
	}
}
