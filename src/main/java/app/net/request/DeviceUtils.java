/*
 * Holds on/off state values and four-digit code strings from 0000 to 0012, and maps a reply object
 * onto a DeviceBean with Gson.
 */
package app.net.request;

import com.google.gson.Gson;
import com.melrenia.yxdwatch.network.javabean.DeviceBean;

import org.json.JSONObject;

public class DeviceUtils {

    public static final int STATE_ON = 1;
    public static final int STATE_OFF = 0;

    public static final String CODE_0000 = "0000";
    public static final String CODE_0001 = "0001";
    public static final String CODE_0002 = "0002";
    public static final String CODE_0003 = "0003";
    public static final String CODE_0004 = "0004";
    public static final String CODE_0005 = "0005";
    public static final String CODE_0006 = "0006";
    public static final String CODE_0007 = "0007";
    public static final String CODE_0008 = "0008";
    public static final String CODE_0009 = "0009";
    public static final String CODE_0010 = "0010";
    public static final String CODE_0011 = "0011";
    public static final String CODE_0012 = "0012";

    /**
     * Serialises the JSONObject back to text and lets Gson bind it, so keys that match no
     * DeviceBean field are ignored; a new Gson is built on each call.
     */
    public static DeviceBean parseDevice(JSONObject response) {
        Gson gson = new Gson();
        return gson.fromJson(response.toString(), DeviceBean.class);
    }
}
