/*
 * Stores the band's alarm clocks in a SQLite table keyed by clock_id, one row per AlarmClockItem.
 * queryAll reads every row back in insertion order. insert writes a new row with the caller's id,
 * while update, updateState and delete find rows by that id. The values helper supplies the shared
 * columns, so insert and update write the same fields.
 */
package dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melrenia.yxdwatch.bean.AlarmClockItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 手环闹钟的本地存储：id（0-4）、时间 HH:mm、重复位（0x80 为开启）、星期串
 */
public class AlarmDatabase extends SQLiteOpenHelper {

    private static final String TABLE = "alarm_clock";

    public AlarmDatabase(Context context) {
        // Schema version 1; onUpgrade is empty, so raising this version changes no tables.
        super(context, "alarm_clock.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE
                + " (clock_id INTEGER PRIMARY KEY, time_alarm TEXT, repeat INTEGER, week_day TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<AlarmClockItem> queryAll() {
        List<AlarmClockItem> items = new ArrayList<AlarmClockItem>();
        // Ordered by rowid, so alarms come back in the order inserted. Columns are read by index
        // and depend on the CREATE TABLE column order.
        Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, "rowid");
        while (cursor.moveToNext()) {
            AlarmClockItem item = new AlarmClockItem();
            item.setId(cursor.getInt(0));
            item.setTimeAlarm(cursor.getString(1));
            item.setRepeat(cursor.getInt(2));
            item.setWeekDay(cursor.getString(3));
            items.add(item);
        }
        cursor.close();
        return items;
    }

    public void insert(AlarmClockItem item) {
        ContentValues values = values(item);
        // clock_id is the primary key, so inserting an id that already exists makes insert return
        // -1 and keeps the old row.
        values.put("clock_id", item.getId());
        getWritableDatabase().insert(TABLE, null, values);
    }

    public void update(AlarmClockItem item) {
        // Rewrites time, repeat and week day but not the id; nothing changes if the id isn't
        // stored.
        getWritableDatabase().update(TABLE, values(item), "clock_id = ?", new String[]{String.valueOf(item.getId())});
    }

    /** 只改开关状态（重复位） */
    public void updateState(AlarmClockItem item) {
        ContentValues values = new ContentValues();
        values.put("repeat", item.getRepeat());
        getWritableDatabase().update(TABLE, values, "clock_id = ?", new String[]{String.valueOf(item.getId())});
    }

    public void delete(AlarmClockItem item) {
        getWritableDatabase().delete(TABLE, "clock_id = ?", new String[]{String.valueOf(item.getId())});
    }

    /**
     * Reads timeAlarm and weekDay as fields directly but repeat through its getter.
     */
    private static ContentValues values(AlarmClockItem item) {
        ContentValues values = new ContentValues();
        values.put("time_alarm", item.timeAlarm);
        values.put("repeat", item.getRepeat());
        values.put("week_day", item.weekDay);
        return values;
    }
}
