/*
 * Stand-in for the Realsil SDK's OTA device info (com.realsil.sdk, not served): keeps what the
 * device-info query reads (info, image versions, image sizes, battery).
 */
package com.realsil.sdk.dfu.model;

import com.realsil.sdk.core.utility.DataConverter;

public class OtaDeviceInfo {

    private final int state, protocolType;
    private byte[] info = new byte[0], imageVersions = new byte[0], imageSizes = new byte[0];
    private int batteryLevel;

    public OtaDeviceInfo(int state, int protocolType) {
        this.state = state;
        this.protocolType = protocolType;
    }

    public void parseX0011(byte[] data) {
        info = data == null ? new byte[0] : data.clone();
    }

    public void appendImageVersionBytes(byte[] data) {
        imageVersions = append(imageVersions, data);
    }

    public void appendImageSessionSizeBytes(byte[] data) {
        imageSizes = append(imageSizes, data);
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    private static byte[] append(byte[] a, byte[] b) {
        if (b == null) {
            return a;
        }
        byte[] all = new byte[a.length + b.length];
        System.arraycopy(a, 0, all, 0, a.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    @Override
    public String toString() {
        return "OtaDeviceInfo{state=" + state + ", protocolType=" + protocolType + ", info=" + DataConverter.bytes2HexWithSeparate(info)
                + ", imageVersions=" + DataConverter.bytes2HexWithSeparate(imageVersions)
                + ", imageSizes=" + DataConverter.bytes2HexWithSeparate(imageSizes) + ", batteryLevel=" + batteryLevel + "}";
    }
}
