/*
 * Rounds a double to two decimals, with halves going away from zero.
 */
package com.elnetro.ubee.ubee.util;

import java.math.BigDecimal;

/**
 * 格式化数字
 * */
public class NumberFormat {
    public static double roundToTwoPlaces(double d)
    {
        // valueOf uses the double's shortest decimal text, so 2.675 gives 2.68.
        BigDecimal bg = BigDecimal.valueOf(d);
        return bg.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

}
