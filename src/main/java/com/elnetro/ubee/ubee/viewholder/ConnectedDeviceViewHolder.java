/*
 * Holds view references only. It loads nothing and leaves every view's content to the code that
 * fills the row.
 */
package com.elnetro.ubee.ubee.viewholder;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one connected-device row, kept in the row's tag.
 */
public class ConnectedDeviceViewHolder {
    public TextView name;
    public TextView mac;
    public TextView speed;
    public TextView ip;
    public ImageView rssiView;

    /**
     * All five views are stored as given, nulls included.
     */
    public ConnectedDeviceViewHolder(TextView name, TextView mac, TextView speed, TextView ip, ImageView rssiView) {
        this.name = name;
        this.mac = mac;
        this.speed = speed;
        this.ip = ip;
        this.rssiView = rssiView;
    }
}
