/*
 * Plain holder for one device row, filled through the setters and read back through the getters.
 * Nothing is checked or derived here.
 */
package com.elnetro.ubee.ubee.bean;

/**
 * One client from a GetConnectedDevices or GetHotspotDevices reply.
 */
public class ConnectedDeviceBean {
    private String name;
    private String ip;
    private String mac;
    private String speed;
    /**
     * Kept separately from rssiValue, and neither setter touches the other field.
     */
    private String rssiValStr;
    /**
     * Null until the reply carries a numeric RSSI.
     */
    private Integer rssiValue;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getRssiValStr() {
        return rssiValStr;
    }

    public void setRssiValStr(String rssiValStr) {
        this.rssiValStr = rssiValStr;
    }

    public Integer getRssiValue() {
        return rssiValue;
    }

    /**
     * Takes a primitive int, so once this is called the field is never null again, and this class
     * offers no way to reset it.
     */
    public void setRssiValue(int rssiValue) {
        this.rssiValue = rssiValue;
    }
}
