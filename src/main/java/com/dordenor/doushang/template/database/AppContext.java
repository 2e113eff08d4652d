/*
 * Lazily creates one SQLiteOpenHelper over template.db, shared across the process through
 * getLiteOrm, with a single table of id, template name and template path. Rows become
 * TemplateModel objects through read, and models become column values through values. update and
 * delete match rows by the model's id, so the model must carry an id set by save or read.
 */
package com.dordenor.doushang.template.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dordenor.doushang.application.MyApplication;

import java.util.ArrayList;

/** The app's store of saved templates, a table of Android's SQLite. */
public class AppContext {
	private static Store store;

	public static synchronized Store getLiteOrm() {
		if (store == null) {
			store = new Store(MyApplication.getInstance().getApplicationContext());
		}
		return store;
	}

	public static class Store extends SQLiteOpenHelper {
		private static final String TABLE = "template_model";

		Store(Context context) {
			super(context, "template.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, template_name TEXT, template_path TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

		@SuppressWarnings("unchecked")
		public <T> ArrayList<T> query(Class<T> type) {
			ArrayList<T> list = new ArrayList<T>();
			// Rows come back sorted by id, which AUTOINCREMENT makes insertion order; each row is
			// built as a TemplateModel and cast to T.
			Cursor c = getReadableDatabase().query(TABLE, null, null, null, null, null, "id");
			while (c.moveToNext()) {
				list.add((T) read(c));
			}
			c.close();
			return list;
		}

		@SuppressWarnings("unchecked")
		public <T> T queryById(long id, Class<T> type) {
			Cursor c = getReadableDatabase().query(TABLE, null, "id = ?", new String[]{String.valueOf(id)}, null, null, null);
			// Null when no row has that id.
			T model = c.moveToFirst() ? (T) read(c) : null;
			c.close();
			return model;
		}

		/** Inserts the model, gives it its new id and returns it (-1 on failure). */
		public long save(TemplateModel model) {
			long id = getWritableDatabase().insert(TABLE, null, values(model));
			// insert gives -1 on failure, and the model then keeps its old id.
			if (id > 0) {
				model.setId((int) id);
			}
			return id;
		}

		/** Returns the number of rows changed. */
		public int update(TemplateModel model) {
			// Zero when no row has the model's id, e.g. a model never saved whose id is still 0,
			// since AUTOINCREMENT ids start at 1.
			return getWritableDatabase().update(TABLE, values(model), "id = ?", new String[]{String.valueOf(model.getId())});
		}

		public int delete(TemplateModel model) {
			return getWritableDatabase().delete(TABLE, "id = ?", new String[]{String.valueOf(model.getId())});
		}

		private static ContentValues values(TemplateModel model) {
			ContentValues values = new ContentValues();
			values.put("template_name", model.getTemplateName());
			values.put("template_path", model.getTemplatePath());
			return values;
		}

		private static TemplateModel read(Cursor c) {
			TemplateModel model = new TemplateModel();
			// Columns are found by name, so a missing column throws IllegalArgumentException
			// rather than reading another one.
			model.setId(c.getInt(c.getColumnIndexOrThrow("id")));
			model.setTemplateName(c.getString(c.getColumnIndexOrThrow("template_name")));
			model.setTemplatePath(c.getString(c.getColumnIndexOrThrow("template_path")));
			return model;
		}
	}
}
