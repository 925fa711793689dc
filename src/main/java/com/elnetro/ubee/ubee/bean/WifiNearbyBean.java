/*
 * Holds one neighbouring access point, filled through the setters with no checks or conversions.
 * Only toString reads all fields together.
 */
package com.elnetro.ubee.ubee.bean;

/**
 * One neighbouring access point from a GetNeighborAP reply.
 */
public class WifiNearbyBean {
    private String name;
    /**
     * Kept as text, so any numeric comparison of channels needs the caller to parse it first.
     */
    private String channel;
    private String security;
    /**
     * Signal in dBm; null until the reply carries one.
     */
    private Integer wifiLevel;
    /**
     * There is no getter for this field, so the width shows up only through toString.
     */
    private int channelWidth;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getSecurity() {
        return security;
    }

    public void setSecurity(String security) {
        this.security = security;
    }

    public Integer getWifiLevel() {
        return wifiLevel;
    }

    public void setWifiLevel(Integer wifiLevel) {
        this.wifiLevel = wifiLevel;
    }

    public void setChannelWidth(int channelWidth) {
        this.channelWidth = channelWidth;
    }

    @Override
    public String toString() {
        // Quotes the three strings, so unset ones print as 'null', and prints wifiLevel bare, as
        // null until it is set.
        return "WifiNearbyBean{" +
                "name='" + name + '\'' +
                ", channel='" + channel + '\'' +
                ", security='" + security + '\'' +
                ", wifiLevel=" + wifiLevel +
                ", channelWidth=" + channelWidth +
                '}';
    }
}
