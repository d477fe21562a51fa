/*
 * Wraps a Volley JSON request's callbacks so that subclasses receive decrypted replies.
 * createSuccessListener decrypts the reply's "result" field and passes the parsed object to
 * onSuccessResponse. createErrorListener, and any decryption or parse failure, both end in
 * onErrorResponse with a NetworkError. The listener fields are static, so the constructor and each
 * create call replace the listeners seen through every instance. RequestSender calls both create
 * methods when it builds a request.
 */
package app.net.request;

import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import android.content.Context;

import util.CryptUtils;

import org.json.JSONObject;

public abstract class BaseRequest {
    public Context context;

    public static Response.Listener<JSONObject> successListener;
    public static Response.ErrorListener errorListener;

    public BaseRequest(Context context, Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener) {
        this.context = context;
        BaseRequest.successListener = successListener;
        BaseRequest.errorListener = errorListener;
    }

    public Response.Listener<JSONObject> createSuccessListener() {
        successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject obj = null;
                try {
                    // The response carries an encrypted "result" string, which is decrypted and
                    // parsed before the subclass sees it; an answer that can't be read is an error.
                    String result = CryptUtils.decrypt(response.optString("result"), "ENCRYPTION_KEY_PLACEHOLDER");
                    obj = new JSONObject(result);
                    BaseRequest.this.onSuccessResponse(obj);
                } catch (Exception e) {
                    e.printStackTrace();
                    // obj stays null only when decryption or parsing fails, so only those failures
                    // are reported; an exception thrown from onSuccessResponse itself is printed
                    // but not passed to onErrorResponse.
                    if (obj == null) {
                        BaseRequest.this.onErrorResponse(new NetworkError(e));
                    }
                }
            }
        };
        return successListener;
    }

    public Response.ErrorListener createErrorListener() {
        errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                BaseRequest.this.onErrorResponse(new NetworkError(error));
            }
        };
        return errorListener;
    }

    public abstract void onErrorResponse(NetworkError error);

    public abstract void onSuccessResponse(JSONObject response);

}
