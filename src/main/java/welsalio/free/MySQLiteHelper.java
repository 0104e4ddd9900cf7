/*
 * Defines and creates a local SQLite database holding one table of mood-tagged text posts and one
 * single-column table of PIN strings. The public name constants are shared for building queries
 * against it.
 */
package welsalio.free;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MySQLiteHelper extends SQLiteOpenHelper
{
    public static final String TABLE_THOUGHTS="thoughts";
    public static final String TABLE_PIN="pin";

    public static final String COLUMN_ID="_id";
    public static final String COLUMN_MOOD="mood";
    public static final String COLUMN_POST="post";
    public static final String COLUMN_DATE="date";
    public static final String COLUMN_PIN = "pin";

    public static final int NEGATIVE_CODE=0;
    public static final int POSITIVE_CODE=1;
    public static final int NEUTRAL_CODE=3;

    private static final String DATABASE_NAME="thoughts.db";
    private static final int DATABASE_VERSION=1;

    private static final String DATABASE_CREATE   = "CREATE TABLE IF NOT EXISTS "+TABLE_THOUGHTS+" ("
            +COLUMN_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "
            +COLUMN_MOOD+" INTEGER, "
            +COLUMN_POST+" text not null, "
            +COLUMN_DATE+" date);";

    /**
     * The PIN text is the primary key, so inserting the same PIN twice violates the uniqueness
     * constraint.
     */
    private static final String PIN_CREATE = "CREATE TABLE IF NOT EXISTS "+TABLE_PIN+"("+COLUMN_PIN+" TEXT PRIMARY KEY);";

    public MySQLiteHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database)
    {
        // Android calls onCreate only when the database file does not exist yet; onUpgrade also
        // calls it after dropping both tables.
        database.execSQL(DATABASE_CREATE);
        database.execSQL(PIN_CREATE);
        Log.i("I", "DB Created");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Any version increase discards every saved post and PIN; rows are not migrated.
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_THOUGHTS);
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_PIN);
        onCreate(db);
    }

}
