package fendevia.logdb;

import android.database.sqlite.SQLiteDatabase;

/**
 * The crash log database's table: one row per crash log, with its kind, time and text.
 */
public class SchemaCreator
{
    public static final String TABLE = "crash_log";

    public void createTables(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, time INTEGER, content TEXT)");
    }
}
