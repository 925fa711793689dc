/*
 * Holds the x tick values and per-row channel values that both column charts lay out.
 */
package com.elnetro.ubee.ubee.view;

import java.util.List;

public class ColumnViewDrawConfig {

    public int[] xValues;

    public List<Integer> yValues;
}
