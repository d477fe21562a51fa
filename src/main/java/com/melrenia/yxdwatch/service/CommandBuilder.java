package com.melrenia.yxdwatch.service;

/**
 * 手环指令与计步距离算法
 */
public class CommandBuilder {

    /** 算法1：步长取身高的 0.415 倍，返回公里 */
    public static float distanceByAlgorithm1(int heightCm, int steps) {
        return steps * heightCm * 0.415f / 100000f;
    }

    /** 算法2：步长取身高的 0.45 倍，返回公里 */
    public static float distanceByAlgorithm2(int heightCm, int steps) {
        return steps * heightCm * 0.45f / 100000f;
    }

    /** 旧固件：固定步长 0.7 米，返回公里 */
    public static float defaultDistance(int steps) {
        return steps * 0.7f / 1000f;
    }
}
