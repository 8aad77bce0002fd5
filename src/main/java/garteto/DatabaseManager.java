/*
 * Owns the SQLite helper, a lazily opened database handle and three stores built around it, each
 * given this manager so it reaches the shared handle through the public database field. The open
 * methods assign the handle only when it is null or closed, so callers must run one before using
 * it.
 */
package garteto;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.eldevex.microatmsdk.utils.Utils;

public final class DatabaseManager {
    public SharedPrefsDao cacheStore;
    public SQLiteDatabase database;
    public DatabaseHelper helper;
    public LoginTokenStore loginTokenStore;
    public MposKeysDao keyStore;
    /**
     * A failure while building the helper or a store is logged and swallowed, leaving that field
     * and any later ones null.
     */
    public DatabaseManager(Context context) {
        try {
            this.helper = new DatabaseHelper(context);
            this.cacheStore = new SharedPrefsDao(this);
            this.keyStore = new MposKeysDao(this);
            this.loginTokenStore = new LoginTokenStore(this);
        } catch (SQLiteException e) {
            Utils.logE(e);
        } catch (VerifyError e) {
            Utils.logE(e.toString());
        }
    }

    public final void openWritableDatabase() {
        // An already open handle is reused as is.
        if ((this.database != null && !this.database.isOpen()) || this.database == null) {
            try {
                Utils.logD("database opened");
                this.database = this.helper.getWritableDatabase();
            } catch (Exception e) {
                // Errors are only logged, so database can stay null.
                Utils.logE(e);
            }
        }
    }

    public final void openReadableDatabase() {
        if ((this.database != null && !this.database.isOpen()) || this.database == null) {
            // Unlike the writable variant, exceptions from the helper reach the caller.
            this.database = this.helper.getReadableDatabase();
        }
    }
}
