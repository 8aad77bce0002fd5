/*
 * Creates and versions a SQLite database that holds a single key/value table, which DataSource
 * uses as a preferences store.
 */
package com.selbetix.fingpayupicashwithdrawal.datacache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataHelper extends SQLiteOpenHelper {
    public static final int DATABASE_VERSION = 2;
    public static final String DATABASE_NAME = "eldevex_upi_cash_withdrawal";

    //SharedPreference
    public static final String SHARED_PREF_KEY_ID = "SHARED_PREF_KEY_ID";
    public static final String SHARED_PREF_COLUMN_KEY = "KEY";
    public static final String SHARED_PREF_COLUMN_VALUE = "VALUE";
    public static final String SHARED_PREF_TABLE_NAME = "sharedpreferences";
    /**
     * The order matters: DataSource reads the key at index 0 and the value at index 1 of every row
     * it gets with this projection.
     */
    public static final String[] SHARED_PREF_COLUMNS = { SHARED_PREF_COLUMN_KEY, SHARED_PREF_COLUMN_VALUE };

    // Database creation sql statement
    public static final String SHARED_PREF_DATABASE_CREATE = "create table " + SHARED_PREF_TABLE_NAME + "(" + SHARED_PREF_KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + SHARED_PREF_COLUMN_KEY + " text not null, " + SHARED_PREF_COLUMN_VALUE + " text not null);";

    public DataHelper(Context ctx) {
        super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
    }
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(SHARED_PREF_DATABASE_CREATE);
    }
    /**
     * Drops and recreates the table, so every stored pair is lost when DATABASE_VERSION rises. For
     * example, a database at version 1 opened with version 2 comes back empty.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
         db.execSQL("DROP TABLE IF EXISTS " + SHARED_PREF_TABLE_NAME);
        onCreate(db);
    }
}
