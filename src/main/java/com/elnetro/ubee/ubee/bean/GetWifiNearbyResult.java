/*
 * Pairs one result code with the access points parsed from the same reply, both reached through
 * the getters.
 */
package com.elnetro.ubee.ubee.bean;

import java.util.ArrayList;
import java.util.List;

public class GetWifiNearbyResult {
    /**
     * Starts as "" rather than null, so a poll that never read a result code still compares.
     */
    private String resultCode = "";
    /**
     * Created with the object and never replaced, so getList never returns null.
     */
    private List<WifiNearbyBean> list = new ArrayList<WifiNearbyBean>();

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * The live list: callers clear it and add to it directly.
     */
    public List<WifiNearbyBean> getList() {
        return list;
    }
}
