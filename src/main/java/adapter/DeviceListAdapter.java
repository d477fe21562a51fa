/*
 * Keeps scanned bracelets in a list view, one row per Bluetooth address. Scan results go through
 * addDevice into devices, where a repeat address replaces the older entry. The view reads only
 * shown, a copy taken by refreshDevices, so new results reach the rows after the next refresh and
 * a later notifyDataSetChanged. clearDevices empties both lists and tells the view at once.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melrenia.yxdwatch.R;
import com.melrenia.yxdwatch.ble.ScannedDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索到的手环列表：每个地址一行（名称、地址、信号强度），同一地址再次搜到时更新信号强度
 */
public class DeviceListAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Every scan result so far, at most one entry per address, in first-seen order.
     */
    private final List<ScannedDevice> devices = new ArrayList<ScannedDevice>();
    /**
     * The snapshot the rows are drawn from; getCount, getItem, getScannedDevice and getView read
     * only this list.
     */
    private List<ScannedDevice> shown = new ArrayList<ScannedDevice>();

    public DeviceListAdapter(Context context) {
        this.context = context;
    }

    public void addDevice(ScannedDevice device) {
        String address = device.getDevice().getAddress();
        // Linear search by address: a hit replaces the entry in place and keeps its position, so a
        // new signal strength updates the same row instead of adding one.
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).getDevice().getAddress().equals(address)) {
                devices.set(i, device);
                return;
            }
        }
        devices.add(device);
    }

    /** 列表显示最新的搜索结果 */
    public void refreshDevices() {
        // Copies the list, so later addDevice calls leave the rows unchanged until the next
        // refresh.
        shown = new ArrayList<ScannedDevice>(devices);
    }

    public void clearDevices() {
        devices.clear();
        shown = new ArrayList<ScannedDevice>();
        notifyDataSetChanged();
    }

    public ScannedDevice getScannedDevice(int position) {
        return shown.get(position);
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public Object getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_ble_device, parent, false);
        // Fills name, address and signal strength with a unit, e.g. RSSI -60 shows as "-60 dBm".
        ScannedDevice device = shown.get(position);
        ((TextView) row.findViewById(R.id.ble_device_name)).setText(device.getDevice().getName());
        ((TextView) row.findViewById(R.id.ble_device_address)).setText(device.getDevice().getAddress());
        ((TextView) row.findViewById(R.id.ble_device_rssi)).setText(device.getRssi() + " dBm");
        return row;
    }
}
