/*
 * Keeps string settings as rows of the sharedpreferences table, one per key when written through
 * putValue. putValue chooses between insertValue and updateValue using findKeyId, which returns -1
 * for an unknown key. getValue returns an empty string both for a missing key and for a failed
 * query, so callers cannot tell a stored empty value from none.
 */
package garteto;

import android.content.ContentValues;
import android.database.Cursor;

import com.eldevex.microatmsdk.utils.Utils;

public final class SharedPrefsDao {
	public final DatabaseManager helper;

	public SharedPrefsDao(DatabaseManager helper) {
		this.helper = helper;
	}

	/**
	 * Adds a row without checking for the key, so a direct call for an existing key leaves two
	 * rows; getValue then reads whichever the query returns first.
	 */
	public final void insertValue(String Key, String value) {
		helper.openWritableDatabase();
		try {

			ContentValues values = new ContentValues();
			values.put("KEY", Key);
			values.put("VALUE", value);
			helper.database.insert("sharedpreferences", null, values);

		} catch (Exception e) {
			Utils.logE(e);
		}
		if (helper.database != null && helper.database.isOpen()) {
		}

	}

	public final void putValue(String Key, String value) {
		helper.openWritableDatabase();
		try {
			// VALUE is declared not null, so a value that Utils.isValidString rejects is stored as
			// an empty string instead.
			if (!Utils.isValidString(value)) {
				value = "";
			}

			// A key that Utils.isValidString rejects is ignored and nothing is written.
			if (Utils.isValidString(Key)) {
				int i = findKeyId(Key);

				if (i == -1) {
					insertValue(Key, value);
				} else {
					updateValue(Key, value);
				}
			}

		} catch (Exception e) {
			Utils.logE(e);
		}
		if (helper.database != null && helper.database.isOpen()) {
		}
	}

	public final void updateValue(String Key, String value) {
		helper.openWritableDatabase();
		try {

			ContentValues values = new ContentValues();
			values.put("VALUE", value);
			helper.database.update("sharedpreferences", values, "KEY" + " = ?", new String[]{Key});

		} catch (Exception e) {
			Utils.logE(e);
		}
		if (helper.database != null && helper.database.isOpen()) {
		}

	}

	public final int findKeyId(String Key) {
		helper.openReadableDatabase();
		int QueryValue = -1;
		try {
			String Query = "SELECT  " + "SHARED_PREF_KEY_ID" + " FROM sharedpreferences WHERE " + "KEY" + " = ?";
			Cursor cursor = helper.database.rawQuery(Query, new String[]{Key});
			if (cursor.moveToFirst()) {
				QueryValue = cursor.getInt(0);
			}
			cursor.close();

		} catch (Exception e) {
			Utils.logE(e);
		}
		if (helper.database != null && helper.database.isOpen()) {
		}
		return QueryValue;
	}

	public final String getValue(String Key) {
		helper.openReadableDatabase();
		String QueryValue = "";
		try {
			String Query = "SELECT  " + "VALUE" + " FROM sharedpreferences WHERE " + "KEY" + " = ?";
			Cursor cursor = helper.database.rawQuery(Query, new String[]{Key});
			if (cursor.moveToFirst()) {

				QueryValue = cursor.getString(0);
				if (cursor != null)
					cursor.close();
			}else{
				if (cursor != null)
					cursor.close();
			}


		} catch (Exception e) {
			Utils.logE(e);
		}
		if (helper.database != null && helper.database.isOpen()) {
		}
		return QueryValue;
	}

}
