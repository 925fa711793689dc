/*
 * Holds one radio's settings, set field by field through the setters. Every field starts at the
 * Java default (null, false or 0), so a field that is never set keeps that default.
 */
package com.elnetro.ubee.ubee.bean;

public class WLanRadioSettings {
    private String radioId;
    private boolean enabled;
    private String mode;
    /**
     * Has a setter but no getter, so toString is the only way this class gives the MAC address
     * back out.
     */
    private String macAddress;
    private String ssid;
    private boolean ssidBroadcast;
    private int channelWidth;
    /**
     * 0 means automatic selection; currentChannel is the channel in use.
     */
    private int channel;
    private int currentChannel;

    public String getRadioId() {
        return radioId;
    }

    public void setRadioId(String radioId) {
        this.radioId = radioId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public boolean isSsidBroadcast() {
        return ssidBroadcast;
    }

    public void setSsidBroadcast(boolean ssidBroadcast) {
        this.ssidBroadcast = ssidBroadcast;
    }

    public int getChannelWidth() {
        return channelWidth;
    }

    public void setChannelWidth(int channelWidth) {
        this.channelWidth = channelWidth;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getCurrentChannel() {
        return currentChannel;
    }

    public void setCurrentChannel(int currentChannel) {
        this.currentChannel = currentChannel;
    }

    @Override
    public String toString() {
        // Lists every field in declaration order, the MAC address included. Strings are quoted and
        // print as 'null' when unset, so an unset SSID reads ssid='null'.
        return "WLanRadioSettings{" +
                "radioId='" + radioId + '\'' +
                ", enabled=" + enabled +
                ", mode='" + mode + '\'' +
                ", macAddress='" + macAddress + '\'' +
                ", ssid='" + ssid + '\'' +
                ", ssidBroadcast=" + ssidBroadcast +
                ", channelWidth=" + channelWidth +
                ", channel=" + channel +
                ", currentChannel=" + currentChannel +
                '}';
    }
}
