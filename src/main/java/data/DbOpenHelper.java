/*
 * Opens colorfit.db at the schema version and, when the database is first created, builds every
 * table through createAllTables.
 */
package data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import model.DaoMaster;

/**
 * Opens the app's database, creating the schema's tables on first use.
 */
public class DbOpenHelper extends SQLiteOpenHelper {
    public DbOpenHelper(Context context) {
        super(context, "colorfit.db", null, DaoMaster.SCHEMA_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        DaoMaster.createAllTables(db, false);
    }

    /**
     * An upgrade changes nothing, so a newer schema version keeps the existing tables as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
