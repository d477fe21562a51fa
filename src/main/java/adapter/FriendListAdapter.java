/*
 * Lists incoming friend requests, one row per FriendCountParser showing its c_name and c_message.
 * Callers fill the list with addFriend or empty it with clearFriends, and neither of these tells
 * the view. A tap on a row passes that row's position and view to the ItemClickListener given at
 * construction.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melrenia.yxdwatch.R;

import java.util.ArrayList;
import java.util.List;

import records.FriendCountParser;

/**
 * 新朋友列表：每行一条好友请求（名字与留言），点击一行通知其位置
 */
public class FriendListAdapter extends BaseAdapter {

    /**
     * Receives the position of the tapped row; getFriend(position) returns its request.
     */
    public interface ItemClickListener {
        void onItemClick(int position, View v);
    }

    private final Context context;
    private final ItemClickListener listener;
    private final List<FriendCountParser> friends = new ArrayList<FriendCountParser>();

    public FriendListAdapter(Context context, ItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public FriendCountParser getFriend(int position) {
        return friends.get(position);
    }

    public void clearFriends() {
        friends.clear();
    }

    public void addFriend(FriendCountParser friend) {
        friends.add(friend);
    }

    @Override
    public int getCount() {
        return friends.size();
    }

    @Override
    public Object getItem(int position) {
        return friends.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when given; otherwise inflates the item layout without a parent.
        View row = convertView != null ? convertView : View.inflate(context, R.layout.new_friend_item, null);
        ((TextView) row.findViewById(R.id.tv_new_friend_name)).setText(friends.get(position).c_name);
        ((TextView) row.findViewById(R.id.tv_new_friend_message)).setText(friends.get(position).c_message);
        // Set again on every bind, so a recycled row reports its current position, not the one it
        // had before.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(position, v);
            }
        });
        return row;
    }
}
