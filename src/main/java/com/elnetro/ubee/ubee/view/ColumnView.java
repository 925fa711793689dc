/*
 * Draws a horizontal bar chart of available capacity, one row per channel in config.yValues, with
 * vertical tick lines at config.xValues. Each row holds a single bar whose image depends on the
 * capacity band. config must be set before the view is measured. onDraw lays out the rows, keeps
 * each channel's row centre in a ChannelBean, and stores the column width in xPositionStep before
 * drawColumn places the bars from both. An empty data list draws a blank grid, and a null list
 * draws nothing.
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
import android.view.View;

import com.elnetro.ubee.ubee.R;
import com.elnetro.ubee.ubee.bean.ChannelCapacityInfo;
import com.elnetro.ubee.ubee.util.DensityUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 空口容量
 */
public class ColumnView extends View {

    // 文字大小
    private int textSize;
    private static final int TEXT_SIZE_DP_COLUMNVIEW = 10;
    private Paint p;
    /**
     * Pixels per x interval, set in onDraw just before drawColumn uses it to size bars.
     */
    private float xPositionStep;
    private int width;
    private Context mContext;

    private static final int COLUMNVIEW_VALUE_HEIGHT = 18; // 柱状图每条柱子的高度

    private static final int xValueDistanceXaxis = 5; // 表格x轴与x轴刻度值的距离

    private static final int yValueDistanceYaxis = 5; // 表格y轴与y轴刻度值的距离
	
	public static final int INIT_Y_NUMBER =10;

    private static final int yaxisDistanceValue = 1; // 表格y轴与其数值的距离

    /**
     * Vertical gap in pixels between rows, converted from Y_POSITION_STEP_DP in the constructor.
     */
    private int yPositionStep;

    private ColumnViewDrawConfig config;
    private List<ChannelCapacityInfo> data;

    private static final int Y_POSITION_STEP_DP = 30;

    /**
     * Only stores the reference, with no relayout or redraw triggered here.
     */
    public void setConfig(ColumnViewDrawConfig config) {
        this.config = config;
    }

    /**
     * The list is kept by reference and read on each draw and measure.
     */
    public void setData(List<ChannelCapacityInfo> data) {
        this.data = data;
    }

    public ColumnView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Sizes are converted from dp once, so text and row spacing follow screen density.
        textSize = DensityUtil.dip2px(context, TEXT_SIZE_DP_COLUMNVIEW);
        p = new Paint();
        p.setTextSize(textSize);
        yPositionStep = DensityUtil.dip2px(context, Y_POSITION_STEP_DP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data != null) {
            // An empty list or no y rows draws the blank grid. Both paths read config.xValues[0],
            // so at least one x value is required.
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
                // The label column is as wide as the largest y value's text. The grid begins 5dp
                // right of it and 5dp below the x label height.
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
                    // The first row is at twice rectStartY plus a step, and later rows add a step
                    // plus one bar height. With rectStartY 20, step 30 and bar 18 px, rows are at
                    // 70, 118 and 166.
                    if (i == 0) {
                        // 第一条y轴文字的位置
                        yPos = yPos + yPositionStep + yPos;
                    } else {
                        // 间隔高度
                        yPos = yPos + yPositionStep
                                + DensityUtil.dip2px(mContext, COLUMNVIEW_VALUE_HEIGHT);
                    }

                    // The label is right-aligned against the grid, with its baseline half a text
                    // height below the row centre.
                    canvas.drawText(yTxt, maxTextWidth - DensityUtil.getTextWidth(p, yTxt),
                            yPos + xTxtH / 2, p);
                    // Row centres are kept so drawColumn can match each channel to its row.
                    positions.add(new ChannelBean(v, yPos));
                }

                // A final step below the last row sets the grid bottom; with the numbers above,
                // that is 196.
                yPos = yPos + yPositionStep;
                p.setColor(Color.parseColor("#002537"));
                // The background is filled first so grid lines and bars paint over it.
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
                    // Tick i is at rectStartX + i * xPositionStep, from xValues.length - 1 equal
                    // intervals. For example, width 1000, start 40 and 6 values give 192 px steps.
                    // Middle labels centre on their tick, the first starts at it, and the last
                    // ends 2 px before it.
                    float textXValue = rectStartX + xPositionStep * i - textWidth / 2;
                    if (i == 0) {
                        textXValue += (textWidth / 2);
                    } else if (i == (config.xValues.length - 1)) {
                        textXValue = textXValue - textWidth / 2 - p.getStrokeWidth() * 2;
                    }

                    canvas.drawText(xTxt, textXValue, xTxtH, p);

                    // 竖线
                    float v = rectStartX + (xPositionStep * i);
                    // Half a stroke is taken off the last line so it is drawn within the view.
                    if (i == (config.xValues.length - 1)) {
                        v = v - p.getStrokeWidth() / 2;
                    }

