/*
 * Runs the main screen: a pager of six fragments driven by a four-button bottom bar, a bound
 * BleService for talking to the watch, and several JSON requests to the server. onCreate builds
 * the pages, registers a local broadcast receiver, uploads device information and a usage trace,
 * then onResume binds the service and either checks Bluetooth or, when the watch is connected,
 * wakes it, syncs its time and starts the weather chain. The weather chain runs requestWeather,
 * handleWeatherResponse, requestHistoryWeather and writeHistoryWeather in that order, ending with
 * an encoded forecast written to the watch. Public helpers such as openCamera,
 * requestOfflinePressure and isDeviceConnected share one test: a bound service whose static
 * connection state is STATE_CONNECTED. Static fields expose the tab bar, the fragment list, the
 * app manager and the resume flag outside this class.
 */
package com.melrenia.yxdwatch;

import com.android.volley.NetworkError;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.mycamera.CameraActivity;
import com.melrenia.yxdwatch.bean.WeatherBean;
import com.melrenia.yxdwatch.friend.FriendRankFragment;
import com.melrenia.yxdwatch.healthy.HealthyActivity;
import com.melrenia.yxdwatch.home.HomeFragment;
import com.melrenia.yxdwatch.home.MeasureFragment;
import com.melrenia.yxdwatch.mine.MinesFragment;
import com.melrenia.yxdwatch.pager.LazyViewPager;
import com.melrenia.yxdwatch.pager.MyViewPager;
import com.melrenia.yxdwatch.service.BleService;
import com.melrenia.yxdwatch.service.CommandBuilder;
import com.melrenia.yxdwatch.sport.GoogleGpsSportFragment;
import com.melrenia.yxdwatch.sport.GpsSportFragment;
import com.melrenia.yxdwatch.test.TestActivity;

import dialog.LoadingDialog;

import menu.MoreMenu;

