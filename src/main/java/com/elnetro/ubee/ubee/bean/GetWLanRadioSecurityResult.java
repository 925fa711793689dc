/*
 * Wraps a status code and the security settings of one WLAN radio.
 */
package com.elnetro.ubee.ubee.bean;

public class GetWLanRadioSecurityResult {
    /**
     * Starts as "ERROR", so an instance whose code is never set reports "ERROR" while resultInfo
     * is still null.
     */
    private String resultCode = "ERROR";
    private WLanRadioSecurity resultInfo;

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public WLanRadioSecurity getResultInfo() {
        return resultInfo;
    }

    public void setResultInfo(WLanRadioSecurity resultInfo) {
        this.resultInfo = resultInfo;
    }
}
