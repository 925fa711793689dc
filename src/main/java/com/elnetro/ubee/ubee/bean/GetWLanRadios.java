/*
 * Holds a response result string, a 5G support flag and a map of RadioInfo keyed by Integer. The
 * two getters for the string and the map write their value to the Android log at error level on
 * every call.
 */
package com.elnetro.ubee.ubee.bean;

import android.util.Log;

import java.util.Map;

public class GetWLanRadios {

    /**
     * Public static ints, 2 and 5, that any code can read or reassign.
     */
    public static int towPointerFourGKey=2;
    public static int fiveGKey=5;


    private String responseResult;
    private boolean cmSupport5G;
    /**
     * Null until a constructor or setRadioInfos supplies a map, and the getter returns it as is.
     */
    private Map<Integer, RadioInfo> radioInfos;

    public GetWLanRadios() {
    }

    public GetWLanRadios(String responseResult, boolean cmSupport5G, Map<Integer, RadioInfo> radioInfos) {
        this.responseResult = responseResult;
        this.cmSupport5G = cmSupport5G;
        this.radioInfos = radioInfos;
    }

    public String getResponseResult() {
        // Logs at error level with an empty tag on every read, before returning the field.
        Log.e("", "Result=======" + responseResult);
        return responseResult;
    }

    public void setResponseResult(String responseResult) {
        this.responseResult = responseResult;
    }

    public boolean isCmSupport5G() {
        return cmSupport5G;
    }

    public void setCmSupport5G(boolean cmSupport5G) {
        this.cmSupport5G = cmSupport5G;
    }

    public Map<Integer, RadioInfo> getRadioInfos() {
        // Logs the whole map on every read, and the map's text includes each RadioInfo's toString.
        Log.e("", "getResponseResult" + radioInfos);
        return radioInfos;
    }

    public void setRadioInfos(Map<Integer, RadioInfo> radioInfos) {
        this.radioInfos = radioInfos;
    }

    @Override
    public String toString() {
        return "GetWLanRadios{" +
                "responseResult='" + responseResult + '\'' +
                ", cmSupport5G=" + cmSupport5G +
                ", radioInfos=" + radioInfos +
                '}';
    }
}
