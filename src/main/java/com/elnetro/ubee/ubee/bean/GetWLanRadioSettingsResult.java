/*
 * Wraps a status code and the settings of one WLAN radio.
 */
package com.elnetro.ubee.ubee.bean;

public class GetWLanRadioSettingsResult {
    /**
     * Starts as "ERROR", so an unset instance reports "ERROR" while resultInfo is still null.
     */
    private String resultCode = "ERROR";
    private WLanRadioSettings resultInfo;

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public WLanRadioSettings getResultInfo() {
        return resultInfo;
    }

    public void setResultInfo(WLanRadioSettings resultInfo) {
        this.resultInfo = resultInfo;
    }
}
