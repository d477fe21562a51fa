/*
 * Holds one BLE scan result for the device list: the BluetoothDevice, the signal strength (RSSI)
 * it was heard at, and an integer status.
 */
package com.melrenia.yxdwatch.ble;

import android.bluetooth.BluetoothDevice;

public class ScannedDevice {
	int rssi;
	BluetoothDevice device;
	int status;

	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public BluetoothDevice getDevice() {
		return device;
	}
	public void setDevice(BluetoothDevice device) {
		this.device = device;
	}
	public int getRssi() {
		return rssi;
	}
	public void setRssi(int rssi) {
		this.rssi = rssi;
	}


}
