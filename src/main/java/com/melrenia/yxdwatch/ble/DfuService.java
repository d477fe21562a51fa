/*
 * Firmware-update service from the Nordic DFU library. Its only change is that tapping the
 * progress notification opens BleDfuActivity.
 */
package com.melrenia.yxdwatch.ble;

import android.app.Activity;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * Nordic DFU 升级服务：升级进度通知点开后回到固件升级页面
 */
public class DfuService extends DfuBaseService {

    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return BleDfuActivity.class;
    }
}
