/*
 * Stand-in for MPAndroidChart's YAxis (the library is not served): a chart's left or right axis.
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
