/*
 * Stand-in for the kankan wheel widget (an outside Android library that no registry serves as a
 * plain jar). Only what the app calls: it shows the adapter's items around the current one, keeps
 * the current item (a tapped item becomes current) and paints the shadow colours at both edges.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * Shows the adapter's items as a plain vertical list rebuilt on each change; unlike the kankan
 * library's wheel, it never scrolls or flings and calls no listeners.
 */
public class WheelView extends LinearLayout {

    private static final int CURRENT_ITEM_COLOR = Color.rgb(187, 222, 251);

    private AbstractWheelTextAdapter viewAdapter;
    private int currentItem;
    private int visibleItems = 5;
    private GradientDrawable topShadow;
    private GradientDrawable bottomShadow;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        showItems();
    }

    public void setVisibleItems(int count) {
        this.visibleItems = count;
        showItems();
    }

    /**
     * No range check here, unlike the library; an out-of-range index just leaves no item
     * highlighted.
     */
    public void setCurrentItem(int index) {
        this.currentItem = index;
        showItems();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setShadowColor(int start, int middle, int end) {
        int[] colors = {start, middle, end};
        topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
        invalidate();
    }

    /**
     * Shows up to visibleItems items, with the current one in the middle where the list allows.
     */
    private void showItems() {
        removeAllViews();
        if (viewAdapter == null) {
            return;
        }
        int count = viewAdapter.getItemsCount();
        int first = Math.max(0, Math.min(currentItem - visibleItems / 2, count - visibleItems));
        for (int i = first; i < count && i < first + visibleItems; i++) {
            final int index = i;
            View item = viewAdapter.getItem(i, null, this);
            item.setBackgroundColor(i == currentItem ? CURRENT_ITEM_COLOR : Color.TRANSPARENT);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(index);
                }
            });
            addView(item);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (topShadow != null) {
            int height = getHeight() / 6;
            topShadow.setBounds(0, 0, getWidth(), height);
            topShadow.draw(canvas);
            bottomShadow.setBounds(0, getHeight() - height, getWidth(), getHeight());
            bottomShadow.draw(canvas);
        }
    }
}
