/*
 * One shared instance, created on the first getInstance call, keeps the host string. The string
 * stays null until setHost has read the Wi-Fi DHCP info, so callers of getHost depend on that call
 * having happened.
 */
package com.elnetro.ubee.ubee.config;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

/**
 * Holds the modem's address: the gateway of the Wi-Fi network the phone is on.
 */
public class AppUtils {

    private static AppUtils instance;

    private String host;

    private AppUtils() {
    }

    public static AppUtils getInstance() {
        if (instance == null) {
            instance = new AppUtils();
        }
        return instance;
    }

    /**
     * Reads the DHCP gateway, which WifiManager gives as an int with the first octet in the
     * lowest byte, and keeps it as a dotted IPv4 string.
     */
    public void setHost(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = wm.getDhcpInfo();
        int gateway = dhcpInfo.gateway;
        // Each shift and mask picks one byte, lowest first. For example, a gateway of 0x0100007F
        // gives 127.0.0.1.
        host = (gateway & 0xFF) + "." + ((gateway >> 8) & 0xFF) + "." + ((gateway >> 16) & 0xFF) + "." + ((gateway >> 24) & 0xFF);
    }

    public String getHost() {
        return host;
    }
}
