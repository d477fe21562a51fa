/*
 * Reads a friend request reply. Static helpers count the pending requests in its data array, or
 * turn each element into one instance holding the request id, name and message. A reply without a
 * data array counts as zero requests and parses to null.
 */
package records;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 好友请求列表（gFRL）的回复：data 为待处理的请求，每条有 c_fid（请求号）、c_name、c_message。
 * 解析出的每个对象是一条请求。
 */
public class FriendCountParser {

    public String c_fid;
    public String c_name;
    public String c_message;

    public String getFriendId() {
        return c_fid;
    }

    /** 待处理的请求数 */
    public static int parseCount(JSONObject reply) {
        JSONArray data = reply.optJSONArray("data");
        // A missing data key, or one that isn't an array, counts as 0.
        return data == null ? 0 : data.length();
    }

    public static boolean hasNewRequest(JSONObject reply) {
        // True for one or more pending requests.
        return parseCount(reply) > 0;
    }

    /** 请求列表；回复中没有 data 时为 null */
    public static ArrayList<FriendCountParser> parseList(JSONObject reply) {
        JSONArray data = reply.optJSONArray("data");
        if (data == null) {
            // Null here but an empty list for an empty data array, so callers must handle both.
            return null;
        }
        ArrayList<FriendCountParser> list = new ArrayList<FriendCountParser>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.optJSONObject(i);
            FriendCountParser request = new FriendCountParser();
            // Missing keys become empty strings through optString.
            request.c_fid = item.optString("c_fid");
            request.c_name = item.optString("c_name");
            request.c_message = item.optString("c_message");
            list.add(request);
        }
        return list;
    }
}
