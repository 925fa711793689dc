/*
 * Describes one radio: its id, the channel lists for three widths, the supported modes, the
 * maximum width, the frequency and the security options. Every getter returns the stored list
 * reference itself, so changes a caller makes to a returned list are seen by this object.
 */
package com.elnetro.ubee.ubee.bean;

import java.util.List;

public class RadioInfo {

    /**
     * The field is capitalised, yet its accessors are getRadioId and setRadioId, and toString
     * labels it RadioId.
     */
    private String RadioId;

    /**
     * Each of the three channel lists is null until set, so a caller must check for null before
     * iterating.
     */
    private List<Integer> channels;
    private List<Integer> channels40;
    private List<Integer> channels80;
    private List<String> supportModes;
    /**
     * Both ints default to 0 when their setters are not called.
     */
    private int maxChannelWidth;
    private int frequency;
    /**
     * Holds SecurityInfo entries, each pairing one security type with its encryption list.
     */
    private List<SecurityInfo> securityInfos;

    public String getRadioId() {
        return RadioId;
    }

    public void setRadioId(String radioId) {
        RadioId = radioId;
    }

    public List<Integer> getChannels() {
        return channels;
    }

    public void setChannels(List<Integer> channels) {
        this.channels = channels;
    }

    public List<String> getSupportModes() {
        return supportModes;
    }

    public void setSupportModes(List<String> supportModes) {
        this.supportModes = supportModes;
    }

    public int getMaxChannelWidth() {
        return maxChannelWidth;
    }

    public void setMaxChannelWidth(int maxChannelWidth) {
        this.maxChannelWidth = maxChannelWidth;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public List<SecurityInfo> getSecurityInfos() {
        return securityInfos;
    }

    public void setSecurityInfos(List<SecurityInfo> securityInfos) {
        this.securityInfos = securityInfos;
    }

    public List<Integer> getChannels40() {
        return channels40;
    }

    public void setChannels40(List<Integer> channels40) {
        this.channels40 = channels40;
    }

    public List<Integer> getChannels80() {
        return channels80;
    }

    public void setChannels80(List<Integer> channels80) {
        this.channels80 = channels80;
    }

    @Override
    public String toString() {
        return "RadioInfo{" +
                "RadioId='" + RadioId + '\'' +
                ", channels=" + channels +
                ", channels40=" + channels40 +
                ", channels80=" + channels80 +
                ", supportModes=" + supportModes +
                ", maxChannelWidth=" + maxChannelWidth +
                ", frequency=" + frequency +
                ", securityInfos=" + securityInfos +
                '}';
    }
}
