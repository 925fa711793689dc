/*
 * Collects per-channel interference readings grouped into three lists by channel width (20, 40 and
 * 80), alongside a result code. It mirrors the capacity result class but holds
 * ChannelInterferenceInfo elements.
 */
package com.elnetro.ubee.ubee.bean;

import java.util.List;

public class GetWiFiChannelInterferenceResult {
    /**
     * Defaults to "", so a result that was never set reads as an empty code, not "ERROR".
     */
    private String resultCode="";
    /**
     * The three lists are null until assigned, so a default-built instance returns null from each
     * list getter.
     */
    private List<ChannelInterferenceInfo> resultList20;
    private List<ChannelInterferenceInfo> resultList40;
    private List<ChannelInterferenceInfo> resultList80;

    public GetWiFiChannelInterferenceResult() {
    }

    /**
     * Here the arguments run 20, 40, 80 in ascending order, which differs from the capacity result
     * constructor's 20, 80, 40. Code that builds both kinds must pass the lists in a different
     * order for each.
     */
    public GetWiFiChannelInterferenceResult(String resultCode, List<ChannelInterferenceInfo> resultList20, List<ChannelInterferenceInfo> resultList40, List<ChannelInterferenceInfo> resultList80) {
        this.resultCode = resultCode;
        this.resultList20 = resultList20;
        this.resultList40 = resultList40;
        this.resultList80 = resultList80;
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public List<ChannelInterferenceInfo> getResultList20() {
        return resultList20;
    }

    public void setResultList20(List<ChannelInterferenceInfo> resultList20) {
        this.resultList20 = resultList20;
    }

    public List<ChannelInterferenceInfo> getResultList40() {
        return resultList40;
    }

    public void setResultList40(List<ChannelInterferenceInfo> resultList40) {
        this.resultList40 = resultList40;
    }

    public List<ChannelInterferenceInfo> getResultList80() {
        return resultList80;
    }

    public void setResultList80(List<ChannelInterferenceInfo> resultList80) {
        this.resultList80 = resultList80;
    }

    @Override
    public String toString() {
        return "GetWiFiChannelInterferenceResult{" +
                "resultCode='" + resultCode + '\'' +
                ", resultList20=" + resultList20 +
                ", resultList40=" + resultList40 +
                ", resultList80=" + resultList80 +
                '}';
    }
}
