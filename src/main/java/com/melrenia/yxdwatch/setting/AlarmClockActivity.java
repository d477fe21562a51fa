/*
 * Shows the alarms stored in the local alarm database as a swipeable list, limits them to five,
 * and copies each change to the watch through the bound BleService. onCreate loads the list once
 * and gives the same List instance to the adapter, so adds, edits, toggles and deletions made
 * through either object change what both see. Adding and editing go through AddAlarmClockActivity
 * and return through onActivityResult with result code 300 or 400. Those changes are kept only
 * while the service is bound and connected, and each write sends the whole list rather than the
 * one alarm. updateView must run after the list size changes so the counter, the add button and
 * the empty placeholder stay in step.
 */
package com.melrenia.yxdwatch.setting;

import android.app.Activity;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrenia.yxdwatch.R;
import com.melrenia.yxdwatch.bean.AlarmClockItem;
import com.melrenia.yxdwatch.button.SwitchButton;
import com.melrenia.yxdwatch.service.BleService;
import com.melrenia.yxdwatch.service.CommandBuilder;
import com.melrenia.yxdwatch.view.DeleteListView;
import com.melrenia.yxdwatch.view.SlideView;

import app.util.AppManager;
import util.Logger;
import util.PrefsUtil;
import dao.AlarmDatabase;

import java.util.List;

