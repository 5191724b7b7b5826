/*
 * Opens the SQLite crash-log database at version 1 and builds its tables through SchemaCreator
 * when the database is first created, while schema upgrades do nothing.
 */
package fendevia.crashlog;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.Nullable;

import fendevia.logdb.SchemaCreator;

public class CrashLogDbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "npth_log.db";
    private static final int DATABASE_VERSION = 1;

    public CrashLogDbHelper(@Nullable Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        new SchemaCreator().createTables(db);
    }

    /**
     * SQLiteOpenHelper calls this only when the stored version is below DATABASE_VERSION, and the
     * empty body leaves existing tables as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
