/*
 * Lists the current user's saved GPS workouts and opens a track screen for the tapped one.
 * onCreate reads the distance-unit setting once and loads all records for the uid stored in
 * preferences. The adapter and the click handler index into that same list, so list positions
 * match record indices. The tapped record's fields go as string-keyed extras to the map screen
 * picked by the app preferences.
 */
package com.melrenia.yxdwatch.sport;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melrenia.yxdwatch.R;
import com.melrenia.yxdwatch.bean.GpsSportRecord;

import java.util.List;

import app.store.AppPreferences;
import app.store.UserSettings;
import app.util.WatchUtils;
import dao.SportRecordStore;
import util.PrefsUtil;

/**
 * 运动记录：本机保存的 GPS 运动，最新的在前；点一条打开它的轨迹（按地图选择用高德或谷歌地图）
 */
public class RecordActivity extends Activity implements AdapterView.OnItemClickListener {
    private List<GpsSportRecord> records;
    private boolean miles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sport_record);
        ((TextView) findViewById(R.id.public_head_title)).setText(getString(R.string.sport_record_title));
        findViewById(R.id.public_head_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Any unit setting other than 1 is treated as miles, so distances are converted when
        // shown.
        miles = new UserSettings(this).getDistanceUnit() != 1;
        // The list is loaded once here and is not reloaded on resume. A missing uid is queried as
        // the empty-string default.
        records = new SportRecordStore(this).queryAll(PrefsUtil.getString(this, "uid", ""));
        ListView listView = (ListView) findViewById(R.id.sport_record_list);
        // The empty view appears automatically whenever the adapter reports zero rows.
        listView.setEmptyView(findViewById(R.id.sport_record_empty));
        listView.setAdapter(new RecordAdapter());
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position maps directly to records because the list has no header or footer views.
        GpsSportRecord record = records.get(position);
        // 与首页相同：选过地图按选择，否则按区域
        boolean google = new AppPreferences(this).usesGoogleMap();
        Intent intent = new Intent(this, google ? GoogleLocusActivity.class : LocusActivity.class);
        // Flag "1" plus the record's fields. The step count is sent as a String; the other fields
        // go with their getter types.
        intent.putExtra("IntentIsSport", "1");
        intent.putExtra("IntentSportDistance", record.getDistance());
        intent.putExtra("IntentSportStep", String.valueOf(record.getStep_value()));
        intent.putExtra("IntentSportCalory", record.getCalories_value());
        intent.putExtra("IntentSportSpeed", record.getWith_speed());
        intent.putExtra("IntentSportTime", record.getSport_time());
        intent.putExtra("IntentSportDate", record.getTime());
        intent.putExtra("IntentSportPointDate", record.getPoint_data());
        startActivity(intent);
    }

    private class RecordAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled when convertView is given, and every text field is overwritten so
            // no old values remain.
            View row = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.item_sport_record, parent, false);
            GpsSportRecord record = records.get(position);
            // The stored distance is kilometre text and is shown as is in km mode. For miles, a
            // comma decimal separator becomes a dot before parsing and the value is divided by
            // 1.61, so "3,22" gives 3.22 / 1.61 = 2 before formatting. Text that cannot be parsed
            // throws NumberFormatException.
            String km = record.getDistance();
            ((TextView) row.findViewById(R.id.sport_record_date)).setText(record.getTime());
            ((TextView) row.findViewById(R.id.sport_record_distance)).setText(
                    (miles ? WatchUtils.formatDecimal(2, Float.parseFloat(km.replace(",", ".")) / 1.61f) : km) + " "
                            + getString(miles ? R.string.unit_mi : R.string.sport_distance_unit));
            ((TextView) row.findViewById(R.id.sport_record_time)).setText(record.getSport_time());
            return row;
        }
    }
}
