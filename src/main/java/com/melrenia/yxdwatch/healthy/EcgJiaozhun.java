/*
 * Calibration screen that reuses EcgMeasure unchanged and only switches its mode through the
 * launch intent.
 */
package com.melrenia.yxdwatch.healthy;

import android.os.Bundle;

/**
 * 血压校准：以校准模式（measure_type = "jiaozhun"）运行的 EcgMeasure
 */
public class EcgJiaozhun extends EcgMeasure {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate, because EcgMeasure reads measure_type from the intent
        // while it is being created.
        getIntent().putExtra("measure_type", "jiaozhun");
        super.onCreate(savedInstanceState);
    }
}
