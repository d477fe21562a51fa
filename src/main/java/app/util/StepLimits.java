/*
 * Holds the step-goal bounds and the external storage paths used for firmware and photos.
 */
package app.util;

import android.os.Environment;

/**
 * 目标步数的范围（以 1000 步为一档）和应用使用的存储目录。
 */
public class StepLimits {

    public static final int MIN = 1000;
    public static final int MAX = 30000;
    /**
     * 8000 steps.
     */
    public static final int DEFAULT = MIN + 7000;
    /**
     * Number of 1000-step levels: (30000 − 1000) / 1000 + 1 = 30.
     */
    public static final int COUNT = (MAX - MIN) / 1000 + 1;

    public static final int MIN_STEPS = MIN, MAX_STEPS = MAX, DEFAULT_STEPS = DEFAULT;
    public static final int MIN_GOAL = MIN, MAX_GOAL = MAX, DEFAULT_GOAL = DEFAULT;
    public static final int minTargetSteps = MIN, maxTargetSteps = MAX, defaultTargetSteps = DEFAULT;

    /** 固件下载目录 */
    public static String FIRMWARE_DIR = Environment.getExternalStorageDirectory() + "/BleHeart";
    /** 头像目录 */
    public static String photoDirectory = Environment.getExternalStorageDirectory() + "/BleHeart/photo";
}
