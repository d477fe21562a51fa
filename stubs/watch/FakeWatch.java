/*
 * Stand-in for the watch (a BLE device, not available here). Under Robolectric it plays the device at
 * the far end of the GATT link that BleService opens: it offers the watch's service, takes each
 * command BleService writes (the CommandBuilder format), and answers as a watch would from its own
 * state (device info, today's data with its hourly steps and heart rates and last night's sleep
 * stages, ECG heart values, offline blood-pressure sync) or presses its find-phone key. It keeps
 * the settings it is sent (alarms, reminders, watch face, targets, user info). It is compiled with
 * the tests, since it drives Robolectric's Bluetooth shadows.
 */
package watch;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.melrenia.yxdwatch.service.BleService;
import com.melrenia.yxdwatch.service.CommandBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

public class FakeWatch implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {

    public final String address;
    public String name = "YXD-W1";
    public int deviceType = 3, firmwareVersion = 12, hardwareVersion = 26, softwareVersion = 42;
    public int algorithmType = 1, pushType = 1, battery = 80;
    public boolean weatherSupported = true;
    public int themeCount = 3, noticeType = 1;
    public int steps, calories, distance, sleepMinutes, heartRate = 72;
    /** Today's steps and heart rate by hour, and last night's stages: {minute of day, state}, the last one waking up. */
    public int[] hourlySteps = new int[24], hourlyHeartRates = new int[24];
    public int[][] sleepStages = {};
    /** The watch's clock, as the last time sync set it; null before any sync. */
    public Calendar clock;
    /** Settings the phone has written: watch face, step target, height/weight, skin colour, reminders by type. */
    public int theme = -1, targetSteps, height, weight, skinColour = -1;
    public final Map<Integer, int[]> reminders = new HashMap<>();
    /** The alarms as last sent, each {hour, minute, repeat (0x80 = on, bits 0-6 = Mon..Sun)}. */
    public final List<int[]> alarms = new ArrayList<>();
    /** The last calibration and the last measurement result (heart, systolic, diastolic) the phone sent. */
    public int calibrationSystolic, calibrationHeart, reportHeart, reportSystolic, reportDiastolic;
    /** Every command packet written to the watch, in order. */
    public final List<byte[]> received = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCallback phone;
    private BluetoothGattCharacteristic notify;
    private boolean ecgRunning;

    public FakeWatch(String address) {
        this.address = address;
    }

