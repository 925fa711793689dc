/*
 * Holds the security settings of one WLAN radio: the enable flag, type, encryption, key, two
 * RADIUS server entries and a key-renewal int. String fields start as "" rather than null.
 */
package com.elnetro.ubee.ubee.bean;

public class WLanRadioSecurity {
    /**
     * Every String field starts as "", so its getter returns null only if a setter was given null.
     */
    private String radioId = "";
    /**
     * Defaults to false when it is never set.
     */
    private boolean enable ;
    private String type = "";
    private String encryption = "";
    private String key = "";
    /**
     * Server slot 1 has an IP, a port and a secret, and slot 2 at radiusIP2 repeats the same three
     * fields.
     */
    private String radiusIP1 = "";
    /**
     * Both port ints default to 0 until set.
     */
    private int radiusPort1;
    private String radiusSecret1 = "";
    private String radiusIP2 = "";
    private int radiusPort2;
    private String radiusSecret2 = "";
    /**
     * Defaults to 0 when it is never set.
     */
    private int keyRenewal;

    public String getRadioId() {
        return radioId;
    }

    public void setRadioId(String radioId) {
        this.radioId = radioId;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getEncryption() {
        return encryption;
    }

    public void setEncryption(String encryption) {
        this.encryption = encryption;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getRadiusIP1() {
        return radiusIP1;
    }

    public void setRadiusIP1(String radiusIP1) {
        this.radiusIP1 = radiusIP1;
    }

    public String getRadiusSecret1() {
        return radiusSecret1;
    }

    public void setRadiusSecret1(String radiusSecret1) {
        this.radiusSecret1 = radiusSecret1;
    }

    public String getRadiusIP2() {
        return radiusIP2;
    }

    public void setRadiusIP2(String radiusIP2) {
        this.radiusIP2 = radiusIP2;
    }

    public String getRadiusSecret2() {
        return radiusSecret2;
    }

    public void setRadiusSecret2(String radiusSecret2) {
        this.radiusSecret2 = radiusSecret2;
    }

    public int getKeyRenewal() {
        return keyRenewal;
    }

    public void setKeyRenewal(int keyRenewal) {
        this.keyRenewal = keyRenewal;
    }

    public int getRadiusPort1() {
        return radiusPort1;
    }

    public void setRadiusPort1(int radiusPort1) {
        this.radiusPort1 = radiusPort1;
    }

    public int getRadiusPort2() {
        return radiusPort2;
    }

    public void setRadiusPort2(int radiusPort2) {
        // Unlike the other value classes here, this class has no toString, so logging an instance
        // prints only the default Object text.
        this.radiusPort2 = radiusPort2;
    }
}
