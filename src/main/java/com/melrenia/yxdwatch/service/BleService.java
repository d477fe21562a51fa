/*
 * Keeps one GATT connection to the bracelet, writes command bytes to it and decodes what it
 * reports. connect closes any previous client, and the callbacks then run in order: connected,
 * service discovery (which sets the write characteristic), enabling notifications, and finally a
 * device-info request once the descriptor write returns. Incoming packets go through parse, which
 * broadcasts the raw bytes and then dispatches on the command code to update static state,
 * settings and daily records. Receivers registered in onCreate turn setting changes, incoming
 * calls and notification data into writes, and every write passes through writeData, which refuses
 * while the link is not fully ready.
 */
package com.melrenia.yxdwatch.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.melrenia.yxdwatch.bean.SleepData;
import com.melrenia.yxdwatch.broadcastreceiver.PhoneReceiver;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

import app.store.AppPreferences;
import app.store.PhoneSettings;
import app.store.UserSettings;
import records.HealthReport;
import app.util.DateUtils;
import app.util.JsonUtil;
import app.util.WatchUtils;
import health.HealthValues;
import records.SportDataHolder;
import util.Logger;
import util.PrefsUtil;

/**
 * 手环蓝牙连接服务：连接 GATT、写入指令、解析手环上报的数据并广播给各页面
 */
public class BleService extends Service {

    private static final String TAG = "BleService";

