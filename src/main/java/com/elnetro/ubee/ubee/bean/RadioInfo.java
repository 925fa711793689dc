package com.elnetro.ubee.ubee.bean;

import java.util.List;

/**
 * Every list field starts null and is stored and returned as the same reference with no copy.
 * Edits made through a getter change this object.
 */
public class RadioInfo {

    /**
     * The field name is capitalised, but its accessors are getRadioId and setRadioId. toString
     * labels it RadioId.
     */
    private String RadioId;

    private List<Integer> channels;
    private List<Integer> channels2;
    private List<Integer> channels3;
    private List<String> supportModes;
    private int maxChannelWidth;
    private int frequency;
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

    public List<Integer> getChannels2() {
        return channels2;
    }

    public void setChannels2(List<Integer> channels2) {
        this.channels2 = channels2;
    }

    public List<Integer> getChannels3() {
        return channels3;
    }

    public void setChannels3(List<Integer> channels3) {
        this.channels3 = channels3;
    }

    @Override
    public String toString() {
        return "RadioInfo{" +
                "RadioId='" + RadioId + '\'' +
                ", channels=" + channels +
                ", channels2=" + channels2 +
                ", channels3=" + channels3 +
                ", supportModes=" + supportModes +
                ", maxChannelWidth=" + maxChannelWidth +
                ", frequency=" + frequency +
                ", securityInfos=" + securityInfos +
                '}';
    }
}
