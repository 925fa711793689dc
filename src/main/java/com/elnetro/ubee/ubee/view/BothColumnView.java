/*
 * Draws a horizontal chart with two bars per channel: a WiFi interference bar and, directly below
 * it, a non-WiFi interference bar. Each row is one channel from config.yValues, and config.xValues
 * gives the vertical tick lines. config must be set before the view is measured. onDraw lays out
 * the rows, keeps each channel's row centre in a ChannelBean, and stores the column width in
 * xPositionStep. drawColumn then uses both to place the bars. An empty data list draws a blank
 * grid instead, and a null list draws nothing.
 */
package com.elnetro.ubee.ubee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.elnetro.ubee.ubee.R;
import com.elnetro.ubee.ubee.bean.ChannelInterferenceInfo;
import com.elnetro.ubee.ubee.util.DensityUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 双柱形图：wifi干扰和非wifi干扰
 */
public class BothColumnView extends View {

    // 文字大小
    private int textSize;
    private static final int TEXT_SIZE_DP_COLUMNVIEW = 10;
    private Paint p;
    /**
     * Pixels per x interval, computed in onDraw just before drawColumn reads it to scale bar
     * lengths.
     */
    private float xPositionStep;
    private int width;
    private Context mContext;

    private static final int COLUMNVIEW_VALUE_HEIGHT = 18; // 柱状图每条柱子的高度

    private static final int xValueDistanceXaxis = 5; // 表格x轴与x轴刻度值的距离

    private static final int yValueDistanceYaxis = 5; // 表格y轴与y轴刻度值的距离
	
	public static final int INIT_Y_NUMBER =10;

    /**
     * Vertical gap in pixels between rows, converted from Y_POSITION_STEP_DP in the constructor.
     */
    private int yPositionStep;

    private ColumnViewDrawConfig config;
    private List<ChannelInterferenceInfo> data;

    private static final int Y_POSITION_STEP_DP = 30;

    /**
     * This only stores the reference, so the caller must request layout or redraw itself.
     */
    public void setConfig(ColumnViewDrawConfig config) {
        this.config = config;
    }

    /**
     * The list is kept by reference; drawColumn iterates it on every draw.
     */
    public void setData(List<ChannelInterferenceInfo> data) {
        this.data = data;
    }