    /**
     * Identifiers used by the lookups in onServicesDiscovered; if a bracelet lacks SERVICE_UUID,
     * writeCharacteristic stays null and every write is refused.
     */
    public static final UUID SERVICE_UUID = UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_UUID = UUID.fromString("0000fec7-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_UUID = UUID.fromString("0000fec8-0000-1000-8000-00805f9b34fb");
    /**
     * This descriptor is written with ENABLE_NOTIFICATION_VALUE so that changes on the notify
     * characteristic are pushed to gattCallback.
     */
    public static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * These actions are sent through LocalBroadcastManager, except ACTION_NOTIFICATION_SEND_DATA,
     * which is received by a receiver registered globally in onCreate.
     */
    public static final String ACTION_GATT_CONNECTED = "com.melrenia.myapp.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.melrenia.myapp.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.melrenia.myapp.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_DATA_AVAILABLE = "com.melrenia.myapp.ACTION_DATA_AVAILABLE";
    public static final String ACTION_DATA_SYNC_UPDATE = "com.melrenia.myapp.ACTION_DATA_SYNC_UPDATE";
    public static final String ACTION_GATT_SERVICES_DFU = "com.melrenia.myapp.ACTION_GATT_SERVICES_DFU";
    public static final String ACTION_GATT_OFF_LINE_START = "com.melrenia.myapp.ACTION_GATT_OFF_LINE_START";
    public static final String ACTION_GATT_OFF_LINE_STOP = "com.melrenia.myapp.ACTION_GATT_OFF_LINE_STOP";
    public static final String ACTION_NOTIFICATION_SEND_DATA = "com.melrenia.myapp.ACTION_NOTIFICATION_SEND_DATA";

    /** 0 未连接，1 连接中，2 已连接 */
    private static int connectionState = BluetoothProfile.STATE_DISCONNECTED;
    /**
     * Set from the device-info reply and static so other classes can read them without binding;
     * they keep their last values after a disconnect.
     */
    public static int deviceType;
    public static int deviceVersion;
    /**
     * Taken from the remote device when the link comes up.
     */
    public static String deviceName;
    /** 离线数据同步期间为 false，此时不能开始测量 */
    public static boolean offLineSyncAllowed = true;
    /** 心电测量中手环上报原始数据 */
    public static boolean rawDataMode;
    /** 最近一次同步的数据（调试显示） */
    public static String lastSyncResult = "";

    /**
     * Null on a device without Bluetooth, in which case connect returns at once.
     */
    public BluetoothAdapter bluetoothAdapter;
    /**
     * At most one client is held: connect closes the old one before replacing it, and release
     * closes and clears it.
     */
    private BluetoothGatt bluetoothGatt;
    /**
     * Set only after service discovery and cleared on disconnect or release. writeData needs it,
     * so writes fail between STATE_CONNECTED and the end of discovery.
     */
    private BluetoothGattCharacteristic writeCharacteristic;
    private final IBinder binder = new LocalBinder();
    private PhoneReceiver phoneReceiver;

    /**
     * Lets in-process clients such as ReminderActivity get this instance directly after binding.
     */
    public class LocalBinder extends Binder {
        public BleService getService() {
            return BleService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * The three receivers registered here are all unregistered in onDestroy. The call listener
     * writes a call notification only while the phone is ringing, the number is known and call
     * reminders are enabled in UserSettings.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        initBluetooth();
        registerReceiver(notifyReceiver, new IntentFilter(ACTION_NOTIFICATION_SEND_DATA));
        registerReceiver(settingsReceiver, settingsFilter());
        phoneReceiver = new PhoneReceiver(new PhoneReceiver.CallStateListener() {
            @Override
            public void onCallState(int state, String incomingNumber) {
                if (state == TelephonyManager.CALL_STATE_RINGING && incomingNumber != null
                        && new UserSettings(BleService.this).isCallEnabled()) {
                    // If the number cannot be encoded, the error is printed and nothing is sent.
                    try {
                        writeData(CommandBuilder.buildCallNotify(incomingNumber));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        registerReceiver(phoneReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
    }

    @Override
    public void onDestroy() {
        // The receivers are removed first; release then closes the client and resets
        // connectionState to disconnected.
        unregisterReceiver(notifyReceiver);
        unregisterReceiver(settingsReceiver);
        unregisterReceiver(phoneReceiver);
        release();
        super.onDestroy();
    }

    /** 通知栏消息、测试页面发来的通知数据（extra "count0"）写入手环 */
    private final BroadcastReceiver notifyReceiver = new BroadcastReceiver() {
        // A missing "count0" extra yields null, which writeData rejects without writing.
        @Override
        public void onReceive(Context context, Intent intent) {
            writeData(intent.getByteArrayExtra("count0"));
        }
    };

    /**
     * Static so activities can check the link without a bound instance; the value is one of the
     * BluetoothProfile state constants.
     */
    public static int getConnectionState() {
        return connectionState;
    }

    /**
     * Returns false when the device has no Bluetooth adapter, and connect then does nothing.
     */
    public boolean initBluetooth() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter != null;
    }

    /** 按 MAC 地址连接手环 */
    public void connect(String mac) {
        // A null or empty MAC, or a missing adapter, returns without changing connectionState.
        if (bluetoothAdapter == null || mac == null || mac.equals("")) {
            return;
        }
        // The previous client is closed first so that only one GATT client is held.
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
        }
        // The state is marked as connecting before the attempt, and gattCallback later moves it to
        // connected or disconnected. Passing false for autoConnect makes this a direct, one-off
        // connection attempt.
        connectionState = BluetoothProfile.STATE_CONNECTING;
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(mac);
        bluetoothGatt = device.connectGatt(this, false, gattCallback);
    }

    /** 重新连接已绑定的手环 */
    public void reconnect() {
        // Uses the MAC saved in UserSettings; a null or empty value makes connect a no-op.
        connect(new UserSettings(this).getBraceletMac());
    }

    public void disconnect() {
        if (bluetoothGatt != null) {
            // The client stays open, so the disconnected callback still arrives and updates the
            // state; release is what closes it.
            bluetoothGatt.disconnect();
        }
    }

    /**
     * The state is reset here directly, because a closed client delivers no further callbacks.
     */
    public void release() {
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
        writeCharacteristic = null;
        connectionState = BluetoothProfile.STATE_DISCONNECTED;
    }

    /** 写入一条指令；未连接时返回 false */
    public boolean writeData(byte[] data) {
        // All three conditions must hold, otherwise the method returns false and nothing is sent.
        // The value is placed on the shared characteristic before writing. The return value says
        // whether the platform accepted the write request, not whether the bracelet received it.
        if (connectionState != BluetoothProfile.STATE_CONNECTED || writeCharacteristic == null || data == null) {
            return false;
        }
        writeCharacteristic.setValue(data);
        return bluetoothGatt.writeCharacteristic(writeCharacteristic);
    }

    public boolean sendSyncTime() {
        // Sends the phone's current local time.
        return writeData(CommandBuilder.syncTime(Calendar.getInstance()));
    }

    /** 按 yyyyMMddHHmmss 设置手环时间 */
    public boolean sendSyncTime(String dateTime) {
        Calendar calendar = Calendar.getInstance();
        try {
            // Text that does not parse returns false without any write.
            calendar.setTime(new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(dateTime));
        } catch (java.text.ParseException e) {
            return false;
        }
        return writeData(CommandBuilder.syncTime(calendar));
    }

    public boolean sendEndSleepCommand() {
        return writeData(CommandBuilder.endSleepCommand());
    }

    /** 恢复出厂设置 */
    public boolean sendFactoryResetCommand() {
        return writeData(CommandBuilder.factoryResetCommand());
    }

    public boolean sendCloseCameraCommand() {
        return writeData(CommandBuilder.closeCameraCommand());
    }

    public boolean startEcg() {
        // rawDataMode is set before the write is attempted, whatever writeData returns.
        rawDataMode = true;
        return writeData(CommandBuilder.ecgCommand(true));
    }

    public boolean stopEcg() {
        return writeData(CommandBuilder.ecgCommand(false));
    }

    public boolean sendCalibration(int systolic, int heart) {
        return writeData(CommandBuilder.calibrationCommand(systolic, heart));
    }

    // 手机音乐控制
    public void musicPrevious() {
        sendMediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
    }

    public void musicNext() {
        sendMediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
    }

    public void musicPause() {
        sendMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
    }

    /**
     * A down event followed by an up event forms one complete key press for the active media
     * player.
     */
    private void sendMediaKey(int keyCode) {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /**
     * Masking with 0xFF keeps negative bytes to two digits, so -1 becomes "FF" and not a
     * sign-extended value.
     */
    public static String bytesToUpperHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    /**
     * The intent carries only the action; receivers read any details from the static fields or
     * from settings.
     */
    private void broadcastLocal(String action) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action));
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // status is ignored and only newState decides. Discovery starts after the connected
            // broadcast, and writes stay refused until onServicesDiscovered sets the
            // characteristic.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                connectionState = BluetoothProfile.STATE_CONNECTED;
                deviceName = gatt.getDevice().getName();
                broadcastLocal(ACTION_GATT_CONNECTED);
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Clearing the characteristic makes writeData refuse until the next discovery; the
                // client stays open until connect or release closes it.
                connectionState = BluetoothProfile.STATE_DISCONNECTED;
                writeCharacteristic = null;
                broadcastLocal(ACTION_GATT_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(SERVICE_UUID);
            // A failed discovery, or a bracelet without the service, returns before the broadcast
            // and leaves writes refused.
            if (status != BluetoothGatt.GATT_SUCCESS || service == null) {
                return;
            }
            writeCharacteristic = service.getCharacteristic(WRITE_UUID);
            BluetoothGattCharacteristic notify = service.getCharacteristic(NOTIFY_UUID);
            // Notifications need both the local enable and the descriptor write; when the write
            // completes, onDescriptorWrite is called.
            gatt.setCharacteristicNotification(notify, true);
            BluetoothGattDescriptor descriptor = notify.getDescriptor(CCCD_UUID);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
            broadcastLocal(ACTION_GATT_SERVICES_DISCOVERED);
        }

        // Runs once the notification descriptor write completes, whatever its status, so the
        // device-info reply can arrive as a notification and reach parse.
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // 通知已打开，读取设备信息
            writeData(CommandBuilder.deviceInfoCommand());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            parse(characteristic.getValue());
        }
    };

    /** 解析手环上报：[指令码 | 0x80, 长度, 数据...] */
    void parse(byte[] value) {
        // A packet needs the two header bytes plus as many payload bytes as its length byte
        // declares, so a length of 10 needs at least 12 bytes. Shorter packets are dropped without
        // any broadcast.
        if (value == null || value.length < 2 || value.length < 2 + (value[1] & 0xFF)) {
            return;
        }
        Logger.log(TAG, "notify " + bytesToUpperHex(value));
        // Every accepted packet is broadcast raw before it is decoded, including codes not handled
        // below.
        LocalBroadcastManager.getInstance(this).sendBroadcast(
                new Intent(ACTION_DATA_AVAILABLE).putExtra("data", value));
        // Clears the top bit that marks a reply, so 0x85 and 0x05 both map to 5.
        byte cmd = (byte) (value[0] & 0x7F);
        if (cmd == CommandBuilder.CMD_DEVICE_INFO) {
            // 设备类型、固件版本、硬件版本、软件版本、计步算法、推送方式、功能位、电量、表盘个数、通知类型
            deviceType = u8(value, 2);
            // Fixed offsets 2 through 11 are read here, so this branch relies on a declared
            // payload of at least 10 bytes.
            deviceVersion = u8(value, 3);
            UserSettings settings = new UserSettings(this);
            settings.saveDeviceInfo(u8(value, 4), u8(value, 5), u8(value, 6), u8(value, 7),
                    (u8(value, 8) & 0x01) != 0);
            settings.saveThemeAndNoticeType(u8(value, 10), u8(value, 11));
            // The capability bytes run from offset 12 to the declared end of the payload; a length
            // of 14 ends at 16 and gives bytes 12 to 15.
            settings.saveCapabilities(deviceVersion, java.util.Arrays.copyOfRange(value, 12, 2 + (value[1] & 0xFF)));
            // The battery level comes from offset 9 and is stored as a string.
            PrefsUtil.putString(this, "battery", String.valueOf(u8(value, 9)));
            broadcastLocal(ACTION_GATT_SERVICES_DFU);
        } else if (cmd == CommandBuilder.CMD_END_SLEEP) {
            // The reply to the end-sleep command carries the daily data that syncDay decodes.
            syncDay(value);
            broadcastLocal(ACTION_DATA_SYNC_UPDATE);
        } else if (cmd == CommandBuilder.CMD_ECG) {
            // Unlike the other broadcasts, this one is global, and it carries the heart value from
            // offset 2.
            sendBroadcast(new Intent("TAG_SEND_HEART_ACTION").putExtra("ecg_heart", u8(value, 2)));
        } else if (cmd == CommandBuilder.CMD_OFFLINE_PRESSURE) {
            // A zero byte means offline sync has finished and measuring is allowed again; any
            // other value marks sync as in progress.
            offLineSyncAllowed = u8(value, 2) == 0;
            broadcastLocal(offLineSyncAllowed ? ACTION_GATT_OFF_LINE_STOP : ACTION_GATT_OFF_LINE_START);
        } else if (cmd == CommandBuilder.CMD_FIND_PHONE) {
            findPhone();
        }
    }

    /** 手环查找手机：按设置响铃（1）或振动 */
    private void findPhone() {
        // A phone type of 1 plays the default ringtone; any other value vibrates for 1000 ms.
        if (new PhoneSettings(this).getPhoneType() == 1) {
            RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)).play();
        } else {
            ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(1000);
        }
    }

    /**
     * Reads a byte as unsigned, so 0xC8 yields 200 and not -56.
     */
    private static int u8(byte[] value, int index) {
        return value[index] & 0xFF;
    }

    /**
     * Reads two bytes big-endian: 0x01 and 0x2C give 256 + 44 = 300.
     */
    private static int u16(byte[] value, int index) {
        return (u8(value, index) << 8) | u8(value, index + 1);
    }

    // ---- 设置页面改了设置后发来的广播（不带数据）：从本地设置读出新值写入手环 ----

    public static final String ACTION_NOTIFICATION_SEND_SET_DEVICE_THEME = "com.melrenia.myapp.ACTION_NOTIFICATION_SEND_SET_DEVICE_THEME";
    public static final String ACTION_NOTIFICATION_SEND_SET_TARGET_STEP = "com.melrenia.myapp.ACTION_NOTIFICATION_SEND_SET_TARGET_STEP";
    public static final String ACTION_NOTIFICATION_SEND_SET_USER_INFO = "com.melrenia.myapp.ACTION_NOTIFICATION_SEND_SET_USER_INFO";
    public static final String ACTION_NOTIFICATION_SEND_SET_SKIN_COLOUR = "com.melrenia.myapp.ACTION_NOTIFICATION_SEND_SET_SKIN_COLOUR";

    /**
     * One filter lets a single receiver handle all four setting actions; it is registered globally
     * in onCreate.
     */
    private static IntentFilter settingsFilter() {
        IntentFilter filter = new IntentFilter(ACTION_NOTIFICATION_SEND_SET_DEVICE_THEME);
        filter.addAction(ACTION_NOTIFICATION_SEND_SET_TARGET_STEP);
        filter.addAction(ACTION_NOTIFICATION_SEND_SET_USER_INFO);
        filter.addAction(ACTION_NOTIFICATION_SEND_SET_SKIN_COLOUR);
        return filter;
    }

    private final BroadcastReceiver settingsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // New values come from the stored settings, not from the intent; a stored target step
            // that is not numeric makes parseInt throw.
            UserSettings settings = new UserSettings(context);
            AppPreferences preferences = new AppPreferences(context);
            String action = intent.getAction();
            if (ACTION_NOTIFICATION_SEND_SET_DEVICE_THEME.equals(action)) {
                writeData(CommandBuilder.setThemeId(settings.getThemeIndex()));
            } else if (ACTION_NOTIFICATION_SEND_SET_TARGET_STEP.equals(action)) {
                writeData(CommandBuilder.setTargetStep(Integer.parseInt(preferences.getTargetSteps())));
            } else if (ACTION_NOTIFICATION_SEND_SET_USER_INFO.equals(action)) {
                writeData(CommandBuilder.setUserInfo(preferences.getHeight(), preferences.getWeight()));
            } else if (ACTION_NOTIFICATION_SEND_SET_SKIN_COLOUR.equals(action)) {
                writeData(CommandBuilder.setSkinColour(settings.getSkinColour()));
            }
        }
    };

    /** 测量结果发给手环显示 */
    public boolean sendHealthReport(HealthReport report) {
        // The report fields are strings, and any field that is not a decimal integer makes
        // parseInt throw before anything is written.
        return writeData(CommandBuilder.healthReportCommand(Integer.parseInt(report.getHeart()),
                Integer.parseInt(report.getSystolic()), Integer.parseInt(report.getDiastolic())));
    }

    // ---- 运动、睡眠记录：手环的今日数据 ----

    /**
     * 今日数据包（CMD_END_SLEEP 的回复）在步数、卡路里、距离、睡眠、心率之后是 24 个小时步数（各 2 字节）、
     * 24 个小时心率（各 1 字节）和睡眠分段（开始分钟 2 字节 + 状态 1 字节，最后一段的开始即醒来）。
     * 填入 SportDataHolder 与 HealthValues，并上传这一天（hpi）：c_motion 为 24 小时步数，
     * c_totalscore 为心率列表，c_sleep_original 为 SleepData 的 JSON（'"' 换成 '*'），
     * c_sleep_alltime 为入睡到醒来的分钟数，c_sleep_top_heartrate 为 "小时:睡眠中最高心率"。
     */
    private void syncDay(byte[] value) {
        // Steps are read from bytes 2 to 5 big-endian, so 0x00, 0x00, 0x27, 0x10 gives 10000.
        String steps = String.valueOf((u8(value, 2) << 24) | (u8(value, 3) << 16) | u16(value, 4));
        String calories = String.valueOf(u16(value, 6));
        // Distance arrives in metres and is converted to kilometres before formatting, so 2500
        // becomes 2.5.
        String distance = WatchUtils.formatDistance(u16(value, 8) / 1000f);
        String sleepMinutes = String.valueOf(u16(value, 10));
        // 今日步数（4 字节）、卡路里、距离（米）、睡眠分钟（各 2 字节）、心率
        lastSyncResult = "steps=" + steps + ";calories=" + calories + ";distance=" + u16(value, 8)
                + ";sleep=" + sleepMinutes + ";heart=" + u8(value, 12);
        // Hourly steps sit at 13 + 2h (bytes 13 to 60) and hourly heart rates at 61 + h (bytes 61
        // to 84). Both strings are joined with commas and have no leading comma.
        int[] hearts = new int[24];
        StringBuilder hourlySteps = new StringBuilder();
        StringBuilder heartList = new StringBuilder();
        for (int hour = 0; hour < 24; hour++) {
            hearts[hour] = u8(value, 61 + hour);
            hourlySteps.append(hour == 0 ? "" : ",").append(u16(value, 13 + 2 * hour));
            heartList.append(hour == 0 ? "" : ",").append(hearts[hour]);
        }
        SleepData sleep = new SleepData();
        // Segments start at byte 85, three bytes each, and only whole segments inside the declared
        // payload are read. A length of 89 ends at 91, so the segments at 85 and 88 are read and
        // 91 stops the loop.
        for (int i = 85; i + 2 < 2 + (value[1] & 0xFF); i += 3) {
            SleepData.SleepDataItem item = new SleepData.SleepDataItem();
            // The start minute of the day becomes HH:mm, so 500 gives 08:20.
            item.startTime = String.format(Locale.US, "%02d:%02d", u16(value, i) / 60, u16(value, i) % 60);
            item.sleepState = u8(value, i + 2);
            sleep.sleepDataItems.add(item);
        }
        String sleepOriginal = "";
        String topHeart = "0:0";
        // With zero or one segment there is no span, so sleepOriginal stays empty, topHeart stays
        // "0:0" and duration keeps its initial value.
        if (sleep.sleepDataItems.size() > 1) {
            SleepData.getNorSleepData(sleep);
            int start = sleep.sleepDataItems.get(0).getStartTimeMin();
            sleep.duration = sleep.sleepDataItems.get(sleep.sleepDataItems.size() - 1).getStartTimeMin() - start;
            // Hours wrap with % 24 so a night that crosses midnight still works: a start of 1380
            // with a duration of 480 checks hours 23, 0, 1 and on up to 6. Only a strictly higher
            // rate moves topHour, so a tie keeps the earlier hour.
            int topHour = start / 60 % 24;
            for (int minute = start; minute < start + sleep.duration; minute += 60) {
                if (hearts[minute / 60 % 24] > hearts[topHour]) {
                    topHour = minute / 60 % 24;
                }
            }
            topHeart = topHour + ":" + hearts[topHour];
            sleepOriginal = JsonUtil.toJson(sleep).replace("\"", "*");
        }
        // SportDataHolder is updated on every sync, even when the values are zero.
        SportDataHolder.update(steps, calories, distance, hourlySteps.toString(), sleepMinutes, heartList.toString());
        // Sync info is saved only when sleep minutes are nonzero, and the shared heart value is
        // replaced only by a nonzero reading, so a zero reading keeps the previous value.
        if (u16(value, 10) > 0) {
            new UserSettings(this).saveSyncInfo(DateUtils.getCurrentDate() + ";" + sleepMinutes);
        }
        if (u8(value, 12) > 0) {
            HealthValues.heart = String.valueOf(u8(value, 12));
        }
        // The upload is filed under the phone's current date, since the packet carries no date,
        // and under the stored uid, which is empty if none is stored.
        WatchUtils.uploadDailyHealth(PrefsUtil.getString(this, "uid", ""), DateUtils.getCurrentDate(), distance,
                hourlySteps.toString(), sleepMinutes, steps, "0", heartList.toString(), "0", calories, sleepOriginal,
                String.valueOf(sleep.duration), topHeart);
    }
}