    /** Makes the watch reachable at its address through this adapter. */
    public FakeWatch placeIn(BluetoothAdapter adapter) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this);
        return this;
    }

    @Override
    public void onNewGattConnection(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt link = shadowOf(gatt);
        phone = link.getGattCallback();
        link.setGattCallback(new Link());
        BluetoothGattService service = new BluetoothGattService(BleService.SERVICE_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(BleService.WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        notify = new BluetoothGattCharacteristic(BleService.NOTIFY_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(BleService.CCCD_UUID, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        link.addDiscoverableService(service);
        link.allowCharacteristicNotification(notify);
        handler.post(() -> link.notifyConnection(address));
    }

    /** The watch leaves the phone's range: the link drops. */
    public void goOutOfRange() {
        ecgRunning = false;
        shadowOf(gatt).notifyDisconnection(address);
    }

    /** The user presses the watch's find-phone key. */
    public void pressFindPhone() {
        send(CommandBuilder.CMD_FIND_PHONE);
    }

    public boolean isEcgRunning() {
        return ecgRunning;
    }

    /** Sends a packet [cmd | 0x80, length, data...] to the phone, as a notification. */
    private void send(byte cmd, int... data) {
        byte[] bytes = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            bytes[i] = (byte) data[i];
        }
        byte[] packet = CommandBuilder.packet((byte) (cmd | 0x80), bytes);
        handler.post(() -> {
            notify.setValue(packet);
            phone.onCharacteristicChanged(gatt, notify);
        });
    }

    private void handle(byte[] packet) {
        received.add(packet);
        switch (packet[0]) {
            case CommandBuilder.CMD_DEVICE_INFO:
                send(CommandBuilder.CMD_DEVICE_INFO, withCapabilities(deviceType, firmwareVersion, hardwareVersion,
                        softwareVersion, algorithmType, pushType, weatherSupported ? 1 : 0, battery, themeCount, noticeType));
                break;
            case CommandBuilder.CMD_ALARM:
                alarms.clear();
                for (int i = 0; i < packet[2]; i++) {
                    alarms.add(new int[]{packet[3 + i * 3], packet[4 + i * 3], packet[5 + i * 3] & 0xFF});
                }
                break;
            case CommandBuilder.CMD_THEME:
                theme = packet[2];
                break;
            case CommandBuilder.CMD_GOAL:
                if (packet[2] == 0) {
                    targetSteps = ((packet[3] & 0xFF) << 8) | (packet[4] & 0xFF);
                }
                goals.put((int) packet[2], ((packet[3] & 0xFF) << 8) | (packet[4] & 0xFF));
                break;
            case CommandBuilder.CMD_USER_INFO:
                height = packet[2] & 0xFF;
                weight = packet[3] & 0xFF;
                break;
            case CommandBuilder.CMD_SKIN_COLOUR:
                skinColour = packet[2];
                break;
            case CommandBuilder.CMD_REMINDER:
                int[] values = new int[6];
                for (int i = 0; i < 6; i++) {
                    values[i] = packet[3 + i];
                }
                reminders.put((int) packet[2], values);
                break;
            case CommandBuilder.CMD_SYNC_TIME:
                clock = Calendar.getInstance();
                clock.set(2000 + packet[2], packet[3] - 1, packet[4], packet[5], packet[6], packet[7]);
                break;
            case CommandBuilder.CMD_END_SLEEP:
                int[] day = new int[83 + 3 * sleepStages.length];
                int[] head = {steps >> 24, steps >> 16, steps >> 8, steps, calories >> 8, calories, distance >> 8,
                        distance, sleepMinutes >> 8, sleepMinutes, heartRate};
                System.arraycopy(head, 0, day, 0, head.length);
                for (int hour = 0; hour < 24; hour++) {
                    day[11 + 2 * hour] = hourlySteps[hour] >> 8;
                    day[12 + 2 * hour] = hourlySteps[hour];
                    day[59 + hour] = hourlyHeartRates[hour];
                }
                for (int i = 0; i < sleepStages.length; i++) {
                    day[83 + 3 * i] = sleepStages[i][0] >> 8;
                    day[84 + 3 * i] = sleepStages[i][0];
                    day[85 + 3 * i] = sleepStages[i][1];
                }
                send(CommandBuilder.CMD_END_SLEEP, day);
                break;
            case CommandBuilder.CMD_ECG:
                ecgRunning = packet[2] == 1;
                if (ecgRunning) {
                    handler.post(ecgTick);
                }
                break;
            case CommandBuilder.CMD_CALIBRATION:
                calibrationSystolic = packet[2] & 0xFF;
                calibrationHeart = ((packet[3] & 0xFF) << 8) | (packet[4] & 0xFF);
                break;
            case CommandBuilder.CMD_HEALTH_REPORT:
                reportHeart = ((packet[2] & 0xFF) << 8) | (packet[3] & 0xFF);
                reportSystolic = packet[4] & 0xFF;
                reportDiastolic = packet[5] & 0xFF;
                break;
            case CommandBuilder.CMD_OFFLINE_PRESSURE:
                send(CommandBuilder.CMD_OFFLINE_PRESSURE, 1);
                handler.postDelayed(() -> send(CommandBuilder.CMD_OFFLINE_PRESSURE, 0), 500);
                break;
            case CommandBuilder.CMD_SWITCH:
                switches.put((int) packet[2], (int) packet[3]);
                break;
            case CommandBuilder.CMD_LANGUAGE:
                language = packet[2];
                break;
            case CommandBuilder.CMD_WEATHER:
                weather.clear();
                for (int i = 0; i < packet[2]; i++) {
                    int[] weatherDay = new int[7];
                    for (int j = 0; j < 7; j++) {
                        weatherDay[j] = packet[3 + i * 7 + j];
                    }
                    weather.add(weatherDay);
                }
                break;
            case CommandBuilder.CMD_NOTIFY:
                notifyType = packet[2];
                notifyText = new String(packet, 4, packet.length - 4, java.nio.charset.StandardCharsets.UTF_8);
                break;
            case CommandBuilder.CMD_MAC_DATA:
                macData = new int[]{packet[2], packet[3], packet[4], packet[5]};
                break;
            case CommandBuilder.CMD_BRIGHTNESS:
                brightnessAll = true;
                break;
            case CommandBuilder.CMD_FIND_DEVICE:
                findCount++;
                break;
            case CommandBuilder.CMD_SHAKE:
                shakeCount++;
                break;
            case CommandBuilder.CMD_BLOOD_PRESSURE:
                bloodPressureRunning = packet[2] == 1;
                break;
            case CommandBuilder.CMD_FACTORY_RESET:
                clock = null;
                theme = -1;
                language = -1;
                alarms.clear();
                reminders.clear();
                goals.clear();
                switches.clear();
                weather.clear();
                break;
            case CommandBuilder.CMD_DFU:
                enterBootloader();
                break;
            default:
                break;
        }
    }

    /** While ECG runs, the watch reports the heart rate once a second. */
    private final Runnable ecgTick = new Runnable() {
        @Override
        public void run() {
            if (ecgRunning) {
                send(CommandBuilder.CMD_ECG, heartRate);
                handler.postDelayed(this, 1000);
            }
        }
    };

    /** The phone's GATT callback, with the watch listening in on what the phone writes. */
    private class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            phone.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            phone.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            phone.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] packet = characteristic.getValue().clone();
            phone.onCharacteristicWrite(g, characteristic, status);
            handle(packet);
        }
    }

    /**
     * Capability flags sent after the device info (UserSettings.saveCapabilities names each index):
     * ECG 250 Hz, PPG 25 Hz, ECG on, blood pressure supported (0), heart rate on, continuous mode, ...
     */
    public int[] capabilities = {1, 0, 1, 0, 1, 1, 0, 1, 1, 1, 0, 240, 0, 240, 0, 120, 0, 60, 2, 1, 0, 1, 2, 1, 1, 1,
            0, 1, 1, 0, 1, 1, 2, 1, 0, 0, 0};
    public String fullVersionName = "YXD-W1-V42";
    /** Goals by CommandBuilder's goal type (blood pressure as systolic << 8 | diastolic), switches by type. */
    public final Map<Integer, Integer> goals = new HashMap<>(), switches = new HashMap<>();
    /** Language index; weather days {year - 2000, month, day, type, now, low, high}; the last notification. */
    public int language = -1, notifyType = -1;
    public final List<int[]> weather = new ArrayList<>();
    public String notifyText;
    public int[] macData;
    public boolean brightnessAll, bloodPressureRunning;
    public int findCount, shakeCount;

    private int[] withCapabilities(int... info) {
        byte[] name = fullVersionName.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        int[] all = java.util.Arrays.copyOf(info, info.length + capabilities.length + name.length);
        System.arraycopy(capabilities, 0, all, info.length, capabilities.length);
        for (int i = 0; i < name.length; i++) {
            all[info.length + capabilities.length + i] = name[i];
        }
        return all;
    }

    /** The Nordic legacy DFU bootloader's service and characteristics. */
    private static final UUID DFU_SERVICE = UUID.fromString("00001530-1212-efde-1523-785feabcd123"),
            DFU_CONTROL = UUID.fromString("00001531-1212-efde-1523-785feabcd123"),
            DFU_PACKET = UUID.fromString("00001532-1212-efde-1523-785feabcd123"),
            DFU_VERSION = UUID.fromString("00001534-1212-efde-1523-785feabcd123");
    /** True while the watch runs its bootloader (after enterDfuMode, until the new image is activated). */
    public boolean inBootloader;
    /** The last image the bootloader took, and its init packet (type, revision, app version, softdevices, CRC16). */
    public byte[] image = new byte[0], initPacket = new byte[0];
    public int rssi = -58;

    /** The bootloader's address: the watch's with the last byte one higher, as Nordic bootloaders do. */
    public String bootloaderAddress() {
        int last = Integer.parseInt(address.substring(15), 16) + 1;
        return address.substring(0, 15) + String.format("%02X", last & 0xFF);
    }

    /** Advertises once a second to every LE scan on the phone, under its name and address (the bootloader's in DFU mode). */
    public FakeWatch advertise() {
        handler.post(advertising);
        return this;
    }

    private final Runnable advertising = new Runnable() {
        @Override
        public void run() {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            String advertisedName = inBootloader ? "DfuTarg" : name;
            BluetoothDevice device = adapter.getRemoteDevice(inBootloader ? bootloaderAddress() : address);
            byte[] record = new byte[advertisedName.length() + 2];
            record[0] = (byte) (advertisedName.length() + 1);
            record[1] = 0x09;
            System.arraycopy(advertisedName.getBytes(), 0, record, 2, advertisedName.length());
            for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                scan.onLeScan(device, rssi, record);
            }
            handler.postDelayed(this, 1000);
        }
    };

    /** enterDfuMode: the watch restarts into its bootloader, dropping the app's link. */
    private void enterBootloader() {
        inBootloader = true;
        BluetoothDevice boot = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(bootloaderAddress());
        shadowOf(boot).setName("DfuTarg");
        shadowOf(boot).setGattConnectionInterceptor(new Bootloader());
        handler.post(this::goOutOfRange);
    }

    /** The bootloader's side of the legacy DFU protocol that the Nordic library speaks. */
    private class Bootloader extends BluetoothGattCallback implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {
        private static final int SIZES = 1, INIT = 2, IMAGE = 3;
        private BluetoothGatt link;
        private BluetoothGattCallback library;
        private BluetoothGattCharacteristic control;
        private int expecting, imageSize, receiptEvery, packets;
        private final java.io.ByteArrayOutputStream received = new java.io.ByteArrayOutputStream(), init = new java.io.ByteArrayOutputStream();

        @Override
        public void onNewGattConnection(BluetoothGatt newGatt) {
            link = newGatt;
            ShadowBluetoothGatt shadow = shadowOf(link);
            library = shadow.getGattCallback();
            shadow.setGattCallback(this);
            BluetoothGattService service = new BluetoothGattService(DFU_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            control = new BluetoothGattCharacteristic(DFU_CONTROL, BluetoothGattCharacteristic.PROPERTY_WRITE
                    | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
            control.addDescriptor(new BluetoothGattDescriptor(BleService.CCCD_UUID, BluetoothGattDescriptor.PERMISSION_WRITE));
            // DFU version 0.8, read-only: the phone blanking it before a read does not change what the bootloader answers.
            BluetoothGattCharacteristic version = new BluetoothGattCharacteristic(DFU_VERSION,
                    BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ) {
                @Override
                public boolean setValue(byte[] value) {
                    return super.setValue(new byte[]{8, 0});
                }
            };
            version.setValue(new byte[0]);
            service.addCharacteristic(control);
            service.addCharacteristic(new BluetoothGattCharacteristic(DFU_PACKET,
                    BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
            service.addCharacteristic(version);
            shadow.addDiscoverableService(service);
            shadow.allowCharacteristicNotification(control);
            handler.post(() -> shadow.notifyConnection(bootloaderAddress()));
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            library.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            library.onServicesDiscovered(g, status);
        }

        /** Answered a moment later, as a device does: the library only looks after it has started waiting. */
        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            handler.post(() -> library.onDescriptorWrite(g, descriptor, status));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            library.onCharacteristicRead(g, characteristic, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            library.onMtuChanged(g, mtu, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            // Taken before the library hears of it: it writes its next packet from inside the callback.
            if (characteristic.getUuid().equals(DFU_PACKET)) {
                onPacket(characteristic.getValue());
            } else {
                onCommand(characteristic.getValue());
            }
            library.onCharacteristicWrite(g, characteristic, status);
        }

        /** Control point: 1 start, 2 init packet (0 begin, 1 end), 3 receive image, 4 validate, 5 activate and reset, 6 reset, 8 receipt every n packets. */
        private void onCommand(byte[] op) {
            switch (op[0]) {
                case 1:
                    expecting = SIZES;
                    break;
                case 2:
                    expecting = op[1] == 0 ? INIT : 0;
                    if (op[1] == 0) {
                        init.reset();
                    } else {
                        respond(2, 1);
                    }
                    break;
                case 3:
                    expecting = IMAGE;
                    received.reset();
                    packets = 0;
                    break;
                case 4:
                    byte[] dat = init.toByteArray();
                    int crc = dat.length < 2 ? -1 : (dat[dat.length - 2] & 0xFF) | (dat[dat.length - 1] & 0xFF) << 8;
                    respond(4, received.size() == imageSize && crc == crc16(received.toByteArray()) ? 1 : 5);
                    break;
                case 5:
                    image = received.toByteArray();
                    initPacket = init.toByteArray();
                    firmwareVersion = (initPacket[4] & 0xFF) | (initPacket[5] & 0xFF) << 8;
                    restart();
                    break;
                case 6:
                    restart();
                    break;
                case 8:
                    receiptEvery = (op[1] & 0xFF) | (op[2] & 0xFF) << 8;
                    break;
                default:
                    break;
            }
        }

        private void onPacket(byte[] data) {
            if (expecting == SIZES) {
                // The start packet holds three little-endian 32-bit sizes: softdevice, bootloader
                // and application. Only the application size in bytes 8 to 11 is read here. The
                // softdevice and bootloader sizes in bytes 0 to 7, and the image type sent with op
                // 1, are ignored, whereas a legacy Nordic bootloader takes them into account.
                imageSize = (data[8] & 0xFF) | (data[9] & 0xFF) << 8 | (data[10] & 0xFF) << 16 | (data[11] & 0xFF) << 24;
                expecting = 0;
                respond(1, 1);
            } else if (expecting == INIT) {
                init.write(data, 0, data.length);
            } else if (expecting == IMAGE) {
                received.write(data, 0, data.length);
                int size = received.size();
                if (size >= imageSize) {
                    expecting = 0;
                    respond(3, 1);
                } else if (receiptEvery > 0 && ++packets % receiptEvery == 0) {
                    notifyLibrary(new byte[]{0x11, (byte) size, (byte) (size >> 8), (byte) (size >> 16), (byte) (size >> 24)});
                }
            }
        }

        private void respond(int op, int status) {
            notifyLibrary(new byte[]{0x10, (byte) op, (byte) status});
        }

        private void notifyLibrary(byte[] value) {
            handler.post(() -> {
                control.setValue(value);
                library.onCharacteristicChanged(link, control);
            });
        }

        /** The bootloader drops the link and the watch comes back as itself, running the image it has. */
        private void restart() {
            handler.post(() -> {
                inBootloader = false;
                shadowOf(link).notifyDisconnection(bootloaderAddress());
            });
        }
    }

    /** CRC-16 of a Nordic init packet. */
    private static int crc16(byte[] data) {
        int crc = 0xFFFF;
        for (byte b : data) {
            crc = ((crc >> 8) | (crc << 8)) & 0xFFFF;
            crc ^= b & 0xFF;
            crc ^= (crc & 0xFF) >> 4;
            crc ^= (crc << 12) & 0xFFFF;
            crc ^= ((crc & 0xFF) << 5) & 0xFFFF;
        }
        return crc;
    }
}
