/*
 * Lists the available skin colours, marks the saved one, and saves and announces a new choice when
 * the user picks one. The colour values come from ProfileActivity.SKIN_COLOURS, the chosen index
 * is stored through UserSettings, and a broadcast with a custom action is then sent. A selection
 * can come from the adapter's own listener or from the list's item click, and both run the same
 * four steps.
 */
package com.melrenia.yxdwatch.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melrenia.yxdwatch.R;

import adapter.SkinColourAdapter;

import app.store.UserSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * 皮肤颜色选择
 *
 */
public class SkinColourActivity extends Activity implements OnClickListener {
    private final String TAG = "DeviceThemeActivity";
    private Context context;

    private UserSettings themePreferences;


    private ListView listView;

    private SkinColourAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skin_colour);
        context = this;
        // UserSettings must be created before initList and fillColours, which read and write it.
        themePreferences = new UserSettings(context);
        initViews();
        // initList creates the adapter that fillColours then fills, so this order matters.
        initList();
        fillColours();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.public_head_title))
                .setText(getString(R.string.skin_colour_title));
        findViewById(R.id.public_head_back).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.skin_colour_list);
    }

    void initList() {
        adapter = new SkinColourAdapter(this);
        adapter.setOnSkinSelectedListener(new SkinColourAdapter.OnSkinSelectedListener() {

            @Override
            public void onSkinSelected(int colourIndex) {
                // The highlight is updated and the index is saved before the broadcast goes out.
                adapter.setSelectedIndex(colourIndex);
                adapter.notifyDataSetChanged();
                themePreferences.setSkinColour(colourIndex);//保存主题颜色
                broadcastSkinChange();
            }
        });
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                System.out.println("点击 列表 arg2 = " + position);
                adapter.setSelectedIndex(position);
                adapter.notifyDataSetChanged();
                // The row position is saved directly as the colour index, so the list rows must
                // stay in SKIN_COLOURS order.
                themePreferences.setSkinColour(position);//保存主题颜色
                broadcastSkinChange();
            }
        });
    }

    private void fillColours() {
        // Copies the colour array into a List, which is the type setData takes.
        int skinCount = ProfileActivity.SKIN_COLOURS.length;
        List<Integer> skins = new ArrayList<Integer>();
        for (int i = 0; i < skinCount; i++) {
            skins.add(ProfileActivity.SKIN_COLOURS[i]);
        }
        adapter.setData(skins);
        // Highlights the row whose index matches the saved value.
        int index = themePreferences.getSkinColour();
        adapter.setSelectedIndex(index);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.public_head_back) {
            finish();
        }
    }

    void broadcastSkinChange() {
        Intent intent = new Intent();
        // The broadcast carries no extras; the chosen index exists only in the stored settings.
        intent.setAction("com.melrenia.myapp.ACTION_NOTIFICATION_SEND_SET_SKIN_COLOUR");
        sendBroadcast(intent);
    }
}
