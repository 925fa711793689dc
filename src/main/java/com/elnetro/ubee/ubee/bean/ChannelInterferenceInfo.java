/*
 * Holds interference readings for one channel, WiFi and non-WiFi counted separately, plus an
 * optional bandwidth. It is a mutable value object whose toString renders all four ints.
 */
package com.elnetro.ubee.ubee.bean;

public class ChannelInterferenceInfo {
    private int channel;
    private int bandWidth;
    /**
     * WiFi and non-WiFi interference are kept in separate fields and never combined here, so any
     * total must be computed by the caller.
     */
    private int wiFiInterference;
    private int nonWiFiInterference;

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getBandWidth() {
        return bandWidth;
    }

    public void setBandWidth(int bandWidth) {
        this.bandWidth = bandWidth;
    }

    public int getWiFiInterference() {
        return wiFiInterference;
    }

    public void setWiFiInterference(int wiFiInterference) {
        this.wiFiInterference = wiFiInterference;
    }

    public int getNonWiFiInterference() {
        return nonWiFiInterference;
    }

    public void setNonWiFiInterference(int nonWiFiInterference) {
        this.nonWiFiInterference = nonWiFiInterference;
    }

    /**
     * Leaves every field at 0 until a setter runs.
     */
    public ChannelInterferenceInfo() {
    }

    /**
     * Sets channel and both interference values but not bandWidth, which stays 0 unless
     * setBandWidth is called later.
     */
    public ChannelInterferenceInfo(int channel, int wiFiInterference, int nonWiFiInterference) {
        this.channel = channel;
        this.wiFiInterference = wiFiInterference;
        this.nonWiFiInterference = nonWiFiInterference;
    }

    @Override
    public String toString() {
        return "ChannelInterferenceInfo{" +
                "channel=" + channel +
                ", bandWidth=" + bandWidth +
                ", wiFiInterference=" + wiFiInterference +
                ", nonWiFiInterference=" + nonWiFiInterference +
                '}';
    }
}
