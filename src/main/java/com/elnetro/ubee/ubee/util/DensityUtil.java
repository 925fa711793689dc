/*
 * Three stateless conversions, each reading only its arguments and the display metrics.
 */
package com.elnetro.ubee.ubee.util;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Screen-density and text-size helpers for the chart views.
 */
public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 +
        // 0.5 = 5 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getTextWidth(Paint paint, String str) {
        return (int) Math.ceil(paint.measureText(str));
    }

    public static int getTextHeight(Paint paint, String str) {
        Rect bounds = new Rect();
        // These are the bounds of the actual glyphs, so the height depends on the text itself, and
        // an empty string gives 0.
        paint.getTextBounds(str, 0, str.length(), bounds);
        return bounds.height();
    }
}
