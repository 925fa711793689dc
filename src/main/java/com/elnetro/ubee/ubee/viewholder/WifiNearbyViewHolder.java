/*
 * Holds view references only, in public fields that the filling code writes to directly. It sets
 * no text or image itself.
 */
package com.elnetro.ubee.ubee.viewholder;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one nearby-network row, kept in the row's tag.
 */
public class WifiNearbyViewHolder {
    public TextView tv_name;
    public TextView tv_channel;
    public TextView tv_security;
    public TextView tv_wifiLevlel;
    public ImageView iv_levelIcon;

    /**
     * The arguments are stored in the order name, channel, security, level text, level icon, with
     * no null checks.
     */
    public WifiNearbyViewHolder(TextView tv_name, TextView tv_channel, TextView tv_security, TextView tv_wifiLevlel, ImageView iv_levelIcon) {
        this.tv_name = tv_name;
        this.tv_channel = tv_channel;
        this.tv_security = tv_security;
        this.tv_wifiLevlel = tv_wifiLevlel;
        this.iv_levelIcon = iv_levelIcon;
    }
}
