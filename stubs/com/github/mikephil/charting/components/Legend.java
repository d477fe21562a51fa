/*
 * Stand-in for MPAndroidChart's Legend (the library is not served): the series labels under a chart (not drawn here).
 */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {

    public enum LegendForm { SQUARE }

    /** The legend is not drawn. */
    public void setForm(LegendForm form) {
    }
}
