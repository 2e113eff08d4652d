// Stand-in for LitePal's DataSupport (not served): a model class maps to the table named by its
// lower-cased simple name, its String/int/long/boolean fields to lower-cased columns, plus "id".
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class DataSupport {

	private static List<Field> columns(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Field f : type.getDeclaredFields()) {
			Class<?> t = f.getType();
			// Only String, int, long and boolean fields map here; LitePal also maps float, double,
			// Date and more.
			if (!Modifier.isStatic(f.getModifiers()) && !f.getName().equalsIgnoreCase("id")
					&& (t == String.class || t == int.class || t == long.class || t == boolean.class)) {
				f.setAccessible(true);
				fields.add(f);
			}
		}
		return fields;
	}

	private static String table(SQLiteDatabase db, Class<?> type) {
		String name = type.getSimpleName().toLowerCase();
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field f : columns(type)) {
			sql.append(", ").append(f.getName().toLowerCase()).append(f.getType() == String.class ? " TEXT" : " INTEGER");
		}
		db.execSQL(sql.append(")").toString());
		return name;
	}

	public boolean save() {
		SQLiteDatabase db = LitePal.getDatabase();
		ContentValues values = new ContentValues();
		try {
			for (Field f : columns(getClass())) {
				Object v = f.get(this);
				String key = f.getName().toLowerCase();
				if (v == null) {
					values.putNull(key);
				} else if (v instanceof Boolean) {
					values.put(key, (Boolean) v ? 1 : 0);
				} else if (v instanceof String) {
					values.put(key, (String) v);
				} else {
					values.put(key, ((Number) v).longValue());
				}
			}
		} catch (IllegalAccessException e) {
			return false;
		}
		// Unlike LitePal's save, the new row id is not set on the object.
		return db.insert(table(db, getClass()), null, values) != -1;
	}

	public static int deleteAll(Class<?> modelClass, String... conditions) {
		SQLiteDatabase db = LitePal.getDatabase();
		String where = conditions.length > 0 ? conditions[0] : null;
		String[] args = conditions.length > 1 ? java.util.Arrays.copyOfRange(conditions, 1, conditions.length) : null;
		return db.delete(table(db, modelClass), where, args);
	}

	public static <T> List<T> findAll(Class<T> modelClass, long... ids) {
		SQLiteDatabase db = LitePal.getDatabase();
		List<T> list = new ArrayList<T>();
		// ids is ignored: all rows come back in id order, while LitePal returns only the given
		// ids.
		try (Cursor c = db.query(table(db, modelClass), null, null, null, null, null, "id")) {
			while (c.moveToNext()) {
				T item = modelClass.newInstance();
				for (Field f : columns(modelClass)) {
					int i = c.getColumnIndex(f.getName().toLowerCase());
					if (f.getType() == String.class) {
						f.set(item, c.getString(i));
					} else if (f.getType() == int.class) {
						f.setInt(item, c.getInt(i));
					} else if (f.getType() == long.class) {
						f.setLong(item, c.getLong(i));
					} else {
						f.setBoolean(item, c.getInt(i) != 0);
					}
				}
				list.add(item);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		return list;
	}
}
