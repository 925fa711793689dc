/*
 * Holds one channel's available capacity reading and an optional bandwidth as a mutable value
 * object. toString renders all three ints.
 */
package com.elnetro.ubee.ubee.bean;

public class ChannelCapacityInfo {
    private int channel;
    private int bandWidth;
    private int availableCapacity;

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

    public int getAvailableCapacity() {
        return availableCapacity;
    }

    /**
     * Sets only channel and capacity, so bandWidth stays 0 until setBandWidth is called, and
     * toString shows bandWidth=0 for objects built this way.
     */
    public ChannelCapacityInfo(int channel, int availableCapacity) {
        this.channel = channel;
        this.availableCapacity = availableCapacity;
    }

    /**
     * Leaves all three ints at 0 until their setters run.
     */
    public ChannelCapacityInfo() {
    }

    public void setAvailableCapacity(int availableCapacity) {
        this.availableCapacity = availableCapacity;
    }

    @Override
    public String toString() {
        return "ChannelCapacityInfo{" +
                "channel=" + channel +
                ", bandWidth=" + bandWidth +
                ", availableCapacity=" + availableCapacity +
                '}';
    }
}
