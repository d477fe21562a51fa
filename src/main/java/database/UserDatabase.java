/*
 * Holds the signed-in user's profile in a single SQLite table of text columns. query reads chosen
 * columns from the first row, falling back to a marker when the table is empty. save inserts a row
 * and update changes the rows with a given uid.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 本机登录用户的资料（一行）：uid、身高、体重、性别、生日、昵称、手机号、目标、绑定手环的 MAC
 */
public class UserDatabase extends SQLiteOpenHelper {

    private static final String TABLE = "user";

    public UserDatabase(Context context) {
        super(context, "user.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (uid TEXT, height TEXT, weight TEXT, sex TEXT, birthday TEXT,"
                + " nickname TEXT, number TEXT, target TEXT, bracelet_mac TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** 第一行中这些列的值；没有记录时为 ["-1"] */
    public List<String> query(String[] columns) {
        List<String> values = new ArrayList<String>();
        // The limit of 1 means only the first row found is read, even if several exist.
        Cursor cursor = getReadableDatabase().query(TABLE, columns, null, null, null, null, null, "1");
        if (cursor.moveToFirst()) {
            for (int i = 0; i < columns.length; i++) {
                // Values come in the order of the columns array; a NULL column gives a null entry.
                values.add(cursor.getString(i));
            }
        } else {
            // The marker is a single "-1" element, so a one-column query can't tell an empty table
            // from a stored "-1".
            values.add("-1");
        }
        cursor.close();
        return values;
    }

    public void save(String id, ContentValues values) {
        // Each call adds a new row; nothing here removes an earlier one, and query reads only the
        // first.
        getWritableDatabase().insert(TABLE, null, values);
    }

    public void update(String uid, ContentValues values) {
        // Changes every row whose uid matches, and none if the uid isn't stored.
        getWritableDatabase().update(TABLE, values, "uid = ?", new String[]{uid});
    }
}