                    canvas.drawLine(v, rectStartY, v, yPos, p);
                }
                // Bars are drawn over the grid and need xPositionStep as just computed.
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
        // The parameter and field are the same Paint in onDraw's call, so this colour reaches the
        // rect drawn with p.
        this.p.setColor(Color.parseColor("#002537"));
        // The label column width comes from the text "10", as there are no y labels here.
        int maxTextWidth = DensityUtil.getTextWidth(p, "10");// 获得字符串长度
        // The background covers everything below the x label height.
        canvas.drawRect(maxTextWidth, DensityUtil.getTextHeight(p, config.xValues[0] + ""), getWidth(), getHeight(), p);
        this.p.setColor(Color.parseColor("#A5AEB3"));
        float width = getWidth() - maxTextWidth;

        // 刻度个数大于0时按间隔数均分x轴宽度
        float xPositionStep = width / (config.xValues.length > 0 ? (config.xValues.length - 1) : config.xValues.length);
        // The local step shadows the field, so the blank grid does not change the bar scale.
        // Labels advance one step from the label column.
        float startX = maxTextWidth;
        for (int i = 0; i < config.xValues.length; i++) {
            String xTxt = config.xValues[i] + "";
            int textWidth = DensityUtil.getTextWidth(this.p, xTxt);
            // A label running past the right edge is moved back to finish 2dp inside it.
            if (textWidth + startX > getWidth()) {
                startX = getWidth() - textWidth - DensityUtil.dip2px(mContext, 2);
            }

            canvas.drawText(xTxt, startX, DensityUtil.getTextHeight(this.p, config.xValues[0] + ""), this.p);

            float v;
            // The vertical line sits at the first label's start, at the last pixel column for the
            // final label, and under a middle label's centre.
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
     * Height is label height + 5dp + (rows + 1) steps + rows × max(label height, bar height). With
     * 14, 5, 30, 18 and 3 rows: 14 + 5 + 120 + 54 = 193. It requires yValues and an xValues[0].
     */
    public int calcHeight() {
        int xTxtH = DensityUtil.getTextHeight(p, config.xValues[0] + "");
        int xValueDistanceXaxisPx = DensityUtil.dip2px(mContext, xValueDistanceXaxis);
        int columnViewValueHeight = DensityUtil.dip2px(mContext, COLUMNVIEW_VALUE_HEIGHT);
        float height = xTxtH + xValueDistanceXaxisPx + (config.yValues.size() + 1) * yPositionStep + Math.max(xTxtH, columnViewValueHeight) * config.yValues.size();
        return (int) Math.ceil(height);
    }

    /**
     * 画柱形图
     */
    private void drawColumn(List<ChannelBean> positions, float rectStartX, Canvas canvas) {
        // Images are decoded per draw and scaled to fill each bar's rectangle, since no source
        // rect is passed.
        Bitmap bitmap_blue = BitmapFactory.decodeResource(getResources(), R.drawable.juxing);
        Bitmap bitmap_red = BitmapFactory.decodeResource(getResources(), R.drawable.juxing_red);
        Bitmap bitmap_yellow = BitmapFactory.decodeResource(getResources(), R.drawable.juxing_yellow);
        Bitmap bitmap_green = BitmapFactory.decodeResource(getResources(), R.drawable.juxing_green);

        Iterator<ChannelCapacityInfo> it = this.data.iterator();
        while (it.hasNext()) {
            ChannelCapacityInfo data = it.next();
            RectF rectF = new RectF();
            float yPosition = getYPositionByChannel(data.getChannel(), positions);
            // A channel without a row has no place in the chart.
            if (yPosition == 0) {
                continue;
            }
            // The bar is centred vertically on the row centre, one bar height tall.
            int rectHight = DensityUtil.dip2px(mContext, COLUMNVIEW_VALUE_HEIGHT);
            rectF.top = yPosition - rectHight / 2;
            rectF.left =  rectStartX + p.getStrokeWidth();
            // Length is capacity / 20 intervals. At a 192 px step, a capacity of 75 reaches 720 px
            // past the frame line.
            rectF.right = rectStartX + p.getStrokeWidth() + (data.getAvailableCapacity() == 0 ? 0
                    : data.getAvailableCapacity() / (float) 20 * xPositionStep);
            rectF.bottom = yPosition + rectHight / 2;
            // Bands run low to high: above 0 and below 25, 25 below 50, 50 below 75, and 75
            // through 100. Zero or anything outside that range draws no bar.
            if (data.getAvailableCapacity() > 0 && data.getAvailableCapacity() < 25) {            //容量等级1
                canvas.drawBitmap(bitmap_red, null, rectF, p);
            } else if (data.getAvailableCapacity() >= 25 && data.getAvailableCapacity() < 50) {    //容量等级2
                canvas.drawBitmap(bitmap_yellow, null, rectF, p);
            } else if (data.getAvailableCapacity() >= 50 && data.getAvailableCapacity() < 75) {    //容量等级3
                canvas.drawBitmap(bitmap_green, null, rectF, p);
            } else if (data.getAvailableCapacity() >= 75 && data.getAvailableCapacity() <= 100) {    //容量等级4
                canvas.drawBitmap(bitmap_blue, null, rectF, p);
            }
        }
    }

    /**
     * Returns the first matching row, or 0 when no row has the channel, which drawColumn skips.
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
        // An empty list takes the specs as passed. Otherwise, even for a null list, the height
        // comes from calcHeight, which needs config.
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
        // Chooses the value whose text sets the label column width. get(0) fails on an empty list,
        // which onDraw rules out first.
        int maxValue = values.get(0);
        for (int i = 1; i < values.size(); i++) {
            if (maxValue + "".length() < values.get(i) + "".length()) {
                maxValue = values.get(i);
            }
        }
        return maxValue;
    }

    /**
     * Links a channel value from config.yValues to its row's centre y, filled in by onDraw and
     * looked up by getYPositionByChannel.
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
