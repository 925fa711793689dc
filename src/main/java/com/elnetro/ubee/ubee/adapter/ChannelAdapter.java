/*
 * Supplies channel numbers to a wheel picker. Each row inflates channel_item_layout and shows the
 * getItemText result in its channel_name view.
 */
package com.elnetro.ubee.ubee.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.elnetro.ubee.ubee.R;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * The adapter of channel customization.
 *
 */
public class ChannelAdapter extends AbstractWheelTextAdapter {

    private Integer[] channels;

    /**
     * Constructor
     */
    public ChannelAdapter(Context context, Integer[] channels) {
        super(context, R.layout.channel_item_layout, NO_RESOURCE);
        this.channels = channels;
        setItemTextResource(R.id.channel_name);
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        return super.getItem(index, cachedView, parent);
    }

    /**
     * A channel of 0 reads as "auto" and any other value as its decimal text, so {0, 6, 11} shows
     * auto, 6, 11.
     */
    @Override
    protected CharSequence getItemText(int index) {
        CharSequence itemText;
        if (channels[index] == 0){
            itemText = "auto";
        }else {
            itemText = channels[index] + "";
        }
        return itemText;
    }

    @Override
    public int getItemsCount() {
        return channels.length;
    }
}
