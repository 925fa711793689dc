/*
 * Draws a chart of nearby Wi-Fi access points. onDraw paints a dark plot area, writes the
 * config.yValues labels with a horizontal grid line for each, and writes the config.xValues
 * channel numbers along the bottom. As it places each channel label, it records the label's x
 * position in a ChannelBean list. That list goes to drawLineFive or drawLine, chosen by isFive,
 * which draw one picture per access point: its x position comes from the channel, its top edge
 * from the signal level, and the access point name sits above it. Nothing is drawn while data is
 * null.
 */
package com.elnetro.ubee.ubee.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.elnetro.ubee.ubee.R;
import com.elnetro.ubee.ubee.bean.WifiNearbyBean;
import com.elnetro.ubee.ubee.util.DensityUtil;
import com.elnetro.ubee.ubee.util.NumberFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SignalView extends View {
    Paint paint;//画笔
    private static final int TEXT_SIZE_DP_SIGNALVIEW = 10;//默认text大小，(单位：dp)
    /**
     * Set once in the constructor from TEXT_SIZE_DP_SIGNALVIEW, and restored after every
     * paint.reset() so that text measurements stay consistent.
     */
    private int textSize;//“坐标轴”以及下面数字的文本的大小(单位:px)
    /**
     * Recomputed on each draw: width is the space to the right of the y labels, and height is the
     * view height minus one or two label rows.
     */
    private int width;
    private int height;
    private Context mContext;


    //xaxis数值距离x轴顶部的距离 (单位:dp)
    private static final int xValueDistanceXaxis= 5;
    //y轴擞纸距离y轴的距离 (单位:dp)
    private static final int yvalueDistanceYaxis= 5;
    //虚线距离y轴多少
    private static final int yaxisDistanceYline= 1;
    //x轴距离“x轴数值”多少
    private static final int xaxisDistanceValue= 1;



    private SignalDrawConfig config;
    private List<Bitmap> imgs;
    private List<WifiNearbyBean> data;
    /**
     * Appended to every number before it is measured and drawn, so measured widths match the drawn
     * text.
     */
    public static final String SPLIT_POINT_STR = "";


    /**
     * When true, onDraw reserves two label rows and staggers the channel labels, and bars take
     * drawLineFive's one-slot width.
     */
    public void setFive(boolean isFive) {
        this.isFive = isFive;
    }

    private boolean isFive;

    public void setConfig(SignalDrawConfig config) {
        this.config = config;
    }

    /**
     * Only stores the list and does not trigger a redraw. A non-null list makes onDraw read config
     * and imgs, so those must be set too.
     */
    public void setData(List<WifiNearbyBean> data) {
        this.data = data;
    }

    public void setImgs(List<Bitmap> imgs) {
        this.imgs = imgs;
    }

    public SignalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        textSize = DensityUtil.dip2px(context, TEXT_SIZE_DP_SIGNALVIEW);
        paint = new Paint();
        paint.setTextSize(textSize);
    }

    /**
     * Returns the largest entry; ties keep the earlier entry. The array must be non-empty because
     * data[0] is read first. The same length is added to both sides, so the test reduces to
     * data[i] > max.
     */
    public int getMaxValue(int[] data) {
        int max = data[0];
        for (int i = 1; i < data.length; i++) {
            if (max + SPLIT_POINT_STR.length() < data[i] + SPLIT_POINT_STR.length()) {
                max = data[i];
            }
        }
        return max;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (data != null) {
            // 1.画板
            paint.setColor(Color.parseColor("#002537"));
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            // 1.1画板区域
            int left = DensityUtil.getTextWidth(paint, SPLIT_POINT_STR + getMaxValue(config.yValues));
            // The height of one label row, used to reserve space below the plot and to offset
            // baselines.
            int top = DensityUtil.getTextHeight(paint, SPLIT_POINT_STR + config.xValues.get(0));
            int plotLeft = left + DensityUtil.dip2px(mContext, yvalueDistanceYaxis);
            width = getWidth() - plotLeft;

            // Two label rows are reserved here because odd-indexed channel labels are pushed down
            // one row below.
            if (isFive) {
                height = getHeight() - top - top;
            } else {
                height = getHeight() - top;
            }
            // The bottom of the plot area, leaving a 5dp gap above the channel labels.
            // drawLineFive and drawLine recompute this same value from getHeight().
            int endY = height - DensityUtil.dip2px(mContext, xValueDistanceXaxis);

            canvas.drawRect(plotLeft, 0, getWidth(), endY, paint);
            paint.reset();
            paint.setTextSize(textSize);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.parseColor("#A5AEB3"));
            // 2.画y坐标数值和横线
            float everyValueheight = (float) NumberFormat.roundToTwoPlaces(endY / (config.yValues.length + 1));
            float startheight = everyValueheight;

            int lineStartX = plotLeft + DensityUtil.dip2px(mContext, yaxisDistanceYline);
            int lineEndX = getWidth() - DensityUtil.dip2px(mContext, 1);
            for (int i = 0; i < config.yValues.length; i++) {
                String value = config.yValues[i] + SPLIT_POINT_STR;
                // The label is right-aligned to left, with its baseline half a row below the grid
                // line.
                canvas.drawText(value, left - DensityUtil.getTextWidth(paint, value), top / 2 + startheight, paint);
                canvas.drawLine(lineStartX, startheight, lineEndX, startheight, paint);
                startheight += everyValueheight;
            }

            // 3.画x坐标数值
            float everyWidth = (float) NumberFormat.roundToTwoPlaces(width / (config.xValues.size() - 1 + 4));
            // The first label sits two slots in from the plot's left edge.
            float startx = plotLeft + everyWidth * 2;

            List<ChannelBean> channelInfos = new ArrayList<ChannelBean>();

            // Starts at index 1, so xValues.get(0) gets no label and no ChannelBean entry.
            for (int i = 1; i < config.xValues.size(); i++) {
                String value = String.valueOf(config.xValues.get(i)) + SPLIT_POINT_STR;
                // 文本的长度
                int textLen = DensityUtil.getTextWidth(paint, value);

                // The baseline is one row below height. With isFive, odd indices drop a further
                // row so neighbouring labels do not overlap.
                int y = height + top;
                //5G时奇数位置的文本下移一行，错开显示
                if (isFive) {
                    if (i % 2 != 0) {
                        y += top;
                    }
                }


                // A label that would run past the right edge is pulled back. Because startx itself
                // is changed, the stored position and all later labels shift from there.
                if ((startx + textLen) > getWidth()) {
                    startx = getWidth() - textLen - 3;
                    canvas.drawText(value, startx, y, paint);
                } else {
                    if (i == 0) {
                        canvas.drawText(value, startx, y, paint);
                    } else {
                        // The label is centred on startx; the half width uses integer division.
                        canvas.drawText(value, startx - textLen / 2, y, paint);
                    }
                }

                // Stores the slot's x position, which the drawing methods use to place bars for
                // this channel.
                channelInfos.add(new ChannelBean(config.xValues.get(i), startx, textLen));

                startx += everyWidth;
            }

            if (isFive) {
                drawLineFive(canvas, paint, everyWidth, plotLeft, top, channelInfos);
            } else {
                drawLine(canvas, paint, everyWidth, plotLeft, top, channelInfos);
            }


        }
    }

    /**
     * A linear search that returns the first entry with that channel, or null if none matches.
     */
    private  ChannelBean getChannelInfoByChannel(int channel,List<ChannelBean> channelInfos){
        ChannelBean channelBean=null;
        for (ChannelBean bean : channelInfos) {
            if (bean.channel==channel){
                channelBean =bean;
                break;
            }
        }
        return channelBean;
    }

    public class  ChannelBean{
        public int channel;
        public float  position;
        public int channelTxtWidth;

        @Override
        public String toString() {
            return "ChannelBean{" +
                    "channel=" + channel +
                    ", position=" + position +
                    ", channelTxtWidth=" + channelTxtWidth +
                    '}';
        }

        public ChannelBean(int channel, float position, int channelTxtWidth) {
            this.channel = channel;
            this.position = position;
            this.channelTxtWidth = channelTxtWidth;
        }
    }


    /**
     * Draws each access point as a one-slot-wide picture standing on the plot bottom, with its
     * name coloured above it.
     */
    private void drawLineFive(Canvas canvas, Paint paint, float everyWidth, int plotLeft, int top, List<ChannelBean> channelInfos) {
        int y = getHeight();
        // This must equal onDraw's two-row endY so bars end on the grid's bottom.
        int endY = getHeight() - top - top - DensityUtil.dip2px(mContext, xValueDistanceXaxis);
        Random random = new Random();
        Resources resources = mContext.getResources();
        int[] color = {resources.getColor(R.color.color1),
                resources.getColor(R.color.color4), resources.getColor(R.color.color5), resources.getColor(R.color.color7),
               resources.getColor(R.color.color8), resources.getColor(R.color.color9)};
        if (data != null) {
            for (WifiNearbyBean accessPoint : data) {
                // The level string is parsed; non-numeric text throws NumberFormatException.
                float value = Math.abs(Integer.valueOf(accessPoint.getWifiLevel()));
                //1.计算y值
                float rectTop;
                // Maps the magnitude onto a height. Values 30 to 100 span the lower 7/8 of the
                // plot and values 0 to 30 span the top 1/8, meeting at endY/8. For example, with
                // endY 800 and level -65, rectTop = 800 - 35 * 10 = 450.
                if (value < 30) {
                    rectTop = endY - (float) (endY * 7.0 / 8.0 + ((30 - value) * (endY * 1.0 / 8.0 / 30.0)));
                } else {
                    rectTop = endY - (float) ((100 - value) * (endY * 7.0 / 8.0 / 70.0));
                }

                float rectLeft;
                float rectRight;

                int channel = Integer.parseInt(accessPoint.getChannel());

                ChannelBean channelBean = getChannelInfoByChannel(channel,channelInfos);

                // A known channel is centred on its label.
                if (channelBean!=null){
                    float startx = channelBean.position;
                    rectLeft = startx - everyWidth / 2;
                    rectRight = startx + everyWidth / 2;
                }else{
                    // An unlabelled channel is placed at the left edge if it is below the first x
                    // value, or at the right edge if it is above the last one.
                    if (channel<config.xValues.get(0)){
                        rectLeft = plotLeft;
                        rectRight= rectLeft+everyWidth;
                    }else if (channel<=config.xValues.get(config.xValues.size()-1)){
                        // Finds the first x value greater than the channel, and the bar is centred
                        // half a slot to its left.
                        int largeNumber=-1;
                        for (int i=0;i<config.xValues.size();i++){
                            if (channel<config.xValues.get(i)){
                                largeNumber=config.xValues.get(i);
                                break;
                            }
                        }

                        ChannelBean channelBean1 = getChannelInfoByChannel(largeNumber,channelInfos);
                        float position=channelBean1.position-everyWidth/2;
                        rectLeft=position-everyWidth/2;
                        rectRight=position+everyWidth/2;
                    }else{
                        rectRight = getWidth();
                        rectLeft = rectRight -everyWidth;
                    }
                }

                // The name is centred over the bar, then clamped inside the plot's left and right
                // edges.
                float startx = rectLeft + (rectRight-rectLeft)/2 - DensityUtil.getTextWidth(paint, accessPoint.getName())/ 2;



                if (startx < plotLeft) {
                    startx = plotLeft;
                } else if (DensityUtil.getTextWidth(paint, accessPoint.getName()) + startx > getWidth()) {
                    startx = getWidth() - DensityUtil.getTextWidth(paint, accessPoint.getName()) - 3;
                }

                // One random index picks both the picture and the colour. It therefore changes on
                // every redraw, and imgs must be non-empty with no more than six entries.
                int i = random.nextInt(imgs.size());

                Bitmap bitmap = imgs.get(i);

                int color1 = color[i];






                //2.1 画文字
                float textY = rectTop - DensityUtil.getTextHeight(paint, accessPoint.getName());
                // The bitmap's bottom sits 1dp above the plot bottom.
                float textY1 = endY- DensityUtil.dip2px(mContext, 1);
                paint.setColor(color1);
                canvas.drawText(accessPoint.getName(), startx, textY, paint);
                // The reset lets the bitmap be drawn with a default paint, and the text size is
                // restored for the next name measurement.
                paint.reset();
                paint.setTextSize(textSize);

                //2.2 画图
                RectF rectF = new RectF(rectLeft, rectTop, rectRight, textY1);
                // A null source rect scales the whole bitmap into the bar's rectangle.
                canvas.drawBitmap(bitmap, null, rectF, paint);

            }

        }
    }

    /**
     * Works like drawLineFive, but uses the one-row endY and bars four slots wide.
     */
    private void drawLine(Canvas canvas, Paint paint, float everyWidth, int plotLeft, int top, List<ChannelBean> channelInfos) {
        int y = getHeight();
        int endY = getHeight() - top - DensityUtil.dip2px(mContext, xValueDistanceXaxis);
        Random random = new Random();
        Resources resources = mContext.getResources();
        int[] color = {resources.getColor(R.color.color1),
                resources.getColor(R.color.color4), resources.getColor(R.color.color5), resources.getColor(R.color.color7),
                resources.getColor(R.color.color8), resources.getColor(R.color.color9)};
        if (data != null) {
            for (WifiNearbyBean accessPoint : data) {
                float value = Math.abs(Integer.valueOf(accessPoint.getWifiLevel()));
                //1.计算y值
                float rectTop;
                if (value < 30) {
                    rectTop = endY - (float) (endY * 7.0 / 8.0 + ((30 - value) * (endY * 1.0 / 8.0 / 30.0)));
                } else {
                    rectTop = endY - (float) ((100 - value) * (endY * 7.0 / 8.0 / 70.0));
                }

                float rectLeft;
                float rectRight;

                int channel = Integer.parseInt(accessPoint.getChannel());

                ChannelBean channelBean = getChannelInfoByChannel(channel, channelInfos);

                if (channelBean != null) {
                    Log.e("kim 2.4G=====88888","have channel bean:"+channelBean.toString());
                    float startx = channelBean.position;
                    // The bar spans two slots on each side of the channel label.
                    rectLeft = startx - 2*everyWidth;
                    rectRight = startx + 2* everyWidth;
                } else {
                    if (channel < config.xValues.get(0)) {
                        rectLeft = plotLeft;
                        rectRight = rectLeft + 4*everyWidth;
                    } else if (channel <= config.xValues.get(config.xValues.size() - 1)) {
                        int largeNumber = -1;
                        for (int i = 0; i < config.xValues.size(); i++) {
                            if (channel < config.xValues.get(i)) {
                                largeNumber = config.xValues.get(i);
                                break;
                            }
                        }

                        ChannelBean channelBean1 = getChannelInfoByChannel(largeNumber, channelInfos);
                        // This is half a slot left of the next larger labelled channel, widened to
                        // four slots around that point.
                        float position = channelBean1.position - everyWidth / 2;
                        rectLeft = position - 2*everyWidth;
                        rectRight = position + 2*everyWidth;
                    } else {
                        rectRight = getWidth();
                        rectLeft = rectRight - 4*everyWidth;
                    }
                }

                // 文本的X轴位置
                float startx = rectLeft + (rectRight - rectLeft) / 2 - DensityUtil.getTextWidth(paint, accessPoint.getName()) / 2;

                if (startx < plotLeft) {
                    startx = plotLeft;
                } else if (DensityUtil.getTextWidth(paint, accessPoint.getName()) + startx > getWidth()) {
                    startx = getWidth() - DensityUtil.getTextWidth(paint, accessPoint.getName()) - 3;
                }

                // As in drawLineFive, this index must also be valid in the six-entry colour table.
                int i = random.nextInt(imgs.size());

                Bitmap bitmap = imgs.get(i);

                int color1 = color[i];

                //2.1 画文字
                float textY = rectTop - DensityUtil.getTextHeight(paint, accessPoint.getName());
                float textY1 = endY - DensityUtil.dip2px(mContext, 1);
                paint.setColor(color1);
                canvas.drawText(accessPoint.getName(), startx, textY, paint);
                paint.reset();
                paint.setTextSize(textSize);

                //2.2 画图
                RectF rectF = new RectF(rectLeft, rectTop, rectRight, textY1);
                // The bitmap is stretched to fill the four-slot rectangle.
                canvas.drawBitmap(bitmap, null, rectF, paint);

            }

        }
    }
}
