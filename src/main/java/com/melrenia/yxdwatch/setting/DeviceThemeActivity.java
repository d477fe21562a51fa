/*
 * Lets the user pick a watch face from a list whose length comes from the stored theme count. The
 * chosen index is saved in UserSettings, and a broadcast with a fixed action is sent so another
 * component can act on the new theme. A broadcast is also sent once when the screen opens, before
 * the stored index is checked.
 */
package com.melrenia.yxdwatch.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melrenia.yxdwatch.R;

import adapter.ThemeAdapter;

import app.store.UserSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * 表盘更换界面
 */
public class DeviceThemeActivity extends Activity implements View.OnClickListener {

    private final String TAG = "DeviceThemeActivity";

    private ListView themeList;
    private Context context;
    private ThemeAdapter themeAdapter;
    private UserSettings settings;
    int themeIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_theme);
        context = this;
        settings = new UserSettings(context);
        initTitleAndList();
        initThemeList();
        loadThemes();
    }

    private void initTitleAndList() {
        ((TextView) this.findViewById(R.id.public_head_title)).setText(getString(R.string.device_theme_title));
        this.findViewById(R.id.public_head_back).setOnClickListener(this);
        themeList = (ListView) this.findViewById(R.id.device_theme_list);
    }

    void initThemeList() {
        // Selection can arrive through the adapter's own listener or through a ListView row click;
        // both paths mark the row, redraw the list, save the index and send the broadcast, in that
        // order.
        themeAdapter = new ThemeAdapter(context);
        themeAdapter.setOnItemSelectListener(new ThemeAdapter.OnItemSelectListener() {
            @Override
            public void onItemSelected(int position) {
                themeAdapter.setSelectedPosition(position);
                themeAdapter.notifyDataSetChanged();
                settings.setThemeIndex(position);
                sendThemeBroadcast();
            }
        });
        themeList.setAdapter(themeAdapter);
        themeList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        themeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                themeAdapter.setSelectedPosition(position);
                themeAdapter.notifyDataSetChanged();
                settings.setThemeIndex(position);
                sendThemeBroadcast();
            }
        });
    }

    /**
     * A stored index at or past the theme count is reset to 0 before it is used. The adapter's
     * themes are set only when there are at least two; for a count of 3, the list holds the
     * default theme name, then the device theme string followed by 1, then the same string
     * followed by 2.
     */
    private void loadThemes() {
        int count = settings.getThemeCount();
        sendThemeBroadcast();
        if (settings.getThemeIndex() >= settings.getThemeCount()) {
            settings.setThemeIndex(0);
        }

        if (count >= 2) {
            List<String> themes = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                if (i == 0) {
                    themes.add(getString(R.string.defult_theme));
                } else {
                    themes.add(getString(R.string.device_theme) + String.valueOf(i));
                }
            }
            themeAdapter.setThemes(themes);
            themeAdapter.setSelectedPosition(settings.getThemeIndex());
            themeAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.public_head_back:
                this.finish();
                break;

            default:
                break;
        }
    }

    /**
     * The intent carries only the action and no extras, so the selected index itself is not part
     * of the broadcast.
     */
    void sendThemeBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.melrenia.myapp.ACTION_NOTIFICATION_SEND_SET_DEVICE_THEME");
        this.sendBroadcast(intent);
    }
}
