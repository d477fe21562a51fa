/*
 * Builds the home screen's More popup with three entries and routes each tap to a HomeActivity
 * method. init must be called before show or onClick, since both use the popup it creates. A tap
 * dismisses the popup first and then calls the matching activity method.
 */
package menu;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.melrenia.yxdwatch.HomeActivity;
import com.melrenia.yxdwatch.R;

import app.store.UserSettings;

/**
 * 首页“更多”弹出菜单：遥控拍照、离线血压同步、健康测量。
 * 选中一项先关闭菜单，再调用首页的方法（带延时的方法在菜单关闭后打开下一个页面）。
 */
public class MoreMenu implements View.OnClickListener {

    private final HomeActivity activity;
    private PopupWindow popup;

    public MoreMenu(HomeActivity activity, UserSettings settings) {
        this.activity = activity;
    }

    public void init() {
        View content = LayoutInflater.from(activity).inflate(R.layout.home_more_menu, null);
        content.findViewById(R.id.more_menu_camera).setOnClickListener(this);
        content.findViewById(R.id.more_menu_offline_pressure).setOnClickListener(this);
        content.findViewById(R.id.more_menu_health).setOnClickListener(this);
        // The last argument makes the popup focusable; together with outsideTouchable, a tap
        // outside closes it.
        popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
    }

    /** 在 anchor 下方弹出，yOffset 为向上的偏移 */
    public void show(View anchor, int yOffset) {
        // The negative y offset moves the popup up by yOffset pixels; the x offset of zero lines
        // it up with the anchor's left edge.
        popup.showAsDropDown(anchor, 0, -yOffset);
    }

    @Override
    public void onClick(View view) {
        // Dismissed before dispatch, so the menu closes even when the health entry is ignored.
        popup.dismiss();
        int id = view.getId();
        if (id == R.id.more_menu_camera) {
            activity.openCamera(1);
        } else if (id == R.id.more_menu_offline_pressure) {
            activity.requestOfflinePressure();
        } else if (id == R.id.more_menu_health && activity.isDeviceConnected()) {
            activity.openHealthActivity(1);
        }
    }
}
