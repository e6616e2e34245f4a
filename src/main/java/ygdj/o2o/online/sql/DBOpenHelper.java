/*
 * Defines the app's local SQLite database: the constructor names it and fixes its version, and on
 * first creation onCreate builds a Client table keyed by a supplied uid and a Contact table with
 * an auto-incremented _id and an isDefault flag that starts at 0.
 */
package ygdj.o2o.online.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "QJF_ONLINE";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, not onCreate, on devices that already
     * hold the database, so new tables would need creating there.
     */
    private static final int DATABASE_VERSION = 1;
    public static final String TABLE_CLIENT = "Client";
    public static final String TABLE_CONTACT = "Contact";

    private static final String SQL_CREATE_TABLE_USER = "CREATE TABLE IF NOT EXISTS " + TABLE_CLIENT + " ('uid'"
            + "  INTEGER PRIMARY KEY,'name' TEXT,'sex' TEXT ,'photo' TEXT,'phone' TEXT)";
    private static final String SQL_CREATE_TABLE_CONTACT = "CREATE TABLE IF NOT EXISTS " + TABLE_CONTACT
            + " ('_id'  INTEGER PRIMARY KEY AUTOINCREMENT,'name' TEXT,'address' TEXT,'phone' TEXT,'isDefault' INTEGER DEFAULT 0)";

    public DBOpenHelper(Context context) {
        super(context, DB_NAME, null, DATABASE_VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL(SQL_CREATE_TABLE_USER);
        db.execSQL(SQL_CREATE_TABLE_CONTACT);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
