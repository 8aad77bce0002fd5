/*
 * Stores and reads key records per POS serial number in mpos_keys_table through the shared
 * DatabaseManager's database. Writes are upserts: findKeyId looks up the row id for a serial, and
 * -1 sends the write to insert while any other id sends it to update. saveKeys sets the keys and
 * date inside a transaction, setKeysLoaded sets only the loaded flag, and getMposKeys reads all
 * three columns back. Exceptions inside the queries are caught and logged, so callers get default
 * values instead of failures.
 */
package garteto;

import android.content.ContentValues;
import android.database.Cursor;

import com.eldevex.microatmsdk.data.MposKeysData;
import com.eldevex.microatmsdk.utils.Utils;

public final class MposKeysDao {
	public final DatabaseManager helper;

	public MposKeysDao(DatabaseManager helper){
		this.helper = helper;
	}
	public final void saveKeys(String serialNumber, String responseKeys, String keysLoadedDate) {
		helper.openWritableDatabase();
		try {
			// Every return and exception after this point still reaches endTransaction in the
			// finally block; without setTransactionSuccessful the work is rolled back, so an
			// invalid serial number writes nothing.
			helper.database.beginTransaction();
			if (!Utils.isValidString(serialNumber)) {
				return;
			}
			Utils.logD("serialNumber " + serialNumber + " keysLoadedDate " + keysLoadedDate);
			ContentValues contentValues = new ContentValues();
			int i = findKeyId(serialNumber);
			if (i == -1) {
				Utils.logD("Create case");
				contentValues.put("mpos_serial_number", serialNumber);
				contentValues.put("api_keys", responseKeys);
				contentValues.put("keys_loaded_date", keysLoadedDate);
				Utils.logD("before insert");
				helper.database.insert("mpos_keys_table", null, contentValues);
				Utils.logD("After insert");
			} else {
				// The update leaves keys_loaded untouched, so a flag stored by setKeysLoaded
				// survives a new key download.
				contentValues.put("api_keys", responseKeys);
				contentValues.put("keys_loaded_date", keysLoadedDate);
				Utils.logD("into else method of setMposKeys");
				helper.database.update("mpos_keys_table", contentValues, "mpos_serial_number = ?", new String[]{serialNumber});
			}
			Utils.logD("database.setTransactionSuccessful");
			helper.database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			helper.database.endTransaction();
			if (helper.database != null && helper.database.isOpen()) {
			}
		}
	}

	public final MposKeysData getMposKeys(String serialNumber) {
		Utils.logD(TextJoiner.concat(new StringBuilder(), "getValue method called and serial number is ", serialNumber));
		helper.openReadableDatabase();
		MposKeysData mposKeysData = new MposKeysData();
		String selectQuery = "SELECT api_keys, keys_loaded, keys_loaded_date FROM mpos_keys_table WHERE " + "mpos_serial_number = ?";
		Cursor c = null;
		try {
			c = helper.database.rawQuery(selectQuery, new String[]{serialNumber});
			// With no row for the serial the returned object keeps its default fields; this method
			// never returns null. Columns 0 to 2 follow the SELECT order.
			if (c.moveToFirst()) {
				mposKeysData.setResponseKeys(c.getString(0));
				mposKeysData.setLoaded(c.getString(1));
				mposKeysData.setLoadedDate(c.getString(2));
			}
			Utils.logD("mposKeysData");
		} catch (Exception e) {
			Utils.logE(e);
		}
		if (c != null)
			c.close();
		if (helper.database != null && helper.database.isOpen()) {
		}
		Utils.logD(" mposKeysData in getvalue method " + mposKeysData);
		return mposKeysData;
	}

	public final void setKeysLoaded(String SERIALNUMBER , String value) {
		Utils.logD("setKeysLoaded method called");
		helper.openWritableDatabase();
		try {
			if (!Utils.isValidString(SERIALNUMBER)) {
				return;
			}
			ContentValues cv = new ContentValues();
			cv.put("keys_loaded", value);
			int i = findKeyId(SERIALNUMBER);
			if (i == -1) {
				// A row created here holds only the serial and the flag; api_keys and
				// keys_loaded_date stay null until saveKeys updates the same row.
				cv.put("mpos_serial_number", SERIALNUMBER);
				helper.database.insert("mpos_keys_table", null, cv);
			} else {
				helper.database.update("mpos_keys_table", cv, "mpos_serial_number = ?", new String[] { SERIALNUMBER });
			}
		} catch (Exception e) {
			Utils.logE(e);
		}
		if (helper.database != null && helper.database.isOpen()) {
		}
	}

	public final int findKeyId(String SERIALNUMBER) {
		helper.openReadableDatabase();
		int QueryValue = -1;
		String Query = "SELECT mpos_keys_id FROM mpos_keys_table WHERE mpos_serial_number = ?";
		Cursor cursor = null;
		try {
			cursor = helper.database.rawQuery(Query, new String[]{SERIALNUMBER});
			// If several rows share the serial, the first returned row's id is used; -1 also comes
			// back when the query throws.
			if (cursor.moveToFirst()) {
				QueryValue = cursor.getInt(0);
			}
		} catch (Exception e) {
			Utils.logE(e);
		}
		if (cursor != null)
			cursor.close();
		if (helper.database != null && helper.database.isOpen()) {
		}
		return QueryValue;
	}


}
