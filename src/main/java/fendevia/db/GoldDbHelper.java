package fendevia.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import fendevia.gold.GoldTaskDb;

/**
 * Opens gold2.db and makes its CoinTask table.
 */
public class GoldDbHelper extends SQLiteOpenHelper {

    public GoldDbHelper(Context context) {
        super(context, GoldTaskDb.DB_NAME, null, GoldTaskDb.DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists " + GoldTaskDb.TABLE_NAME + " ("
                + GoldTaskDb.COL_ID + " integer primary key autoincrement, "
                + GoldTaskDb.COL_TXT + " text, " + GoldTaskDb.COL_INT + " integer, "
                + GoldTaskDb.COL_INT1 + " integer, " + GoldTaskDb.COL_INT2 + " integer, "
                + GoldTaskDb.COL_INT3 + " integer, " + GoldTaskDb.COL_INT4 + " integer, "
                + GoldTaskDb.COL_INT5 + " integer, " + GoldTaskDb.COL_TXT1 + " text, "
                + GoldTaskDb.COL_TXT2 + " text, " + GoldTaskDb.COL_TXT3 + " text, "
                + GoldTaskDb.COL_TXT4 + " text, " + GoldTaskDb.COL_TXT5 + " text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
