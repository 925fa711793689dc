/*
 * Bundles a signal chart's x values, y tick values and x step. The constructor keeps the given
 * references without copying.
 */
package com.elnetro.ubee.ubee.view;

import java.util.List;

public class SignalDrawConfig {
    public List<Integer> xValues;
    public int[] yValues;
    public int xValueStep;

    public SignalDrawConfig(List<Integer> xValues, int[] yValues, int xValueStep) {
        this.xValues = xValues;
        this.yValues = yValues;
        this.xValueStep = xValueStep;
    }
}
