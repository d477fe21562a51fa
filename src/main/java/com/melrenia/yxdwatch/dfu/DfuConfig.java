/*
 * Holds fixed settings for a DFU firmware upgrade: the firmware file suffix, a key string, a
 * Bluetooth service UUID, a block size, a timeout and numbered flag and integer options. The class
 * has no methods or state, so callers read these values directly.
 */
package com.melrenia.yxdwatch.dfu;

/**
 * DFU 升级配置参数
 */
public class DfuConfig {

    //升级固件的后缀名
    public static final String FILE_SUFFIX = "bin";

    /**
     * 后台密钥
     */
    public static final String KEY_HEX = "YOUR_DFU_KEY_HEX";

    //蓝牙的Service uuid
    public static final String SERVICE_UUID = "0000d0ff-3c17-d293-8e48-14fe2e4da212";


    //升级选项
    public static final int OPTION_5 = 0;
    public static final boolean OPTION_6 = false;
    public static final boolean OPTION_7 = true;

    //升级配置
    public static final int BLOCK_SIZE = 16;
    /**
     * These are compile-time constants, which Java copies into each class that reads them, so
     * changing a value means recompiling those callers too.
     */
    public static final int TIMEOUT_SECONDS = 30;
    public static final boolean OPTION_4 = true;
    public static final boolean OPTION_8 = false;
    public static final boolean OPTION_9 = false;
    public static final boolean OPTION_10 = false;
    public static final boolean OPTION_1 = false;
    public static final boolean OPTION_11 = false;
    public static final boolean OPTION_12 = false;
    public static final boolean OPTION_2 = true;
    /**
     * Unlike the boolean flags around it, this option and OPTION_19 are integers, both set to 0.
     */
    public static final int OPTION_14 = 0;
    public static final boolean OPTION_15 = true;
    public static final boolean OPTION_16 = false;
    public static final boolean OPTION_17 = false;
    public static final boolean OPTION_3 = true;
    public static final boolean OPTION_18 = true;
    public static final int OPTION_19 = 0;
    public static final boolean OPTION_20 = false;
}
