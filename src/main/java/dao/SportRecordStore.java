/*
 * Keeps GPS workout records on the device in a SQLite table with an auto-increment id. insert
 * copies every field of a GpsSportRecord into a new row. queryAll reads back one user's rows
 * newest first, mapping each column index to a setter.
 */
package dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melrenia.yxdwatch.bean.GpsSportRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * GPS 运动记录的本地存储（不上传服务器），按用户 uid 保存
 */
public class SportRecordStore extends SQLiteOpenHelper {

    private static final String TABLE = "gps_sport";

    public SportRecordStore(Context context) {
        super(context, "gps_sport.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT gives later rows larger ids, which queryAll's id DESC order uses for
        // newest first. Steps are stored as an integer; distance, calories, times, speed and track
        // points are stored as text.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, step_value INTEGER,"
                + " distance TEXT, calories_value TEXT, time TEXT, sport_time TEXT, with_speed TEXT, point_data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Adds a row on every call, so the same record saved twice is stored twice.
     */
    public void insert(GpsSportRecord record) {
        ContentValues values = new ContentValues();
        values.put("uid", record.getUid());
        values.put("step_value", record.getStep_value());
        values.put("distance", record.getDistance());
        values.put("calories_value", record.getCalories_value());
        values.put("time", record.getTime());
        values.put("sport_time", record.getSport_time());
        values.put("with_speed", record.getWith_speed());
        values.put("point_data", record.getPoint_data());
        getWritableDatabase().insert(TABLE, null, values);
    }

    /** 该用户的全部记录，最新的在前 */
    public List<GpsSportRecord> queryAll(String uid) {
        List<GpsSportRecord> records = new ArrayList<GpsSportRecord>();
        // uid is passed as a bound argument; a uid with no rows yields an empty list.
        Cursor cursor = getReadableDatabase().query(TABLE, null, "uid = ?", new String[]{uid}, null, null, "id DESC");
        while (cursor.moveToNext()) {
            GpsSportRecord record = new GpsSportRecord();
            // Index 0 is the id, which isn't copied onto the record; the other indexes follow the
            // CREATE TABLE order.
            record.setUid(cursor.getString(1));
            record.setStep_value(cursor.getInt(2));
            record.setDistance(cursor.getString(3));
            record.setCalories_value(cursor.getString(4));
            record.setTime(cursor.getString(5));
            record.setSport_time(cursor.getString(6));
            record.setWith_speed(cursor.getString(7));
            record.setPoint_data(cursor.getString(8));
            records.add(record);
        }
        cursor.close();
        return records;
    }
}
