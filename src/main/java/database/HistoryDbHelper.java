/*
 * Stores text rows tagged with a date string in a table with no key, so one date can hold many
 * rows. queryByDate returns the data column of every matching row, and deleteByDate removes them
 * all.
 */
package database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 本机保存的历史记录（按日期 yyyy-MM-dd），注销时删除当天的记录
 */
public class HistoryDbHelper extends SQLiteOpenHelper {

    private static final String TABLE = "history";

    public HistoryDbHelper(Context context) {
        super(context, "history.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No primary key or unique constraint, so duplicate rows are kept.
        db.execSQL("CREATE TABLE " + TABLE + " (date TEXT, data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<String> queryByDate(String date) {
        List<String> rows = new ArrayList<String>();
        // Matching is exact text equality, so the date must be in the same format it was stored
        // with. No order is requested, so the row order is whatever SQLite returns.
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"data"}, "date = ?", new String[]{date},
                null, null, null);
        while (cursor.moveToNext()) {
            rows.add(cursor.getString(0));
        }
        cursor.close();
        return rows;
    }

    public void deleteByDate(String date) {
        getWritableDatabase().delete(TABLE, "date = ?", new String[]{date});
    }
}
