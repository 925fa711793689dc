/*
 * Pairs one security type with the list of encryption names allowed for it.
 */
package com.elnetro.ubee.ubee.bean;

import java.util.List;

public class SecurityInfo {
    private String securityType;
    /**
     * Has a constructor parameter and a setter but no getter in this class, so it is read back
     * only through toString.
     */
    private List<String> encryptions;
    public SecurityInfo() {
    }

    public SecurityInfo(String securityType, List<String> encryptions) {
        this.securityType = securityType;
        this.encryptions = encryptions;
    }

    public String getSecurityType() {
        return securityType;
    }

    public void setSecurityType(String securityType) {
        this.securityType = securityType;
    }

    public void setEncryptions(List<String> encryptions) {
        this.encryptions = encryptions;
    }

    @Override
    public String toString() {
        return "SecurityInfo{" +
                "securityType='" + securityType + '\'' +
                ", encryptions=" + encryptions +
                '}';
    }
}
