/* Stand-in for the Realsil SDK's byte helpers (com.realsil.sdk, not served). */
package com.realsil.sdk.core.utility;

public class DataConverter {

    /** "01:02:0A", or "" for no bytes. */
    public static String bytes2HexWithSeparate(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; data != null && i < data.length; i++) {
            sb.append(i == 0 ? "" : ":").append(String.format("%02X", data[i] & 0xFF));
        }
        return sb.toString();
    }
}
