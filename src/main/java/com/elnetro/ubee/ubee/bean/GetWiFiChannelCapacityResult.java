/*
 * Collects per-channel capacity readings grouped into three lists by channel width (20, 40 and
 * 80), alongside a result code. Callers fill it through the constructor or the setters and read
 * each width's list back separately.
 */
package com.elnetro.ubee.ubee.bean;

import java.util.List;

public class GetWiFiChannelCapacityResult {
    /**
     * Defaults to "", unlike the WLAN result classes, which default to "ERROR".
     */
    private String resultCode="";
    /**
     * Each width list is null until assigned, so readers of a default-built instance get null
     * rather than an empty list.
     */
    private List<ChannelCapacityInfo> resultList20;
    private List<ChannelCapacityInfo> resultList40;
    private List<ChannelCapacityInfo> resultList80;

    public GetWiFiChannelCapacityResult() {
    }

    /**
     * The argument order is 20, 80, 40, not ascending. Swapping the last two arguments at a call
     * site would put the 40 list in the 80 slot with no compile error, because both have the same
     * type.
     */
    public GetWiFiChannelCapacityResult(String resultCode, List<ChannelCapacityInfo> resultList20, List<ChannelCapacityInfo> resultList80, List<ChannelCapacityInfo> resultList40) {
        this.resultCode = resultCode;
        this.resultList20 = resultList20;
        this.resultList80 = resultList80;
        this.resultList40 = resultList40;
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public List<ChannelCapacityInfo> getResultList20() {
        return resultList20;
    }

    public void setResultList20(List<ChannelCapacityInfo> resultList20) {
        this.resultList20 = resultList20;
    }

    public List<ChannelCapacityInfo> getResultList40() {
        return resultList40;
    }

    public void setResultList40(List<ChannelCapacityInfo> resultList40) {
        this.resultList40 = resultList40;
    }

    public List<ChannelCapacityInfo> getResultList80() {
        return resultList80;
    }

    public void setResultList80(List<ChannelCapacityInfo> resultList80) {
        this.resultList80 = resultList80;
    }

    @Override
    public String toString() {
        return "GetWiFiChannelCapacityResult{" +
                "resultCode='" + resultCode + '\'' +
                ", resultList20=" + resultList20 +
                ", resultList40=" + resultList40 +
                ", resultList80=" + resultList80 +
                '}';
    }
}