    public BothColumnView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Text size and row step are converted from dp once, so the chart scales with screen
        // density.
        textSize = DensityUtil.dip2px(context, TEXT_SIZE_DP_COLUMNVIEW);
        p = new Paint();
        p.setTextSize(textSize);
        yPositionStep = DensityUtil.dip2px(context, Y_POSITION_STEP_DP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data != null) {
            // An empty list and missing y rows both fall back to the blank grid. Both paths still
            // read config.xValues[0], so xValues needs at least one entry.
            if (data.isEmpty() || config.yValues == null || config.yValues.size() == 0) {
                drawEmptyView(canvas, p);
            } else {
                p.setStyle(Paint.Style.FILL);//充满
                p.setColor(Color.parseColor("#A5AEB3"));
                p.setAntiAlias(true);// 设置画笔的锯齿效果
                p.setStrokeWidth(1);

                // yAxis:y轴刻度画笔
                int maxTextWidth = DensityUtil.getTextWidth(p,
                        "" + getMaxValue(config.yValues));// 获得字符串长度
                // The y labels are right-aligned in a column as wide as the largest y value's
                // text, and the grid starts 5dp to its right. The x label height pushes the grid
                // down below the x labels.
                int xTxtH = DensityUtil.getTextHeight(p, config.xValues[0] + "");
                width = getWidth();

                // 矩形开始位置
                float rectStartX = maxTextWidth + DensityUtil.dip2px(mContext, xValueDistanceXaxis);
                float rectStartY = xTxtH + DensityUtil.dip2px(mContext, yValueDistanceYaxis);

                float yPos = rectStartY;
                List<ChannelBean> positions = new ArrayList<>();
                for (int i = 0; i < config.yValues.size(); i++) {
                    int v = config.yValues.get(i);
                    String yTxt = v + "";
                    // The first row sits at twice rectStartY plus one step. Each later row moves
                    // down one step plus two bar heights, leaving room for both bars. With
                    // rectStartY 20, step 30 and bar 18 px, rows fall at 70, 136 and 202.
                    if (i == 0) {
                        // 第一条y轴文字的位置
                        yPos = yPos + yPositionStep + yPos;
                    } else {
                        // 间隔高度
                        yPos = yPos + yPositionStep
                                + DensityUtil.dip2px(mContext, COLUMNVIEW_VALUE_HEIGHT)
                                * 2;
                    }

                    // The label's baseline sits half a bar plus half a text height below the row
                    // centre, near the seam between the WiFi and non-WiFi bars.
                    canvas.drawText(yTxt, maxTextWidth - DensityUtil.getTextWidth(p, yTxt),
                            yPos
                                    + DensityUtil.dip2px(mContext, COLUMNVIEW_VALUE_HEIGHT) / 2
                                    + xTxtH / 2, p);
                    // Each row centre is recorded so drawColumn can find where a channel's bars
                    // go.
                    positions.add(new ChannelBean(v, yPos));
                }

                // One more step below the last row closes the grid: with the numbers above and
                // three rows, the bottom is 232.
                yPos = yPos + yPositionStep;
                p.setColor(Color.parseColor("#002537"));
                // The dark background is filled before the grid lines and bars so they paint over
                // it. The label column lies left of rectStartX and stays uncovered.
                canvas.drawRect(rectStartX, rectStartY, width, yPos, p);
                p.setColor(Color.parseColor("#A5AEB3"));

                // 刻度个数大于0时按间隔数均分x轴宽度
                xPositionStep = (width - rectStartX)
                        / (config.xValues.length > 0 ? (config.xValues.length - 1)
                        : config.xValues.length);
                // 画y上面的线
                canvas.drawLine(rectStartX, rectStartY, width, rectStartY, p);

                // 画x上面的线
                canvas.drawLine(rectStartX, yPos, width, yPos, p);
                // 绘制x轴刻度值和竖线
                for (int i = 0; i < config.xValues.length; i++) {
                    String xTxt = config.xValues[i] + "";
                    int textWidth = DensityUtil.getTextWidth(p, xTxt);
                    // Tick i sits at rectStartX + i * xPositionStep, so the width splits into
                    // xValues.length - 1 equal intervals. Width 1000, start 40 and 6 values give a
                    // step of 192. Labels are centred on ticks, except the first starts at its
                    // tick and the last ends 2 px left of it, keeping both on screen.
                    float textXValue = rectStartX + xPositionStep * i - textWidth / 2;
                    if (i == 0) {
                        textXValue += (textWidth / 2);
                    } else if (i == (config.xValues.length - 1)) {
                        textXValue = textXValue - textWidth / 2 - p.getStrokeWidth() * 2;
                    }

                    canvas.drawText(xTxt, textXValue, xTxtH, p);

                    // 竖线
                    float v = rectStartX + (xPositionStep * i);
                    // The last line moves left by half the stroke width so it stays inside the
                    // view's right edge.
                    if (i == (config.xValues.length - 1)) {
                        v = v - p.getStrokeWidth() / 2;
                    }

                    canvas.drawLine(v, rectStartY, v, yPos, p);
                }
                // Bars are drawn last, on top of the grid, and rely on xPositionStep set above.
                drawColumn(positions, rectStartX, canvas);
            }
        }
    }

    /**
     * 画空的空白表格
     */
    private void drawEmptyView(Canvas canvas, Paint p) {
        // y轴刻度画笔
        p.setStyle(Paint.Style.FILL);//充满
        // In the call from onDraw, the parameter and the field are the same Paint, so this colour
        // applies to the rect drawn with p.
        this.p.setColor(Color.parseColor("#002537"));
        // With no y labels to measure, the label column is as wide as the text "10".
        int maxTextWidth = DensityUtil.getTextWidth(p, "10");// 获得字符串长度
        // The background fills the whole view below the x label height.
        canvas.drawRect(maxTextWidth, DensityUtil.getTextHeight(p, config.xValues[0] + ""), getWidth(), getHeight(), p);
        this.p.setColor(Color.parseColor("#A5AEB3"));
        float width = getWidth() - maxTextWidth;

        // 刻度个数大于0时按间隔数均分x轴宽度
        float xPositionStep = width / (config.xValues.length > 0 ? (config.xValues.length - 1) : config.xValues.length);
        // A local step hides the field, so the blank grid leaves the field unchanged. Labels start
        // at the label column and advance one step each.
        float startX = maxTextWidth;
        for (int i = 0; i < config.xValues.length; i++) {
            String xTxt = config.xValues[i] + "";
            int textWidth = DensityUtil.getTextWidth(this.p, xTxt);
            // A label that would pass the right edge is pulled back to end 2dp inside it, and
            // startX keeps that value.
            if (textWidth + startX > getWidth()) {
                startX = getWidth() - textWidth - DensityUtil.dip2px(mContext, 2);
            }

            canvas.drawText(xTxt, startX, DensityUtil.getTextHeight(this.p, config.xValues[0] + ""), this.p);

            float v;
            // The vertical line runs from the first label's left edge. For the final label it sits
            // at the view's last pixel column, and otherwise it sits under the middle of the
            // label.
            if (i == 0) {
                v = startX;
            } else if (i == (config.xValues.length - 1)) {
                v = getWidth() - 1;
            } else {
                v = startX + DensityUtil.getTextWidth(this.p, xTxt) / 2;
            }
            canvas.drawLine(v, DensityUtil.getTextHeight(this.p, config.xValues[0] + ""), v, getHeight(), this.p);
            startX += xPositionStep;
        }

        // y上面的线
        canvas.drawLine(maxTextWidth, DensityUtil.getTextHeight(this.p, config.xValues[0] + ""), maxTextWidth + width, DensityUtil.getTextHeight(this.p, config.xValues[0] + ""), this.p);

        // x轴底部的线
        canvas.drawLine(maxTextWidth, getHeight() - 1, getWidth(), getHeight() - 1, this.p);
    }

    /**
     * Height in pixels is the x label height, a 5dp gap, one step above each row plus one below
     * the last, and per row the larger of the label height and two bar heights. With label 14, gap
     * 5, step 30, bar 18 and 3 rows, that is 14 + 5 + 120 + 108 = 247. It needs config with
     * yValues and at least one xValues entry.
     */
    public int calcHeight() {
        int xTxtH = DensityUtil.getTextHeight(p, config.xValues[0] + "");
        int xValueDistanceXaxisPx = DensityUtil.dip2px(mContext, xValueDistanceXaxis);
        int columnViewValueHeight = DensityUtil.dip2px(mContext, COLUMNVIEW_VALUE_HEIGHT);
        float height = xTxtH + xValueDistanceXaxisPx + (config.yValues.size() + 1) * yPositionStep + Math.max(xTxtH, columnViewValueHeight * 2) * config.yValues.size();
        return (int) Math.ceil(height);
    }

    /**
     * 画柱形图
     */
    private void drawColumn(List<ChannelBean> positions, float rectStartX, Canvas canvas) {
        // The bar images are decoded on each draw. Because no source rect is given, each is
        // stretched to fill the rectangle it is drawn into.
        Bitmap bitmap_wifi = BitmapFactory.decodeResource(getResources(), R.drawable.column_a);
        Bitmap bitmap_nonwifi = BitmapFactory.decodeResource(getResources(), R.drawable.column_b);
        Bitmap bitmap_wifi_green = BitmapFactory.decodeResource(getResources(), R.drawable.column_green);
        Bitmap bitmap_wifi_yellow = BitmapFactory.decodeResource(getResources(), R.drawable.column_yellow);
        Bitmap bitmap_wifi_red = BitmapFactory.decodeResource(getResources(), R.drawable.column_red);

        Iterator<ChannelInterferenceInfo> it = this.data.iterator();
        while (it.hasNext()) {
            ChannelInterferenceInfo data = it.next();
            // 每段数据的yPosition坐标
            float yPosition = getYPositionByChannel(data.getChannel(), positions);
            // A channel without a row has no place in the chart.
            if (yPosition == 0) {
                continue;
            }
            RectF rectf_wifi = new RectF();
            RectF rectf_nonwifi = new RectF();
            // Each row holds a WiFi bar centred on the row centre and a non-WiFi bar of the same
            // height directly beneath it.
            int rectHight = DensityUtil.dip2px(mContext, COLUMNVIEW_VALUE_HEIGHT);
            // 上柱形（wifi干扰柱形矩形位置）
            rectf_wifi.top = yPosition - rectHight / 2;
            rectf_wifi.left = rectStartX + p.getStrokeWidth();
            // Bar length is value / 20 intervals: with a step of 192, a value of 50 spans 2.5
            // intervals, or 480 px past the frame line.
            rectf_wifi.right = rectStartX + p.getStrokeWidth() + data.getWiFiInterference() / (float) 20 * xPositionStep;
            rectf_wifi.bottom = yPosition + rectHight / 2;

            // The WiFi image is chosen by band: from 0 below 25, 25 below 50, 50 below 75, and 75
            // through 100. A value outside 0 to 100 draws no WiFi bar.
            if (data.getWiFiInterference() >= 0 && data.getWiFiInterference() < 25) {            //干扰等级1
                canvas.drawBitmap(bitmap_wifi, null, rectf_wifi, p);
            } else if (data.getWiFiInterference() >= 25 && data.getWiFiInterference() < 50) {    //干扰等级2
                canvas.drawBitmap(bitmap_wifi_green, null, rectf_wifi, p);
            } else if (data.getWiFiInterference() >= 50 && data.getWiFiInterference() < 75) {    //干扰等级3
                canvas.drawBitmap(bitmap_wifi_yellow, null, rectf_wifi, p);
            } else if (data.getWiFiInterference() >= 75 && data.getWiFiInterference() <= 100) {    //干扰等级4
                canvas.drawBitmap(bitmap_wifi_red, null, rectf_wifi, p);
            }

            // 下柱形（非wifi干扰）
            rectf_nonwifi.top = rectf_wifi.bottom;
            rectf_nonwifi.left = rectStartX + p.getStrokeWidth();
            // A zero non-WiFi value gives a zero-width bar. Unlike the WiFi bar, this one always
            // uses the same image.
            rectf_nonwifi.right = rectStartX + p.getStrokeWidth() + (data.getNonWiFiInterference() == 0 ? 0
                    : (data.getNonWiFiInterference() / (float) 20 * xPositionStep));
            rectf_nonwifi.bottom = rectf_wifi.bottom + rectHight;
            canvas.drawBitmap(bitmap_nonwifi, null, rectf_nonwifi, p);
        }
    }

    /**
     * Returns the first matching row, or 0 when none matches, which drawColumn skips.
     */
    private float getYPositionByChannel(int channel, List<ChannelBean> positions) {
        Iterator<ChannelBean> it = positions.iterator();
        while (it.hasNext()) {
            ChannelBean bean = it.next();
            if (bean.channel == channel) {
                return bean.channelAtYPosition;
            }
        }
        return 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An empty list keeps the incoming specs. Otherwise, including a null list, the height
        // comes from calcHeight, so config must be set by then.
        if (data != null && data.isEmpty()) {
            setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        } else {
            setMeasuredDimension(widthMeasureSpec, calcHeight());
        }
    }

    /**
     * *@Description:求集合中的最大值
     */
    public int getMaxValue(List<Integer> values) {
        // Picks the value whose text sets the y label column width. get(0) needs a non-empty list,
        // which onDraw checks before calling.
        int maxValue = values.get(0);
        for (int i = 1; i < values.size(); i++) {
            if (maxValue + "".length() < values.get(i) + "".length()) {
                maxValue = values.get(i);
            }
        }
        Log.e("", "max:" + maxValue);
        return maxValue;
    }

    /**
     * Pairs a channel from config.yValues with the y coordinate of its row centre; built in onDraw
     * and searched by getYPositionByChannel.
     */
    public class ChannelBean {
        public int channel;
        public float channelAtYPosition;

        public ChannelBean() {
        }

        public ChannelBean(int channel, float channelAtYPosition) {
            this.channel = channel;
            this.channelAtYPosition = channelAtYPosition;
        }
    }
}
