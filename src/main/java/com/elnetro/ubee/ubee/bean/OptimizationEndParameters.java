/*
 * Carries a radio's channel, width, mode and security choice as public fields with no accessors.
 * toString renders all seven fields.
 */
package com.elnetro.ubee.ubee.bean;

public class OptimizationEndParameters {
    public String radioId;
    public int channel;
    public int channelWidth;
    public String wifiMode;
    public String securityType;
    public String encryption;
    /**
     * The field is public, and toString prints it verbatim, so any logged toString output contains
     * this value.
     */
    public String key;

    @Override
    public String toString() {
        return "OptimizationEndParameters{" +
                "radioId='" + radioId + '\'' +
                ", channel=" + channel +
                ", channelWidth=" + channelWidth +
                ", wifiMode='" + wifiMode + '\'' +
                ", securityType='" + securityType + '\'' +
                ", encryption='" + encryption + '\'' +
                ", key='" + key + '\'' +
                '}';
    }
}
