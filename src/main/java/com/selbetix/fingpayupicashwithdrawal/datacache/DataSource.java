/*
 * Wraps DataHelper in a small key/value store reached through the inner ShardPreferences object.
 * Each store method opens the database itself, runs one insert, update, delete or query, then
 * closes it again. set calls exists and then create or update, and each of those closes the
 * database on its own, so open and openRead reopen whenever the handle is null or closed. Errors
 * are caught inside each method and leave defaults: "" from getValue, -1 from exists, and an empty
 * or partial list from getAll.
 */
package com.selbetix.fingpayupicashwithdrawal.datacache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;

import com.selbetix.fingpayupicashwithdrawal.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class DataSource {

	/**
	 * This handle is shared by all operations. It goes stale each time close() runs, which is why
	 * both open methods check isOpen.
	 */
	private SQLiteDatabase database;
	private DataHelper dbHelper;

	/**
	 * Stays null if creating the helper throws in the constructor.
	 */
	public ShardPreferences shardPreferences;

	public DataSource(Context context) {
		try {
			dbHelper = new DataHelper(context);
			shardPreferences = new ShardPreferences();
		} catch (SQLiteException | VerifyError e) {

		}
	}

	public void open() throws SQLException {
		// Reopens when there is no handle yet or the previous one was closed.
		if ((database != null && !database.isOpen()) || database == null) {
			try {
				database = dbHelper.getWritableDatabase();
			} catch (Exception e) {

			}
		}
	}

	public void openRead() throws SQLException {
		if ((database != null && !database.isOpen()) || database == null) {
			database = dbHelper.getReadableDatabase();
		}
	}

	public void close() {
		if (database != null && database.isOpen()) {
			// Closes through the helper, which also closes the handle held in database.
			dbHelper.close();
		}
	}

	public class ShardPreferences {

		public void set(String key, String value) {
			open();
			try {
				// A value that Utils.isValidString rejects is stored as "" to satisfy the not-null
				// column. A rejected key stores nothing at all.
				if (!Utils.isValidString(value)) {
					value = "";
				}
				if (Utils.isValidString(key)) {
					// exists returns the row id or -1, so an existing key is updated in place and
					// no second row is added.
					if (exists(key) == -1) {
						create(key, value);
					} else {
						update(key, value);
					}
				}
			} catch (Exception e) {

			}
			close();
		}

		public void update(String key, String value) {
			open();
			try {

				ContentValues values = new ContentValues();
				values.put(DataHelper.SHARED_PREF_COLUMN_VALUE, value);
				// Changes every row whose key matches. If the key is absent, zero rows change and
				// nothing is inserted.
				database.update(DataHelper.SHARED_PREF_TABLE_NAME, values, DataHelper.SHARED_PREF_COLUMN_KEY + " = ?", new String[] { key });

			} catch (Exception e) {

			}
			close();
		}

		public void create(String key, String value) {
			open();
			try {
				ContentValues values = new ContentValues();
				values.put(DataHelper.SHARED_PREF_COLUMN_KEY, key);
				values.put(DataHelper.SHARED_PREF_COLUMN_VALUE, value);
				// Inserts without looking for an existing key, so calling create directly for a
				// stored key adds another row for it.
				database.insert(DataHelper.SHARED_PREF_TABLE_NAME, null, values);

			} catch (Exception e) {

			}
			close();
		}

		public void delete(String key) {
			open();
			try {
				database.delete(DataHelper.SHARED_PREF_TABLE_NAME, DataHelper.SHARED_PREF_COLUMN_KEY + " = ?", new String[] { key });
			} catch (Exception e) {

			}
			close();
		}

		public List<SharedPreferenceItem> getAll() {
			openRead();
			Cursor c = null;
			List<SharedPreferenceItem> list = new ArrayList<SharedPreferenceItem>();
			try {
				c = database.query(DataHelper.SHARED_PREF_TABLE_NAME, DataHelper.SHARED_PREF_COLUMNS, null, null, null, null, null);

				// On an empty table moveToFirst finds no row and isAfterLast is already true, so
				// the loop is skipped and an empty list is returned.
				c.moveToFirst();
				while (!c.isAfterLast()) {
					SharedPreferenceItem item = cursorToItem(c);
					list.add(item);
					c.moveToNext();
				}
			} catch (Exception e) {

			}
			if (c != null) {
				c.close();
			}
			close();
			return list;
		}

		public String getValue(String key) {
			openRead();
			Cursor c = null;
			String value = "";
			try {

				SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				queryBuilder.setTables(DataHelper.SHARED_PREF_TABLE_NAME);
				String selection = DataHelper.SHARED_PREF_COLUMN_KEY + " = ?";
				String[] selectionArgs = { key };

				c = queryBuilder.query(database, new String[] { DataHelper.SHARED_PREF_COLUMN_VALUE }, selection, selectionArgs, null, null, null);

				// Reads only the first row the cursor yields. With no match, the value stays "".
				if (c.moveToFirst()) {
					value = c.getString(0);
				}
			} catch (Exception e) {

			}
			if (c != null) {
				c.close();
			}
			close();
			return value;
		}

		public int exists(String key) {
			int value = -1;
			openRead();
			try {

				SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				queryBuilder.setTables(DataHelper.SHARED_PREF_TABLE_NAME);
				String selection = DataHelper.SHARED_PREF_COLUMN_KEY + " = ?";
				String[] selectionArgs = { key };

				Cursor c = queryBuilder.query(database, new String[] { DataHelper.SHARED_PREF_KEY_ID }, selection, selectionArgs, null, null, null);

				if (c.moveToFirst()) {
					// Row ids start at 1, so -1 can only mean that no row matched or that the
					// query failed.
					value = c.getInt(0);
				}
				c.close();
			} catch (Exception e) {

			}
			close();
			return value;
		}

		private SharedPreferenceItem cursorToItem(Cursor cursor) {
			// Relies on the SHARED_PREF_COLUMNS order: key at index 0, value at index 1.
			SharedPreferenceItem item = new SharedPreferenceItem(cursor.getString(0), cursor.getString(1));
			return item;
		}
	}
}