import app.net.request.BaseRequest;
import app.net.request.RequestSender;
import app.store.AppPreferences;
import app.store.UserSettings;
import app.util.AppManager;
import app.util.DateUtils;
import app.util.EcgUtil;
import app.util.LocationPermission;
import util.NotificationHelper;
import util.PrefsUtil;
import app.util.StringUtil;
import util.TestCommandHelper;
import app.util.WatchUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends FragmentActivity implements View.OnClickListener {
    private static final String TAG = "HomeActivity";
    private static final int REQUEST_CODE = 1008;

    /**
     * Set true on each onResume and set false only when SyncReceiver gets the data-sync-update
     * action; nothing in this class resets it on pause.
     */
    public static boolean isResumed;
    /**
     * Assigned in onCreate; the checked button id is what moves the pager in the listener
     * installed there.
     */
    public static RadioGroup tabRadioGroup;
    /**
     * The list order fixes the pager indices: 0 HomeFragment, 1 GpsSportFragment, 2
     * FriendRankFragment, 3 MinesFragment, 4 GoogleGpsSportFragment, 5 MeasureFragment. The bottom
     * bar has four buttons, so its listener reaches indices 4 and 5 only through the branches in
     * its first two cases.
     */
    static List<Fragment> fragments;
    public static AppManager appManager;
    private Intent launchIntent;

    private Context appContext;
    private String userId;
    private String osVersion = "";
    private String phoneModel = "";
    private String appVersion = "";
    private String imei = "";
    private LinearLayout offLineSyncView;
    private EditText lanEdit;
    private ImageView menuImage1;
    private ImageView menuImage2;
    private ImageView menuImage3;
    private ImageView menuImage4;
    private TextView menuText1;
    private TextView menuText2;
    private TextView menuText3;
    private TextView menuText4;

    UserSettings prefs;
    private AppPreferences locationStore;
    JSONObject appInfoJson;
    private MyViewPager viewPager;
    private static TabPagerAdapter pagerAdapter;
    private LoadingDialog loadingDialog;
    SyncReceiver syncReceiver;
    MoreMenu moreMenu;

    /**
     * Stays null until onServiceConnected runs and returns to null on disconnect, so every watch
     * command here is gated on it.
     */
    private BleService bleService;
    private Handler handler = new Handler();
    /**
     * Holds the last result of bleService.initBluetooth; only the delayed task in
     * checkBluetoothState reads it.
     */
    private boolean bluetoothOn;
    /**
     * Starts true and is set false when the user returns from the enable-Bluetooth prompt with the
     * adapter still off, which stops checkBluetoothState from showing the prompt again.
     */
    private boolean bleEnableAllowed = true;
    /**
     * Set true as soon as bindService is asked for and cleared nowhere, so onDestroy unbinds even
     * if the connection callback never arrived.
     */
    private boolean bleBound;
    private int currentTab = 0;

    /**
     * Binding is asynchronous, so the bleService null check in the first onResume usually finds no
     * service yet; calling checkBluetoothState here makes the first Bluetooth check and reconnect
     * happen once the binder is delivered.
     */
    private final ServiceConnection bleConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds only for a binder handed out by BleService itself, which is the only
            // service bound with this connection.
            bleService = ((BleService.LocalBinder) service).getService();
            HomeActivity.this.checkBluetoothState();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the reference makes the null checks elsewhere skip watch commands until a
            // new binding delivers a service.
            bleService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        System.out.println("App通知 测试主页 onCreate");
        appContext = this;
        loadingDialog = new LoadingDialog(appContext);
        locationStore = new AppPreferences(appContext);
        initViews();
        // initViews has already run, so offLineSyncView is set before the receiver can show or
        // hide it.
        syncReceiver = new SyncReceiver();
        LocalBroadcastManager.getInstance(appContext).registerReceiver(syncReceiver, createBroadcastFilter());
        appManager = AppManager.getInstance();
        appManager.register(this);
        viewPager = (MyViewPager) findViewById(R.id.home_viewpager);
        // A new list is built on each onCreate and replaces the static one, and TabPagerAdapter
        // reads whatever list is current.
        HomeActivity.fragments = new ArrayList<Fragment>();
        HomeActivity.fragments.add(new HomeFragment());
        GpsSportFragment gpsSportFragment = new GpsSportFragment();
        HomeActivity.fragments.add(gpsSportFragment);
        HomeActivity.fragments.add(new FriendRankFragment());
        HomeActivity.fragments.add(new MinesFragment());
        GoogleGpsSportFragment googleGpsSportFragment = new GoogleGpsSportFragment();
        HomeActivity.fragments.add(googleGpsSportFragment);
        HomeActivity.fragments.add(new MeasureFragment());
        tabRadioGroup = (RadioGroup) findViewById(R.id.main_radio);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        //默认界面 0->步数 5->测量
        prefs = new UserSettings(appContext);
        // A home-tab setting of 0 opens the measure page at index 5; any other value opens page 0,
        // and in both cases the first bottom button is lit.
        if (prefs.getHomeTab() == 0) {
            viewPager.setCurrentItem(5, false);
        } else {
            viewPager.setCurrentItem(0, false);
        }

        // These direct calls set the first page even when the layout already marks report_form as
        // checked, in which case the check call below does not fire the listener.
        selectTab(0);
        tabRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each case picks a pager index and the bottom highlight index separately;
                // setCurrentItem with false jumps without the scroll animation.
                switch (checkedId) {
                    case R.id.report_form:
                        System.out.println("测试aaaaaaaaaa= " + prefs.getHomeTab());
                        // The setting is read again on every tap, so a change saved elsewhere
                        // takes effect the next time this button is pressed.
                        if (prefs.getHomeTab() == 0) {
                            viewPager.setCurrentItem(5, false);
                        } else {
                            viewPager.setCurrentItem(0, false);
                        }
                        selectTab(0);
                        break;

                    case R.id.gps_sport:
                        // The sport tab holds two pages: index 4 when usesGoogleMap returns
                        // true, index 1 otherwise. Both light the second bottom icon.
                        if (usesGoogleMap()) {
                            viewPager.setCurrentItem(4, false);
                        } else {
                            viewPager.setCurrentItem(1, false);
                        }
                        selectTab(1);
                        break;

                    case R.id.friends:
                        viewPager.setCurrentItem(2, false);
                        selectTab(2);
                        break;

                    case R.id.mine:
                        viewPager.setCurrentItem(3, false);
                        selectTab(3);
                        break;

                    default:
                        break;
                }
            }

        });

        // When report_form was not already checked, this fires the listener above and repeats the
        // same first-page choice.
        tabRadioGroup.check(R.id.report_form);

        // Read before uploadAppInfo and uploadUseTrace, which both put it in their request bodies;
        // an unsaved id gives the empty string.
        userId = PrefsUtil.getString(this, "uid", "");
        // The listener only logs, so a page change by swiping does not move the bottom highlight;
        // only the radio buttons call selectTab.
        viewPager.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.i("首页的情况：", "onPageScrolled");
            }

            @Override
            public void onPageSelected(int position) {
                Log.i("首页的情况：", "onPageSelected");
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.i("首页的情况：", "onPageScrollStateChanged");
            }
        });

        showNotification();
        // uploadAppInfo calls collectDeviceInfo, which fills imei, osVersion, phoneModel and
        // appVersion; it must run before uploadUseTrace, which sends those fields.
        uploadAppInfo();
        findViewById(R.id.open_test_jignying).setOnClickListener(this);
        findViewById(R.id.close_test_jignying).setOnClickListener(this);
        findViewById(R.id.get_test_jignying).setOnClickListener(this);
        findViewById(R.id.test_device).setOnClickListener(this);

        uploadUseTrace();
        checkAllFilesPermission();
    }

    /**
     * Binding is asked for only while no service is held, and BIND_AUTO_CREATE starts BleService
     * if it is not running; onResume calls this every time.
     */
    void bindBleService() {
        if (bleService == null) {
            bindService(new Intent(this, BleService.class), bleConnection, Context.BIND_AUTO_CREATE);
            bleBound = true;
        }
    }

    /**
     * Because of the bleService null check, a resume that happens before the binder arrives takes
     * the Bluetooth-check branch, and onServiceConnected repeats that check later.
     */
    @Override
    protected void onResume() {
        super.onResume();
        bindBleService();
        isResumed = true;
        // When the service is not bound yet, or the link is not connected, the code
        // only checks Bluetooth. Commands go to the watch only while it is connected.
        if (bleService == null || BleService.getConnectionState() != BluetoothProfile.STATE_CONNECTED) {
            System.out.println("ble 测试 connectBleDevcie001");
            checkBluetoothState();
        } else {
            System.out.println("App通知 测试主页 唤醒");
            // The end-sleep command goes out first and the time sync is posted 200 ms later, so
            // the two writes reach the watch in that order with a gap between them.
            bleService.sendEndSleepCommand();

            handler.postDelayed(new Runnable() {
                public void run() {
                    bleService.sendSyncTime();
                }
            }, 200);

            // Weather is asked for only in the connected branch, because the last step of the
            // chain writes the forecast to the watch.
            requestWeather(TAG);
        }
    }

    @Override
    protected void onDestroy() {
        System.out.println("App通知 测试主页 onDestroy");
        // Unbinding happens whenever a bind was asked for, delivered, still pending or disconnected.
        if (bleBound) {
            unbindService(bleConnection);
        }
        // Pairs with the registration in onCreate; the receiver uses offLineSyncView, which
        // belongs to this activity.
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(syncReceiver);
        super.onDestroy();
    }

    /**
     * Posts a notification titled with the app name, built by NotificationHelper, each time
     * onCreate runs.
     */
    void showNotification() {
        System.out.println("App通知 主页 = showNotif ");
        new NotificationHelper(this).show(getString(R.string.app_name), getString(R.string.motificattion_text));
    }

    /**
     * Must run before selectTab, which sets drawables and colours on the eight bottom menu views
     * found here.
     */
    void initViews() {
        offLineSyncView = (LinearLayout) findViewById(R.id.main_off_line_sync_view);

        menuImage1 = (ImageView) findViewById(R.id.bootom_menu_img1);
        menuImage2 = (ImageView) findViewById(R.id.bootom_menu_img2);
        menuImage3 = (ImageView) findViewById(R.id.bootom_menu_img3);
        menuImage4 = (ImageView) findViewById(R.id.bootom_menu_img4);

        menuText1 = (TextView) findViewById(R.id.bootom_menu_text1);
        menuText2 = (TextView) findViewById(R.id.bootom_menu_text2);
        menuText3 = (TextView) findViewById(R.id.bootom_menu_text3);
        menuText4 = (TextView) findViewById(R.id.bootom_menu_text4);

        findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreMenu(v);
            }
        });

        lanEdit = (EditText) findViewById(R.id.edit_lan);

        // Sends a language command to the watch from the number typed in lanEdit; for example an
        // entry of 3 becomes buildLanCommand(3), written only while the watch is connected.
        findViewById(R.id.button_lan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int lan;
                try {
                    // Surrounding spaces are trimmed first, so an entry of " 3 " still parses as
                    // 3; letters or an empty field throw and end the click.
                    lan = Integer.valueOf(lanEdit.getText().toString().trim());
                } catch (NumberFormatException e) {
                    return; // no language number typed
                }
                // The same connected test as isDeviceConnected, but it shows its toast through
                // WatchUtils.
                if (bleService == null || BleService.getConnectionState() != BluetoothProfile.STATE_CONNECTED) {
                    WatchUtils.showToast(appContext, R.string.no_connection_notification);
                } else {
                    bleService.writeData(CommandBuilder.buildLanCommand(lan));
                }
            }
        });

        // The three music buttons test only that the service is bound, not the connection state,
        // before calling the matching BleService control.
        findViewById(R.id.music_top).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (bleService != null) {
                    bleService.musicPrevious();
                } else {
                    System.out.println("音乐控制 = 服务为空");
                }
            }
        });
        findViewById(R.id.music_bootom).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (bleService != null) {
                    bleService.musicNext();
                } else {
                    System.out.println("音乐控制 = 服务为空");
                }
            }
        });
        findViewById(R.id.music_start).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (bleService != null) {
                    bleService.musicPause();
                } else {
                    System.out.println("音乐控制 = 服务为空");
                }
            }
        });
        // Builds four fixed WeatherBean entries and pushes them through the same encoding path as
        // writeHistoryWeather, printing the bytes as uppercase hex after each step.
        findViewById(R.id.test_weather).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                List<WeatherBean> list = new ArrayList<WeatherBean>();
                list.add(new WeatherBean("2018-09-07", "优秀", "0", "0", "-5", "-3", "-8"));
                list.add(new WeatherBean("2018-09-08", "优秀", "75", "1", "20", "15", "40"));
                list.add(new WeatherBean("2018-09-09", "优秀", "180", "2", "-20", "-30", "-10"));
                list.add(new WeatherBean("2018-09-13", "优秀", "55", "6", "-5", "-1", "9"));

                for (int i = 0; i < list.size(); i++) {
                    System.out.println("天气协议 i= " + i + "  aa = " + list.get(i).toString());
                }

                // getWaeatherListData turns the list into the forecast payload and
                // wrapWeatherPacket frames it as a command; the packet, not the raw payload, is
                // what goes to the watch.
                byte[] weatherData = WeatherBean.getWaeatherListData(list);
                System.out.println("天气协议  t2 = " + BleService.bytesToUpperHex(weatherData));
                byte[] weatherPacket = CommandBuilder.wrapWeatherPacket(weatherData);
                System.out.println("天气协议  t3 = " + BleService.bytesToUpperHex(weatherPacket));
                boolean is_success = bleService.writeData(weatherPacket);
                System.out.println("天气协议  is_success = " + is_success);
            }
        });
    }

    /**
     * Reads the saved bracelet MAC; a null or empty address only logs, and a saved one is passed
     * to connect only while the service is bound.
     */
    void connectSavedDevice() {
        String address = prefs.getBraceletMac();
        if (address == null || address.equals("")) {
            System.out.println("Ble 测试 主页 地址为空  address = " + address);
        } else {
            if (bleService != null) {
                System.out.println("Ble 测试 主页 调用 connect()  address = " + address);
                bleService.connect(address);
            }
        }
    }

    /**
     * Four button ids are routed here in onCreate; open sends test command 0, close sends test
     * command 2, and test_device opens TestActivity, while any other id does nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.open_test_jignying:
                TestCommandHelper.sendTestCommand(this, 0);
                break;
            case R.id.close_test_jignying:
                TestCommandHelper.sendTestCommand(this, 2);
                break;
            case R.id.test_device:
                Intent i = new Intent(this, TestActivity.class);
                startActivity(i);
                break;
        }
    }

    /**
     * Every icon and label is first reset to its off state, then only the one at index is lit, so
     * exactly one is on for 0 to 3; any other index leaves all four off.
     */
    void selectTab(int index) {
        currentTab = index;
        menuImage1.setBackgroundResource(R.drawable.my_bootom_motion_off);
        menuImage2.setBackgroundResource(R.drawable.my_bootom_healthy_off);
        menuImage3.setBackgroundResource(R.drawable.my_bootom_care_off);
        menuImage4.setBackgroundResource(R.drawable.my_bootom_my_off);
        menuText1.setTextColor(getResources().getColor(R.color.bootom_color_off));
        menuText2.setTextColor(getResources().getColor(R.color.bootom_color_off));
        menuText3.setTextColor(getResources().getColor(R.color.bootom_color_off));
        menuText4.setTextColor(getResources().getColor(R.color.bootom_color_off));
        // For example, the sport button calls selectTab(1), which lights menuImage2 and menuText2,
        // whether page 1 or page 4 is showing.
        switch (index) {
            case 0:
                menuImage1.setBackgroundResource(R.drawable.my_bootom_motion_on);
                menuText1.setTextColor(getResources().getColor(R.color.bootom_color_on));
                break;
            case 1:
                menuImage2.setBackgroundResource(R.drawable.my_bootom_healthy_on);
                menuText2.setTextColor(getResources().getColor(R.color.bootom_color_on));
                break;
            case 2:
                menuImage3.setBackgroundResource(R.drawable.my_bootom_care_on);
                menuText3.setTextColor(getResources().getColor(R.color.bootom_color_on));
                break;
            case 3:
                menuImage4.setBackgroundResource(R.drawable.my_bootom_my_on);
                menuText4.setTextColor(getResources().getColor(R.color.bootom_color_on));
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 手机返回键
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Moving the task to the back keeps this activity alive instead of finishing it, so
            // the service binding and the receiver stay in place; returning true consumes the key.
            moveTaskToBack(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Serves the fragments built in onCreate from the static list, so the count is six and getItem
     * returns the existing instance rather than making a new one.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

    }

    /**
     * Seven actions are registered, but SyncReceiver acts only on the sync-update and the two
     * offline start and stop actions; the GATT connect, disconnect, services-discovered and data
     * actions match none of its checks.
     */
    private IntentFilter createBroadcastFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.melrenia.myapp.ACTION_GATT_CONNECTED");
        filter.addAction("com.melrenia.myapp.ACTION_GATT_DISCONNECTED");
        filter.addAction("com.melrenia.myapp.ACTION_GATT_SERVICES_DISCOVERED");
        filter.addAction("com.melrenia.myapp.ACTION_DATA_AVAILABLE");
        filter.addAction("com.melrenia.myapp.ACTION_DATA_SYNC_UPDATE");
        filter.addAction("com.melrenia.myapp.ACTION_GATT_OFF_LINE_START");
        filter.addAction("com.melrenia.myapp.ACTION_GATT_OFF_LINE_STOP");
        return filter;
    }

    /**
     * Fills the fields that uploadAppInfo and uploadUseTrace send; without the phone-state
     * permission the device id is the literal a001 rather than a value read from the phone.
     */
    private void collectDeviceInfo() {

        if (LocationPermission.hasPhoneStatePermission(this)) {
            imei = EcgUtil.getImei(appContext);
            System.out.println("测试主页 获取到了");
        } else {
            imei = "a001";
            System.out.println("测试主页 没有获取到");
        }

        osVersion = Build.VERSION.RELEASE;
        appVersion = WatchUtils.getAppVersionName(this);
        String brand = Build.BRAND;
        String model = Build.MODEL;
        // Brand and model are joined with two spaces, so brand A and model B give "A  B".
        phoneModel = brand + "  " + model;
        // A blank OS release or app version name becomes the empty string, so the request bodies
        // always get a string there.
        if (StringUtil.isBlank(osVersion)) {
            osVersion = "";
        }
        if (StringUtil.isBlank(appVersion)) {
            appVersion = "";
        }
    }

    /**
     * Skips the upload when the body text equals the last one saved after a successful upload, so
     * an unchanged device, app version and user id are sent only once.
     */
    private void uploadAppInfo() {
        collectDeviceInfo();
        // The body is built by string concatenation; each value is quoted, so a quote or backslash
        // in it stays part of the value.
        String str = "{c:\"ctl000001\",m:\"upds\",data:{c_uid:" + JSONObject.quote(userId) + ",c_offer:\"Android\",c_eq_os:" + JSONObject.quote(osVersion) +
                ",c_imei:" + JSONObject.quote(imei) + ",c_phone_type:" + JSONObject.quote(phoneModel) + ",c_app_version:" + JSONObject.quote(appVersion) + ",c_app_name:" + JSONObject.quote(getString(R.string.app_name)) + "}" +
                "}";

        // The keys in the body are unquoted names, which the org.json parser accepts when it
        // builds the object.
        try {
            appInfoJson = new JSONObject(str);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        System.out.println("上传APP信息到后台 = 上一次的 = " + prefs.getUploadedAppInfo());
        System.out.println("上传APP信息到后台 = 这一次的 = " + appInfoJson.toString());
        // The comparison is on the exact serialized text, so any changed value, such as a new app
        // version, counts as different and is uploaded.
        if (appInfoJson.toString().equals(prefs.getUploadedAppInfo())) {
            System.out.println("上传APP信息到后台 上传数据到后台和上次一样 不上传数据");
        } else {
            System.out.println("上传APP信息到后台 上传数据到后台和上次不同 上传数据");
            // The application context is used for both the sender and the request object rather
            // than this activity.
            RequestSender.sendBody(getApplicationContext(), WatchUtils.baseUrl, "HomeActivity", appInfoJson, new BaseRequest(getApplicationContext(), BaseRequest.successListener, BaseRequest.errorListener) {
                @Override
                public void onSuccessResponse(JSONObject jsonObject) {
                    // Only a result of "1" saves the body, so a rejected or failed upload leaves
                    // the old saved text and the next onCreate tries again.
                    if (jsonObject.optString("result").equals("1")) {
                        prefs.saveUploadedAppInfo(appInfoJson.toString());
                        System.out.println("上传APP信息到后台 = result  = " + jsonObject.toString());
                    }
                }

                // A network error saves nothing, which has the same retry effect as a rejected
                // result.
                @Override
                public void onErrorResponse(NetworkError myError) {
                }
            });
        }
    }

    /**
     * Does nothing without a bound service or a Bluetooth adapter; otherwise it waits 1000 ms,
     * calls initBluetooth, and on success either asks to turn Bluetooth on or starts a reconnect.
     */
    void checkBluetoothState() {
        if (bleService != null) {
            if (bleService.bluetoothAdapter != null) {
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // The adapter state is read after the delay rather than when the task was
                        // posted, so a change made in that second is taken into account.
                        bluetoothOn = bleService.initBluetooth();
                        if (bluetoothOn) {
                            // Only the adapter states STATE_OFF and STATE_ON act here.
                            // Turning-on and turning-off states do nothing here.
                            if (bleService.bluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {
                                System.out.println("Ble 测试 = 主页 没开蓝牙");
                                if (bleEnableAllowed && !bleService.bluetoothAdapter.isEnabled()) {
                                    System.out.println("Ble 测试 我的 测试蓝牙 = 蓝牙状态 请求打开蓝牙");
                                    // 未打开, 则弹出对话框申请
                                    Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                    // Request code 4 is the one onActivityResult checks to record
                                    // whether the user turned Bluetooth on.
                                    startActivityForResult(intent, 4);
                                }
                            } else if (bleService.bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                                System.out.println("Ble 测试 = 主页 开了蓝牙");
                                // A reconnect starts only when the link is neither connecting nor connected,
                                // so an attempt already in progress or a live link is left alone.
                                if (BleService.getConnectionState() != BluetoothProfile.STATE_CONNECTING && BleService.getConnectionState() != BluetoothProfile.STATE_CONNECTED) {
                                    System.out.println("Ble 测试 = 主页 未连接");
                                    bleService.reconnect();
                                } else {
                                    System.out.println("Ble 测试 = 主页 正在连或者连上了");
                                }
                            }
                        }
                    }
                }, 1000);
            }
        }
    }

    /**
     * Android delivers this result before the onResume that follows the prompt, so
     * bleEnableAllowed is already updated when onResume calls checkBluetoothState again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        if (requestCode == 4 && bleService != null) {
            if (bleService.bluetoothAdapter != null) {
                // The adapter's own state is tested rather than resultCode, so the flag follows
                // whether Bluetooth is actually on.
                if (bleService.bluetoothAdapter.isEnabled()) {
                    System.out.println("Ble 测试 主页 请求打开蓝牙 回调 = 蓝牙状态 打开了");
                    bleEnableAllowed = true;
                } else {
                    bleEnableAllowed = false;
                    System.out.println("Ble 测试 主页 请求打开蓝牙 回调 = 蓝牙状态 没打开");
                }
            }
        }
        // Every result, including request code 4, is still passed to the superclass, so fragments
        // hosted here can receive theirs.
        super.onActivityResult(requestCode, resultCode, resultIntent);
    }


    /**
     * The menu is built and initialised on first use and then reused; later setting changes reach
     * it only through the prefs object it was given.
     */
    private void showMoreMenu(View v) {
        if (moreMenu == null) {
            moreMenu = new MoreMenu(this, prefs);
            moreMenu.init();
        }
        // The second argument is a fixed 100 passed to MoreMenu.show together with the tapped
        // view.
        moreMenu.show(v, 100);
    }

    /**
     * Returns true once the camera command is written and the screen open is scheduled; returns
     * false and shows a toast when the watch is not connected.
     */
    public boolean openCamera(final int delay) {
        if (bleService != null && BleService.getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
            bleService.writeData(CommandBuilder.buildCameraCommand());
            // The delay is delay times 200 plus 50 milliseconds; for example delay 2 opens
            // CameraActivity after 450 ms.
            handler.postDelayed(new Runnable() {
                public void run() {
                    Intent i = new Intent(HomeActivity.this, CameraActivity.class);
                    startActivity(i);
                }
            }, delay * 200 + 50);
            return true;
        }
        Toast.makeText(appContext, getString(R.string.no_connection_notification), Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Returns true whenever the watch is connected, even when the throttle drops the command, so a
     * true result does not prove a write happened.
     */
    public boolean requestOfflinePressure() {
        if (bleService != null && BleService.getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
            // For example, a second tap 300 ms after an allowed one still returns true but writes
            // nothing.
            if (throttleOfflinePressure()) {
                bleService.writeData(CommandBuilder.buildOffLinePressureCommand());
            }
            // Reached after either branch of the throttle, so the caller is told the watch is
            // connected, not that the command went out.
            return true;
        }
        Toast.makeText(appContext, getString(R.string.no_connection_notification), Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Unlike openCamera it makes no connection check; delay 0 opens HealthyActivity after 50 ms
     * and delay 3 after 650 ms.
     */
    public void openHealthActivity(final int delay) {
        handler.postDelayed(new Runnable() {
            public void run() {
                Intent i = new Intent(HomeActivity.this, HealthyActivity.class);
                startActivity(i);
            }
        }, delay * 200 + 50);
    }

    /**
     * Besides returning the state, a false result also shows the not-connected toast, so callers
     * that only query the state still show it.
     */
    public boolean isDeviceConnected() {
        if (bleService != null && BleService.getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
            return true;
        }
        Toast.makeText(appContext, getString(R.string.no_connection_notification), Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * With no map chosen, the result is false for a Chinese locale and true for any
     * other. Once a map is chosen, that choice decides alone.
     */
    boolean usesGoogleMap() {
        return locationStore.usesGoogleMap();
    }

    /**
     * Read and written nowhere else in this class.
     */
    private long lastActionTime = 0;
    /**
     * Zero means no offline pressure request has been allowed yet; otherwise it holds the time of
     * the last allowed one in milliseconds.
     */
    long lastOfflinePressTime = 0;

    /**
     * The first call always passes and stores the time; later calls pass only when more than 500
     * ms have gone by since the last allowed call, and a blocked call leaves the stored time
     * alone.
     */
    boolean throttleOfflinePressure() {
        boolean allowed = true;
        if (lastOfflinePressTime == 0) {
            lastOfflinePressTime = new Date().getTime();
            return allowed;
        } else {
            long nowTime = new Date().getTime();
            // The test is strictly greater than, so taps every 300 ms starting at 0 pass at 0, 600
            // and 1200 and are blocked at 300 and 900, and a tap exactly 500 ms later is blocked.
            if (nowTime - lastOfflinePressTime > 500) {
                allowed = true;
                lastOfflinePressTime = nowTime;
                System.out.println("离线血压 == 111");
            } else {
                allowed = false;
                System.out.println("离线血压 == 222");
            }
            return allowed;
        }
    }

    /**
     * Needs a stored longitude and latitude, weather support switched on in prefs, and the
     * interval since the last weather write passed; only then does it send queryWeatherByArea and
     * hand a result of "1" to handleWeatherResponse.
     */
    public void requestWeather(String caller) {
        String area = "";
        // The area text is city, a vertical bar, then longitude and latitude joined by a comma;
        // for example city X at 120.1, 30.2 gives "X|120.1,30.2", and a null city is written as
        // the word null.
        if (locationStore.getLongitude() != null && !locationStore.getLongitude().equals("") && locationStore.getLatitude() != null && !locationStore.getLatitude().equals("")) {
            area = locationStore.getCity() + "|" + locationStore.getLongitude() + "," + locationStore.getLatitude();
        } else {
            System.out.println("请求天气1 area = " + area);
        }

        if (area == null || area.equals("")) {
            System.out.println("请求天气2 area = " + area);
        } else {
            // Support is a stored setting in prefs; when it is off no request is made, whatever
            // the location.
            if (!prefs.isWeatherSupported()) {
                System.out.println("请求天气 天气 不支持");
            } else {
                // The last weather time is saved only after a successful write to the watch in
                // writeHistoryWeather, so a failed write leaves this gate open for the next
                // resume.
                if (!DateUtils.isIntervalPassed(locationStore.getLastWeatherTime())) {
                    System.out.println("请求天气 小于规定时间 不满足");
                } else {
                    System.out.println("请求天气 大于规定时间 满足 ");
                    // JSONObject.quote escapes the area, so quotes or backslashes in the city name
                    // stay inside the string value.
                    String str = "{c:\"ctl000001\",m:\"queryWeatherByArea\",data:{area:" + JSONObject.quote(area) + "}" +
                            "}";

                    JSONObject weatherQueryJson = null;
                    try {
                        weatherQueryJson = new JSONObject(str);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    System.out.println("请求天气 当天 上传 = " + weatherQueryJson.toString());
                    String url = WatchUtils.baseUrl;
                    System.out.println("请求天气 当天 URL = " + url);

                    // A network error only logs, and no time is saved, so the interval gate stays
                    // open.
                    RequestSender.sendBody(this, url, "getWeatherInfo", weatherQueryJson, new BaseRequest(this, BaseRequest.successListener,
                            BaseRequest.errorListener) {
                        @Override
                        public void onSuccessResponse(JSONObject result) {
                            System.out.println("请求天气 当天 回调 = result  = " + result.toString());
                            // Only a result of "1" continues the chain; any other result stops
                            // here.
                            if (result.optString("result").equals("1")) {
                                handleWeatherResponse(result);
                            }
                        }

                        @Override
                        public void onErrorResponse(NetworkError networkError) {
                            System.out.println("请求天气 当天 回调 = onMyError");
                        }
                    });
                }
            }
        }
    }

    /**
     * Stores the current-day response and then asks for the forecast, so both stored entries come
     * from the same pass.
     */
    public void handleWeatherResponse(JSONObject jsonObject) {
        locationStore.saveWeatherData(jsonObject.toString());
        // The forecast request is sent right after saving the current-day data, so a failure in it
        // still leaves the current-day data stored.
        requestHistoryWeather();
    }

    /**
     * Repeats the coordinate and support checks of requestWeather but not the interval check; in
     * this class it is called only from handleWeatherResponse, after that check has passed.
     */
    public void requestHistoryWeather() {
        String area = "";
        if (locationStore.getLongitude() != null && !locationStore.getLongitude().equals("") && locationStore.getLatitude() != null && !locationStore.getLatitude().equals("")) {
            area = locationStore.getCity() + "|" + locationStore.getLongitude() + "," + locationStore.getLatitude();
        } else {
            System.out.println("请求天气 历史1 area = " + area);
        }

        if (area == null || area.equals("")) {
            System.out.println("请求天气 历史2 area = " + area);
        } else {
            // Support is tested again here because this method is public and can be reached
            // without requestWeather.
            if (!prefs.isWeatherSupported()) {
                System.out.println("请求天气 历史 天气 不支持");
            } else {
                // The same request shape as requestWeather with the method name
                // queryWeatherForecast and the same quoted area.
                String str = "{c:\"ctl000001\",m:\"queryWeatherForecast\",data:{area:" + JSONObject.quote(area) + "}" +
                        "}";

                JSONObject historyWeatherJson = null;
                try {
                    historyWeatherJson = new JSONObject(str);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                System.out.println("请求天气 历史 上传 = " + historyWeatherJson.toString());
                String url = WatchUtils.baseUrl;
                System.out.println("请求天气 历史 URL = " + url);

                // A result of "1" passes the whole response to writeHistoryWeather; other results
                // and network errors only log.
                RequestSender.sendBody(this, url, "queryWeatherForecast", historyWeatherJson, new BaseRequest(this, BaseRequest.successListener,
                        BaseRequest.errorListener) {
                    @Override
                    public void onSuccessResponse(JSONObject result) {
                        System.out.println("请求天气 历史 回调 = result  = " + result.toString());
                        if (result.optString("result").equals("1")) {
                            writeHistoryWeather(result);
                        }
                    }

                    @Override
                    public void onErrorResponse(NetworkError networkError) {
                        System.out.println("请求天气 历史 回调 = onMyError");
                    }
                });
            }
        }
    }

    /**
     * Saves the forecast JSON first, then builds the watch packet from the stored history and
     * writes it only while the watch is connected.
     */
    public void writeHistoryWeather(JSONObject jsonObject) {
        System.out.println("请求天气 = 历史 解析1 " + jsonObject.toString());
        locationStore.saveHistoryWeather(jsonObject.toString());
        // A null list stops everything after the save, so nothing is written and no time is
        // recorded.
        ArrayList<WeatherBean> hisData = WeatherBean.getHisData(this);
        if (hisData != null) {
            System.out.println("请求天气 = 历史 解析2 " + hisData.toString());
            // The packet is built even when the watch is not connected; the connection checks
            // below decide whether it is sent.
            byte[] weatherData = WeatherBean.getWaeatherListData(hisData);
            System.out.println("请求天气  t2 = " + BleService.bytesToUpperHex(weatherData));
            byte[] weatherPacket = CommandBuilder.wrapWeatherPacket(weatherData);
            System.out.println("请求天气  t3 = " + BleService.bytesToUpperHex(weatherPacket));
            // With no bound service or no live link the packet is dropped without saving a time,
            // so the next resume asks for weather again.
            if (bleService != null) {
                if (BleService.getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
                    boolean is_success = bleService.writeData(weatherPacket);
                    if (is_success) {
                        // Saving the time only after a true result from writeData is what lets
                        // requestWeather's interval gate retry after a failed write.
                        locationStore.saveWeatherTime(DateUtils.getNowMillis().longValue());
                    }
                    System.out.println("请求天气  写入 = is_success = " + is_success);
                }
            }
        }
    }

    /**
     * LocalBroadcastManager delivers on the main thread, so the receiver changes views directly;
     * each action is tested on its own, and an action that matches none of the three does nothing.
     */
    class SyncReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.melrenia.myapp.ACTION_DATA_SYNC_UPDATE".equals(action)) {
                // A data-sync update clears the resume flag; only the next onResume sets it again.
                isResumed = false;
            }

            // The offline sync banner is shown on the start action and hidden on the stop action,
            // so it stays up until the stop action arrives.
            if ("com.melrenia.myapp.ACTION_GATT_OFF_LINE_START".equals(action)) {
                System.out.println("主页 离线心电数据 = 开始");
                offLineSyncView.setVisibility(View.VISIBLE);
            }

            if ("com.melrenia.myapp.ACTION_GATT_OFF_LINE_STOP".equals(action)) {
                System.out.println("主页 离线心电数据 = 结束");
                offLineSyncView.setVisibility(View.GONE);

            }
        }
    }

    /**
     * Only logs whether location and storage permissions are held; it asks for nothing.
     */
    void checkLocationAndStoragePermissions() {
        if (LocationPermission.hasLocationPermission(this)) {
            System.out.println("获取定位权限 已授权");
        } else {
            System.out.println("获取定位权限 未授权");
        }
        if (LocationPermission.hasStoragePermission(this)) {
            System.out.println("SD卡权限 已获取");
        } else {
            System.out.println("SD卡权限 未获取");
        }
    }

    /**
     * Only logs whether the all-files permission is held; called at the end of onCreate, it asks
     * for nothing.
     */
    void checkAllFilesPermission () {
        if (LocationPermission.hasAllFilesPermission(this)) {
            System.out.println("获取所有权限 已授权");
        } else {
            System.out.println("获取所有权限 未授权");
        }
    }

    /**
     * Codes 101 and 103 to 105 are consumed without action; 102 and 107 show the same storage
     * settings dialog on denial, and all other codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // These codes are taken here without calling the superclass, so nothing further
            // handles their results.
            case 101:
            case 103:
            case 104:
            case 105:
                break;
            case 102:
                // An empty grantResults array, as after a cancelled request, counts as a denial
                // and shows the dialog.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    System.out.println("SD卡权限 回调允许");
                } else {
                    System.out.println("SD卡权限 回调拒绝");
                    showPermissionDialog(getString(R.string.setting_dialog_storage));
                }
                break;
            case 107:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    System.out.println("所有权限 回调允许");
                } else {
                    System.out.println("所有权限 回调拒绝");
                    showPermissionDialog(getString(R.string.setting_dialog_storage));
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * The positive button opens this app's details page in system settings; the negative button's
     * handler is empty, so it only closes the dialog.
     */
    void showPermissionDialog (String message) {
        new AlertDialog.Builder(appContext).setTitle(getString(R.string.dialog_prompt)).setMessage(message).setPositiveButton(getString(R.string.setting_dialog_setting), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent();
                // The package URI built from this app's package name selects which app's details
                // page the settings screen opens.
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", appContext.getPackageName(), null));
                HomeActivity.this.startActivity(intent);
            }
        }).setNegativeButton(getString(R.string.setting_dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        }).show();
    }

    /**
     * Called only when the trace upload returns a result of "1"; its body is empty, so a
     * successful upload changes nothing.
     */
    public void onTraceUploaded(JSONObject jsonObject) {

    }

    /**
     * Sent on every onCreate with no comparison against an earlier send, unlike uploadAppInfo; it
     * uses the device fields filled by collectDeviceInfo and the stored city and coordinates.
     */
    public void uploadUseTrace() {
        String string = "{c:\"ctl000001\",m:\"doUseTrace\",data:{userId:" + JSONObject.quote(userId) + ",requestC:\"StartPage\",requestM:\"StartHomeIndex\",mobileUuid:" + JSONObject.quote(imei) + ",mobileV:" + JSONObject.quote(osVersion) + ",appName:" + JSONObject.quote(getString(R.string.app_name)) + ",appV:" + JSONObject.quote(appVersion) + ",appType:\"Android\",areaCity:" + JSONObject.quote(locationStore.getCity()) + ",country:\"\",ip:\"\",latitude:" + JSONObject.quote(locationStore.getLatitude()) + ",longitude:" + JSONObject.quote(locationStore.getLongitude()) + "}" +
                "}";

        JSONObject traceJson = null;
        try {
            traceJson = new JSONObject(string);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Errors and results other than "1" are dropped, so a failed trace is not sent again.
        RequestSender.sendBody(this, WatchUtils.baseUrl, "uploadUserBehavior", traceJson, new BaseRequest(this, BaseRequest.successListener, BaseRequest.errorListener) {

            @Override
            public void onSuccessResponse(JSONObject jsonObject) {
                if (jsonObject.optString("result").equals("1")) {
                    onTraceUploaded(jsonObject);
                }
            }

            @Override
            public void onErrorResponse(NetworkError networkError) {
            }
        });
    }

    /**
     * Looks up a city name from the stored coordinates and then always ends in requestWeather,
     * whichever way the request turns out.
     */
    public void queryCityByLocation() {
        String string = "{c:\"ctl000001\",m:\"queryCith\",data:{lat:\"" + locationStore.getLatitude() + "\",lon:\"" + locationStore.getLongitude() + "\"}" +
                "}";
        JSONObject cityQueryJson = null;
        try {
            cityQueryJson = new JSONObject(string);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        System.out.println("通过经纬度获取地址  = " + cityQueryJson.toString());

        // The labels passed to requestWeather mark which path led there; the weather request
        // itself does not depend on them.
        RequestSender.sendBody(this, WatchUtils.baseUrl, "uploadUserBehavior", cityQueryJson, new BaseRequest(this, BaseRequest.successListener,
                BaseRequest.errorListener) {
            @Override
            public void onSuccessResponse(JSONObject jsonObject) {
                System.out.println("通过经纬度获取地址 回调 = result  = " + jsonObject.toString());
                // A result of "1" first updates the stored city in handleLocationResponse, which
                // then asks for weather; any other result asks for weather with the city already
                // stored.
                if (jsonObject.optString("result").equals("1")) {
                    handleLocationResponse(jsonObject);
                } else {
                    requestWeather("GoogleGpsSportFragment_result_0");
                }
            }

            // A network error also falls back to requestWeather with the previously stored city.
            @Override
            public void onErrorResponse(NetworkError networkError) {
                requestWeather("GoogleGpsSportFragment_result_error");
                System.out.println("通过经纬度获取地址 回调 = onMyError");
            }
        });
    }

    /**
     * Saves the returned location as the city when it is non-empty, then asks for weather in every
     * case, including after a JSONException.
     */
    public void handleLocationResponse(JSONObject jsonObject) {
        System.out.println("通过经纬度获取地址  解析1 " + jsonObject.toString());
        try {
            // getString on the data object throws JSONException when location is absent; the catch
            // below logs it and control still reaches requestWeather.
            JSONObject data = jsonObject.optJSONObject("data");
            String location = data.getString("location");
            // An empty location keeps the old stored city, so the weather area is built from the
            // previous name.
            if (location == null || location.equals("")) {
                System.out.println("通过经纬度获取地址 location = null");
            } else {
                System.out.println("通过经纬度获取地址 location = " + location);
                locationStore.saveCity(location);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after the try block whatever happened inside it, so the weather request always
        // follows the lookup.
        requestWeather("GoogleGpsSportFragment_result_success");

    }
}
