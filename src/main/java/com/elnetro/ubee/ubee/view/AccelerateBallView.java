/*
 * setTotalLevel clamps the target and schedules stepRunnable on the view. Each run moves level one
 * step toward the target, redraws, reports the percent and reposts itself until level equals the
 * target. onDraw reads level to fill the circle from the bottom, so the fill animates as the
 * runnable steps.
 */
package com.elnetro.ubee.ubee.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ball filled from the bottom up to its level, out of MAX_LEVEL. setTotalLevel sets the target;
 * the shown level moves towards it one step per refresh.
 */
public class AccelerateBallView extends View {

    /**
     * Full scale: levels and targets run from 0 to 10000, so 1% is 100 units.
     */
    public static final int MAX_LEVEL = 10000;

    /**
     * Level units added on each refresh.
     */
    public enum Speed {
        superFast(100);

        private final int step;

        Speed(int step) {
            this.step = step;
        }
    }

    /**
     * Milliseconds between two refreshes.
     */
    public enum RefreshSpeed {
        superFast(10);

        private final int interval;

        RefreshSpeed(int interval) {
            this.interval = interval;
        }
    }

    public enum GalleryType {
        Animation,
        AnimationAndPercent
    }

    public interface AccelerateBallUpdateListener {
        /**
         * The shown level in percent, on every step.
         */
        void updateLeveUp(int level);

        /**
         * Called with 100 when the ball is full.
         */
        void endLeveUp(int percent);
    }

    private int level;
    private int totalLevel;
    private Speed speedType = Speed.superFast;
    private RefreshSpeed refreshSpeedType = RefreshSpeed.superFast;
    private GalleryType galleryType = GalleryType.Animation;
    private AccelerateBallUpdateListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Moves up or down toward totalLevel but never past it. From 0 to a target of 250 with a step
     * of 100, it shows 100, then 200, then 250, in three runs 10 ms apart.
     */
    private final Runnable stepRunnable = new Runnable() {
        @Override
        public void run() {
            if (level < totalLevel) {
                level = Math.min(level + speedType.step, totalLevel);
            } else {
                level = Math.max(level - speedType.step, totalLevel);
            }
            invalidate();
            if (listener != null) {
                // Integer division truncates, so level 250 reports 2.
                listener.updateLeveUp(level * 100 / MAX_LEVEL);
            }
            // Once level reaches the target it stops reposting. endLeveUp fires only when the
            // target reached is MAX_LEVEL, so stopping below full reports nothing more.
            if (level != totalLevel) {
                postDelayed(this, refreshSpeedType.interval);
            } else if (level == MAX_LEVEL && listener != null) {
                listener.endLeveUp(100);
            }
        }
    };

    public AccelerateBallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTotalLevel(int totalLevel) {
        // Clamped to the range 0 to MAX_LEVEL: -5 becomes 0 and 12000 becomes 10000.
        this.totalLevel = Math.max(0, Math.min(totalLevel, MAX_LEVEL));
        // Dropping any pending run first keeps a single chain going; two chains would each step
        // level and double the speed.
        removeCallbacks(stepRunnable);
        postDelayed(stepRunnable, refreshSpeedType.interval);
    }

    public void setSpeedType(Speed speedType) {
        this.speedType = speedType;
    }

    public void setRefreshSpeedType(RefreshSpeed refreshSpeedType) {
        this.refreshSpeedType = refreshSpeedType;
    }

    public void setGalleryType(GalleryType galleryType) {
        this.galleryType = galleryType;
    }

    public void setAccelerateBallUpdateListener(AccelerateBallUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) - 2;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(Color.rgb(30, 136, 229));
        canvas.drawCircle(cx, cy, radius, paint);
        canvas.save();
        // The clip's top edge rises with level. At 0 it sits at the circle's bottom, so nothing is
        // filled; halfway it is at cy; at MAX_LEVEL it is at the top and the whole circle fills.
        canvas.clipRect(0, cy + radius - 2 * radius * level / MAX_LEVEL, getWidth(), getHeight());
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(144, 202, 249));
        canvas.drawCircle(cx, cy, radius, paint);
        canvas.restore();
        if (galleryType == GalleryType.AnimationAndPercent) {
            paint.setColor(Color.BLACK);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(radius / 2);
            // The baseline sits a third of the text size below the centre, so the percent text
            // looks vertically centred.
            canvas.drawText(level * 100 / MAX_LEVEL + "%", cx, cy + paint.getTextSize() / 3, paint);
        }
    }
}
