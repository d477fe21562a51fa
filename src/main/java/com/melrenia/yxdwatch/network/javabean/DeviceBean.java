package com.melrenia.yxdwatch.network.javabean;

/**
 * 设备接口的应答，由 DeviceUtils.parseDevice 用 Gson 按字段名填入
 */
public class DeviceBean {

    /** 结果码，DeviceUtils.CODE_0000 .. CODE_0012 */
    public String code;

    /** DeviceUtils.STATE_ON / STATE_OFF */
    public int state;
}
