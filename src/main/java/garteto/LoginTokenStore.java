/*
 * Keeps one token row per merchant id in the login_and_token_handling table through the manager's
 * shared handle. saveToken inserts or updates inside a transaction, using findRowIndex as an
 * existence check, and getLoginToken reads token and expiry back into a LoginTokenData. Both open
 * the database through the manager first; findRowIndex does not, so it relies on its caller having
 * opened it.
 */
package garteto;

import android.content.ContentValues;
import android.database.Cursor;

import com.eldevex.microatmsdk.data.LoginTokenData;
import com.eldevex.microatmsdk.utils.Utils;

public final class LoginTokenStore {

    public final DatabaseManager manager;

    public LoginTokenStore(DatabaseManager manager) {
        this.manager = manager;
    }

    /**
     * The key argument fills merchantid, value fills token, and the third argument, despite its
     * name, fills expiry_timestamp.
     */
    public final void saveToken(String key, String value, String merchantId) {

        manager.openWritableDatabase();
        try {
            // The transaction starts before the key check, so every path ends through
            // endTransaction in the finally block.
            manager.database.beginTransaction();

            // When Utils.isValidString rejects the key, setTransactionSuccessful is skipped and
            // the empty transaction is rolled back.
            if (Utils.isValidString(key)) {

                Utils.logD("merchantId " + key + " expiryTimestamp " + merchantId);

                ContentValues values = new ContentValues();

                // The lookup runs on the same handle inside the open transaction; -1 means no row,
                // so insert, otherwise update token and expiry for that merchant id.
                if (findRowIndex(key) == -1) {
                    Utils.logD("Create case");
                    values.put("merchantid", key);
                    values.put("token", value);
                    values.put("expiry_timestamp", merchantId);
                    Utils.logD("before insert");
                    manager.database.insert("login_and_token_handling", null, values);
                    Utils.logD("After insert");
                } else {
                    values.put("token", value);
                    values.put("expiry_timestamp", merchantId);
                    manager.database.update("login_and_token_handling", values, "merchantid = ?",
                            new String[]{key});
                }

                Utils.logD("database.setTransactionSuccessful");

                // Any exception before this line skips the commit, so endTransaction rolls the
                // write back.
                manager.database.setTransactionSuccessful();
            }

        } catch (Exception e) {
            // The exception is printed, not rethrown, so callers cannot tell that the save failed.
            e.printStackTrace();
        } finally {
            manager.database.endTransaction();

            if (manager.database != null) {
                manager.database.isOpen();
            }
        }
    }

    public final LoginTokenData getLoginToken(String key) {

        Utils.logD("getValue method called for merchantId: " + key);
        // This call sits outside the try, so an open failure propagates to the caller.
        manager.openReadableDatabase();
        Cursor cursor = null;
        // Returned even when no row matches, with its fields unset, so callers get an empty object
        // rather than null.
        LoginTokenData loginTokenData = new LoginTokenData();
        try {
            String query = "SELECT " +
                    "token, " +
                    "expiry_timestamp FROM login_and_token_handling WHERE merchantid = ?";

            cursor = manager.database.rawQuery(query, new String[]{key});

            // Move to first row
            if (cursor.moveToFirst()) {

                // Set values in LoginTokenData
                loginTokenData.setToken(cursor.getString(0));
                // Column indexes follow the SELECT order: 0 is token, 1 is expiry_timestamp.
                loginTokenData.setExpiryTimestamp(cursor.getString(1));
                // The merchant id is filled only when a row was found.
                loginTokenData.setMerchantId(key);
            }

            Utils.logD("LoginTokenData: " + loginTokenData);
        } catch (Exception e) {
            // Query errors are logged and the object built so far is still returned.
            Utils.logE(e);
        } finally {
            // Close cursor
            if (cursor != null) {
                cursor.close();
            }
            if (manager.database != null) {
                manager.database.isOpen();
            }
        }
        Utils.logD("LoginTokenData in getValue method: "+loginTokenData);
        return loginTokenData;
    }

    /**
     * Returns -1 when no row exists for the given merchant id.
     */
    public final int findRowIndex(String param) {
        Cursor cursor = null;
        try {
            int index = -1;
            // Uses manager.database without opening it.
            cursor = manager.database.query("login_and_token_handling",
                    new String[]{"merchantid"},
                    "merchantid = ?",
                    new String[]{param},
                    null,
                    null,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex("merchantid");
                // The result is the stored merchantid read through getInt, not a row position;
                // saveToken only compares it with -1.
                index = cursor.getInt(columnIndex);
            }
            // No catch here, so query errors reach the caller; in saveToken they land in its catch
            // block and skip the commit.
            return index;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

}
