/*
 * Sends one switch command to the band by broadcasting a built packet that stays inside the app's
 * own package.
 */
package util;

import android.content.Context;
import android.content.Intent;

import com.melrenia.yxdwatch.service.BleService;
import com.melrenia.yxdwatch.service.CommandBuilder;

/**
 * 首页测试按钮：手环静音开关（0 打开，2 关闭），经 BleService 的通知广播写入手环
 */
public class TestCommandHelper {

    /** CMD_SWITCH 的静音类型 */
    private static final byte SWITCH_MUTE = 4;

    public static void sendTestCommand(Context context, int mode) {
        context.sendBroadcast(new Intent(BleService.ACTION_NOTIFICATION_SEND_DATA).setPackage(context.getPackageName())
                .putExtra("count0", CommandBuilder.packet(CommandBuilder.CMD_SWITCH, new byte[]{SWITCH_MUTE, (byte) mode})));
    }
}
