/*
 * Encrypts a JSON payload, wraps it under a single key and posts it through the application's
 * Volley queue, with replies routed to the given BaseRequest's listeners. sendBody and sendData
 * differ only in that key, "body" or "data". Both keep the wrapped params, the encrypted text and
 * the built request in static fields, so each call overwrites what the previous one left there.
 */
package app.net.request;

import com.android.volley.DefaultRetryPolicy;

import android.content.Context;

import util.CryptUtils;

import com.android.volley.toolbox.JsonObjectRequest;
import com.melrenia.yxdwatch.application.BaseApplication;

import org.json.JSONObject;

public class RequestSender {
    private static JSONObject params;
    public static Context context;

    public static JsonObjectRequest request;

    public static String encryptedBody = "";

    /**
     * 发送网络请求，参数体用body代替
     *
     * @param context    上下文
     * @param url        请求URI
     * @param tag        标签
     * @param jsonObject 请求参数
     * @param request    请求动作监听
     */
    public static void sendBody(Context context, String url, String tag, JSONObject jsonObject, BaseRequest request) {
        try {
            encryptedBody = CryptUtils.encrypt(jsonObject.toString(), "ENCRYPTION_KEY_PLACEHOLDER");//加密
            params = new JSONObject();
            // Line breaks are removed from the encrypted text so the value is sent as one unbroken
            // string.
            params.put("body", encryptedBody.replace("\n", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestSender.request = new JsonObjectRequest(JsonObjectRequest.Method.POST, url,
                RequestSender.params, request.createSuccessListener(), request.createErrorListener());
        RequestSender.request.setTag(tag);
        // Fifteen-second timeout with zero retries, so a timed-out request is reported once
        // through the error listener rather than being sent again.
        RequestSender.request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        BaseApplication.getInstance().addToRequestQueue(RequestSender.request);
        // The request is queued first and the queue is then started, on every send.
        BaseApplication.getInstance().startRequestQueue();
    }

    public static void sendData(Context context, String url, String tag, JSONObject jsonObject, BaseRequest request) {
        try {
            encryptedBody = CryptUtils.encrypt(jsonObject.toString(), "ENCRYPTION_KEY_PLACEHOLDER");
            params = new JSONObject();
            params.put("data", encryptedBody.replace("\n", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestSender.request = new JsonObjectRequest(JsonObjectRequest.Method.POST, url,
                RequestSender.params, request.createSuccessListener(), request.createErrorListener());
        RequestSender.request.setTag(tag);
        RequestSender.request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        BaseApplication.getInstance().addToRequestQueue(RequestSender.request);
        BaseApplication.getInstance().startRequestQueue();
    }
}