public class AlarmClockActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    protected static final String TAG = "AlarmClockActivity";
    private Context context;
    /**
     * The adapter holds this same instance. Its order is the order shown on screen and the order
     * sent to the watch, and onClick keeps it at five items or fewer.
     */
    private List<AlarmClockItem> alarmClocks;
    /**
     * Null until onServiceConnected runs, and null again after onServiceDisconnected. Every write
     * path checks it together with the connection state before talking to the watch.
     */
    private BleService bleService;
    private AlarmClockAdapter alarmAdapter;

    private TextView titleView, deleteHint, countView,noAlarmText;
    private RelativeLayout addLayout;
    private DeleteListView alarmListView;
    private LinearLayout alarmLayout;
    private LinearLayout addButton, noAlarmLayout;
    /**
     * The one row that is currently swiped open. onSlide tracks it so that opening another row
     * closes this one.
     */
    private SlideView openSlideView;
    /**
     * Copies of the extras from the last editor result. They are set and read only inside
     * onActivityResult.
     */
    private String alarmTime, weekDays;
    /**
     * Repeat bit field. Bit 0x80 is the on/off flag: add and edit force it on, and the row switch
     * sets or clears it.
     */
    private int repeatFlags;
    private AlarmDatabase alarmDb;
    /**
     * List index of the edited alarm as returned in the 400 result. It is kept as a string and
     * parsed when used.
     */
    private String editPosition;

    private AppManager appManager;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_clock);
        context = this;


        appManager = AppManager.getInstance();
        appManager.addActivity(this);

        userId = PrefsUtil.getString(context, "uid", "");
        initViews();
        initNothing();
        // The list is loaded from the database only here. onResume refreshes visibility but does
        // not reload.
        alarmDb = new AlarmDatabase(context);
        alarmClocks = alarmDb.queryAll();
        for (int i = 0; i < alarmClocks.size(); i++) {
            Logger.debug(TAG, "查询的闹钟为========" + alarmClocks.get(i).toString());
            System.out.println("闹钟问题 = i =" + i + "  item = " + alarmClocks.get(i).toString());
        }

        alarmAdapter = new AlarmClockAdapter(context, alarmClocks);
        alarmListView.setAdapter(alarmAdapter);
        alarmListView.setOnItemClickListener(this);
        updateView();
    }

    /**
     * Matches the header and visibility to the list size. For example, 3 alarms shows the list and
     * the add button, 5 hides the add button, and 0 hides the list and shows the empty
     * placeholder.
     */
    private void updateView() {
        countView.setText(String.valueOf(alarmClocks.size()));
        if (alarmClocks.size() > 0) {
            if (alarmClocks.size() >= 5) {
                addButton.setVisibility(View.GONE);
            } else {
                addButton.setVisibility(View.VISIBLE);
            }
            alarmLayout.setVisibility(View.VISIBLE);
            deleteHint.setVisibility(View.VISIBLE);
            alarmListView.setVisibility(View.VISIBLE);
            noAlarmText.setVisibility(View.GONE);
            noAlarmLayout.setVisibility(View.GONE);
        } else {
            alarmLayout.setVisibility(View.GONE);
            deleteHint.setVisibility(View.GONE);
            alarmListView.setVisibility(View.GONE);
            noAlarmText.setVisibility(View.VISIBLE);
            noAlarmLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initNothing() {
    }

    private void initViews() {
        alarmLayout = (LinearLayout) findViewById(R.id.lin_alarm_clock);
        addLayout = (RelativeLayout) findViewById(R.id.rl_alarm_add);
        deleteHint = (TextView) findViewById(R.id.alarm_clock_delete);
        countView = (TextView) findViewById(R.id.alarm_clock_size);
        addButton = (LinearLayout) findViewById(R.id.public_add_clock);
        // Shown by default. updateView hides it later once five alarms exist.
        addButton.setVisibility(View.VISIBLE);
        addButton.setOnClickListener(this);
        alarmListView = (DeleteListView) findViewById(R.id.alarmclock_listview);
        noAlarmText = (TextView) findViewById(R.id.tv_no_alarm_clock);
        noAlarmLayout = (LinearLayout) findViewById(R.id.lin_no_alarm_clock);
        titleView = (TextView) findViewById(R.id.public_head_title);
        titleView.setText(getString(R.string.clock_set));
        findViewById(R.id.public_head_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.public_head_back:
                appManager.finishActivity(AlarmClockActivity.this);
                break;
            case R.id.public_add_clock:
                // Refuses a sixth alarm with a toast. The same limit of five is why
                // nextAvailableId only searches ids 0 to 4.
                if (alarmClocks.size() >= 5) {
                    Toast.makeText(context, R.string.alarm_full, Toast.LENGTH_SHORT).show();
                } else {
                    // 打开添加闹钟的界面
                    Intent intent = new Intent(context, AddAlarmClockActivity.class);
                    // Request code 200 is shared with the edit path. The two are told apart only
                    // by the result code: 300 for add, 400 for edit.
                    startActivityForResult(intent, 200);
                }
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug("闹钟显示界面=========", "onActivityResult");

        // 添加闹钟
        if (resultCode == 300) {
            System.out.println("闹钟问题 300 添加闹钟");
            alarmTime = data.getStringExtra("time");
            repeatFlags = data.getIntExtra("repeat", 0);
            weekDays = data.getStringExtra("weekDay");
            // A new alarm always starts switched on, because bit 0x80 is forced whatever repeat
            // bits the editor returned.
            repeatFlags = (repeatFlags | 0x80);// 默认是开启
            Logger.error(TAG, "repeat:" + repeatFlags);


            // 根据闹钟时间去创建对应的Item
            AlarmClockItem item = new AlarmClockItem();
            item.setRepeat(repeatFlags);
            // Takes the lowest free id from 0 to 4, or 1 for an empty list, as traced at
            // nextAvailableId.
            int id = nextAvailableId(alarmClocks);
            item.setId(id);
            item.setTimeAlarm(alarmTime);
            item.setWeekDay(weekDays);
            // 如果当前连接的是空就不能讲数据传过去
            if (bleService != null && BleService.getConnectionState() == BluetoothProfile.STATE_CONNECTED) {

                // The alarm is appended before the command is built because buildAlarmCommand
                // encodes the whole list, so the new alarm must already be in it.
                alarmClocks.add(alarmClocks.size(), item);
                alarmAdapter.notifyDataSetChanged();


                // 将闹钟信息发送给手表
                bleService.writeData(CommandBuilder.buildAlarmCommand(alarmClocks));
                Logger.error(TAG, item.toString());
                // 将闹钟信息保存到数据库中
                alarmDb.insert(item);
                // Needed after an add so the counter updates and the add button hides when this
                // was the fifth alarm.
                updateView();
                for (int i = 0; i < alarmClocks.size(); i++) {
                    Logger.debug(TAG, "闹钟问题 添加后的闹钟为===== " + alarmClocks.get(i).toString());
                }
            } else {
                Toast.makeText(context, R.string.no_connection_notification,
                        Toast.LENGTH_SHORT).show();
            }

            // 修改闹钟
        } else if (resultCode == 400) {
            System.out.println("闹钟问题 400 = 编辑闹钟");
            alarmTime = data.getStringExtra("time");
            repeatFlags = data.getIntExtra("repeat", 0);
            editPosition = data.getStringExtra("position");
            String clockId = data.getStringExtra("clock_id");
            weekDays = data.getStringExtra("weekDay");
            repeatFlags = (repeatFlags | 0x80);// 默认是开启
            Logger.error(TAG, "repeat:" + repeatFlags);
            // 根据闹钟时间去创建对应的Item
            AlarmClockItem item = new AlarmClockItem();
            item.setRepeat(repeatFlags);
            // The id is carried over from the edited alarm so that alarmDb.update works on that
            // alarm rather than creating a new one.
            item.setId(Integer.parseInt(clockId));
            item.setTimeAlarm(alarmTime);
            item.setWeekDay(weekDays);

            // 如果当前连接的是空就不能讲数据传过去
            if (bleService != null && BleService.getConnectionState() == BluetoothProfile.STATE_CONNECTED) {

                // Replaces the alarm in place at its original index. The list size is unchanged,
                // so this branch does not call updateView.
                alarmClocks.set(Integer.parseInt(editPosition), item);
                // 将闹钟信息发送给手表
                bleService.writeData(CommandBuilder.buildAlarmCommand(alarmClocks));
                Logger.error(TAG, item.toString());
                // 将闹钟信息保存到数据库中
                alarmDb.update(item);

                alarmAdapter.notifyDataSetChanged();
                for (int i = 0; i < alarmClocks.size(); i++) {
                    Logger.debug(TAG, "闹钟问题 修改后的闹钟为===== " + alarmClocks.get(i).toString());
                }
            } else {
                Toast.makeText(context, R.string.no_connection_notification,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    public class AlarmClockAdapter extends BaseAdapter implements SlideView.OnSlideListener {
        private Context context;

        private List<AlarmClockItem> clocks;

        public AlarmClockAdapter(Context mContext, List<AlarmClockItem> clocks) {
            super();
            this.context = mContext;
            this.clocks = clocks;
        }

        @Override
        public int getCount() {
            Logger.debug("MyAlarmClockAdapter", "getCount");
            return clocks.size();
        }

        @Override
        public Object getItem(int position) {
            Logger.debug("MyAlarmClockAdapter", "getItem");
            return clocks.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each row is a SlideView wrapped around the inflated clock_item layout. A recycled
            // row gets its holder back from the tag, which skips the findViewById lookups.
            SlideView slideView = (SlideView) convertView;
            ClockViewHolder holder;
            if (slideView == null) {
                holder = new ClockViewHolder();
                View view = View.inflate(context, R.layout.clock_item, null);
                slideView = new SlideView(context);
                slideView.setContentView(view);
                // 创建一些控件
                holder.switchButton = (SwitchButton) slideView.findViewById(R.id.sb_clcock);
                holder.timeText = (TextView) slideView.findViewById(R.id.clock_time);
                holder.holderLayout = (ViewGroup) slideView.findViewById(R.id.holder);

                holder.mondayText = (TextView) slideView.findViewById(R.id.tv_clock_monday);
                holder.tuesdayText = (TextView) slideView.findViewById(R.id.tv_clock_tuesday);
                holder.wednesdayText = (TextView) slideView.findViewById(R.id.tv_clock_wednesday);
                holder.thursdayText = (TextView) slideView.findViewById(R.id.tv_clock_thursday);
                holder.fridayText = (TextView) slideView.findViewById(R.id.tv_clock_friday);
                holder.saturdayText = (TextView) slideView.findViewById(R.id.tv_clock_saturday);
                holder.sundayText = (TextView) slideView.findViewById(R.id.tv_clock_sunday);

                slideView.setOnSlideListener(this);
                slideView.setTag(holder);
            } else {
                holder = (ClockViewHolder) slideView.getTag();
            }

            // All weekday labels are hidden first so a recycled row never keeps labels from the
            // alarm it showed before.
            holder.mondayText.setVisibility(View.GONE);
            holder.tuesdayText.setVisibility(View.GONE);
            holder.wednesdayText.setVisibility(View.GONE);
            holder.thursdayText.setVisibility(View.GONE);
            holder.fridayText.setVisibility(View.GONE);
            holder.saturdayText.setVisibility(View.GONE);
            holder.sundayText.setVisibility(View.GONE);

            Logger.debug("MyAlarmClockAdapter","getView===="+clocks.get(position).weekDay);
            // weekDay is read as a string of flag characters. Index 0 set to '1' marks a one-time
            // alarm with no weekday labels. Otherwise indexes 1 to 7 map to Monday through Sunday,
            // so "00100010" shows Tuesday and Saturday. The repeating case reads up to index 7, so
            // it needs eight characters.
            if (clocks.get(position).weekDay.charAt(0) == '1') {
                //单次提醒
                holder.mondayText.setVisibility(View.GONE);
                holder.tuesdayText.setVisibility(View.GONE);
                holder.wednesdayText.setVisibility(View.GONE);
                holder.thursdayText.setVisibility(View.GONE);
                holder.fridayText.setVisibility(View.GONE);
                holder.saturdayText.setVisibility(View.GONE);
                holder.sundayText.setVisibility(View.GONE);
            } else {
                //周期提醒
                if (clocks.get(position).weekDay.charAt(1) == '1') {
                    holder.mondayText.setVisibility(View.VISIBLE);
                } else {
                    holder.mondayText.setVisibility(View.GONE);
                }
                if (clocks.get(position).weekDay.charAt(2) == '1') {
                    holder.tuesdayText.setVisibility(View.VISIBLE);
                } else {
                    holder.tuesdayText.setVisibility(View.GONE);
                }
                if (clocks.get(position).weekDay.charAt(3) == '1') {
                    holder.wednesdayText.setVisibility(View.VISIBLE);
                } else {
                    holder.wednesdayText.setVisibility(View.GONE);
                }
                if (clocks.get(position).weekDay.charAt(4) == '1') {
                    holder.thursdayText.setVisibility(View.VISIBLE);
                } else {
                    holder.thursdayText.setVisibility(View.GONE);
                }
                if (clocks.get(position).weekDay.charAt(5) == '1') {
                    holder.fridayText.setVisibility(View.VISIBLE);
                } else {
                    holder.fridayText.setVisibility(View.GONE);
                }
                if (clocks.get(position).weekDay.charAt(6) == '1') {
                    holder.saturdayText.setVisibility(View.VISIBLE);
                } else {
                    holder.saturdayText.setVisibility(View.GONE);
                }
                if (clocks.get(position).weekDay.charAt(7) == '1') {
                    holder.sundayText.setVisibility(View.VISIBLE);
                } else {
                    holder.sundayText.setVisibility(View.GONE);
                }
            }

            //将数据和控件绑定
            final AlarmClockItem item = clocks.get(position);
            // Links the item to its current row and closes the row, so a recycled row that was
            // left swiped open appears closed for its new alarm.
            item.setSlideView(slideView);
            item.getSlideView().close();
            final ClockViewHolder finalHolder = holder;
            //按钮监听
            holder.switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        finalHolder.switchButton.setChecked(true);
                        item.setRepeat(item.getRepeat() | 0x80);
                    } else {
                        finalHolder.switchButton.setChecked(false);
                        item.setRepeat(item.getRepeat() & ~0x80);
                    }
                    // 如果本地连接断开,点击按钮不进行写数据
                    if (bleService != null && BleService.getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
                        // Sends the whole list, so the toggled alarm goes out together with all
                        // the others.
                        bleService.writeData(CommandBuilder.buildAlarmCommand(clocks));
                        // 将闹钟信息保存到数据库中
                        alarmDb.updateState(item);
                    }

                }
            });

            // Shows the on/off state from bit 0x80. For example, repeat 0x83 shows on and 0x03
            // shows off.
            if ((item.getRepeat() & (0x80)) != 0) {
                holder.switchButton.setChecked(true);
            } else {
                holder.switchButton.setChecked(false);
            }

            holder.timeText.setText(item.timeAlarm);
            //删除闹钟
            holder.holderLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Deletion updates the list and database even when disconnected. The watch
                    // only gets the reduced list while it is connected.
                    clocks.remove(item);
                    alarmAdapter.notifyDataSetChanged();
                    // 从数据库中删除闹钟
                    alarmDb.delete(item);
                    if (bleService != null && BleService.getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
                        bleService.writeData(CommandBuilder.buildAlarmCommand(clocks));
                    }

                    // Refreshes the count, and brings the add button back once the list drops
                    // below five.
                    updateView();
                }
            });
            return slideView;
        }

        @Override
        public void onSlide(View view, int status) {
            // Closes the previously opened row when a different one slides, so at most one row
            // stays open at a time.
            if (openSlideView != null && openSlideView != view) {
                openSlideView.close();
            }

            // 记录当前滑开的条目
            if (status == SLIDE_STATUS_ON) {
                openSlideView = (SlideView) view;
            }
        }
    }

    /**
     * 每个控件的一个容器
     */
    class ClockViewHolder {
        public SwitchButton switchButton;
        public TextView timeText;
        public ViewGroup holderLayout;
        public TextView mondayText, tuesdayText, wednesdayText, thursdayText, fridayText, saturdayText, sundayText;

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // 跳转到编辑闹钟界面，传当前重复模式，和本地位置，和闹钟id,用于修改时索引
        Logger.debug("fuck------------", alarmClocks.get(position).timeAlarm + "==" + position + "==" + alarmClocks.get(position).weekDay);
        // Uses request code 200 like the add path. The editor's 400 result sends position back,
        // and onActivityResult parses it as the index for alarmClocks.set.
        Intent intent = new Intent(context, AddAlarmClockActivity.class);
        intent.putExtra("clock_time", alarmClocks.get(position).timeAlarm);
        intent.putExtra("position", position + "");
        intent.putExtra("colock_id", alarmClocks.get(position).getId() + "");
        intent.putExtra("repeat", alarmClocks.get(position).getRepeat() + "");
        intent.putExtra("week_day", alarmClocks.get(position).weekDay + "");
        System.out.println("测试001 getRepeat = " + alarmClocks.get(position).getRepeat());
        startActivityForResult(intent, 200);
    }

    /**
     * Stores the service from the local binder and logs when the service has no Bluetooth adapter.
     * On disconnect it clears the reference, so every write path takes its not-connected branch.
     */
    private final ServiceConnection bleConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            bleService = ((BleService.LocalBinder) service).getService();
            Logger.debug(TAG, "onServiceConnected mService= " + bleService);
            if (bleService.bluetoothAdapter == null) {
                Logger.error(TAG, "Unable to initialize Bluetooth");
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            bleService = null;
        }


    };

    private boolean bleBound;

    /**
     * onResume calls this every time the screen returns, so it binds only while no service
     * reference is held. bleBound records that a bind was asked for, so onDestroy knows to unbind.
     */
    void bindBleService() {
        if (bleService == null){
            Intent gattServiceIntent = new Intent(this, BleService.class);
            bindService(gattServiceIntent, bleConnection, BIND_AUTO_CREATE);
            bleBound = true;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        bindBleService();
        // Refreshes visibility each time the screen comes back to the foreground, for example
        // after returning from the editor.
        updateView();
    }

    @Override
    protected void onDestroy() {
        // Unbinding happens whenever a bind was asked for, delivered, still pending or disconnected.
        if (bleBound) {
            unbindService(bleConnection);
        }
        super.onDestroy();
    }

    int counter = 0;

    /**
     * Tries ids 0 to 4 in order and returns the first one no alarm uses. With ids [1, 2] it
     * returns 0, with [0, 1, 3] it returns 2, and with an empty list the first probe returns 1. If
     * 0 to 4 are all taken the result is -1, and a null list gives 0.
     */
    static int nextAvailableId(List<AlarmClockItem> list) {
        int id = 0;
        if (list != null) {
            for (int i = 0; i < 5; i++) {
                id = checkAvailableId(list, i);
                if (id != -1) {
                    break;
                }
            }
        }
        return id;
    }

    // 返回可用的id，已被占用时返回-1；列表为空时返回1
    static int checkAvailableId(List<AlarmClockItem> alarmClocks, int id) {
        int idToReturn = -1;
        int listSize = alarmClocks.size();
        if (listSize == 0) {
            idToReturn = 1;
        } else {
            for (int i = 0; i < alarmClocks.size(); i++) {
                if (alarmClocks.get(i).getId() == id) {
                    break;
                } else if (i == alarmClocks.size() - 1) {
                    idToReturn = id;
                }
            }
        }
        return idToReturn;
    }


}
