/* Stand-in for the Realsil SDK's OTA work mode (com.realsil.sdk, not served): a mode and its name's string id. */
package com.realsil.sdk.dfu.model;

public class OtaModeInfo {

    private final int workmode, nameResId;

    public OtaModeInfo(int workmode) {
        this(workmode, 0);
    }

    public OtaModeInfo(int workmode, int nameResId) {
        this.workmode = workmode;
        this.nameResId = nameResId;
    }

    public int getWorkmode() {
        return workmode;
    }
}
