/*
 * Every public builder goes through getContent, which wraps its parameter XML in one SOAP envelope
 * whose body element is named after the action constant. The radio requests go through
 * getRadioContent, which adds a single RadioID element. The strings are returned for a caller to
 * send; nothing here talks to the network.
 */
package com.elnetro.ubee.ubee.util;

import android.text.TextUtils;

import com.elnetro.ubee.ubee.bean.OptimizationEndParameters;

/**
 * SOAP requests sent to the modem. Each action constant is the action name; its reply carries the
 * result code in the element named after the action plus "Result".
 */
public class RequestMethodUtil {

    /**
     * These constants double as the body element names, so changing one changes the request that
     * is sent and the Result element name the reply is expected to use.
     */
    public static final String getWlanRadiosAction = "GetWLanRadios";
    public static final String getLinkSpeedAction = "GetDeviceLinkSpeed";
    public static final String getWLanRadioSettingsAction = "GetWLanRadioSettings";
    public static final String getWLanRadioSecurityAction = "GetWLanRadioSecurity";
    public static final String getWLanRadioStatAction = "GetWLanRadioState";
    public static final String getWiFiChannelInterferenceAction = "GetWiFiChannelInterference";
    public static final String getWiFiChannelCapacityAction = "GetWiFiChannelCapacity";
    public static final String getRestartDriverAction = "RestartDriver";
    public static final String setWiFiOptimizationAction = "SetWiFiOptimization";

    /**
     * The envelope the screens share: the action element holding its parameters.
     */
    private static String getContent(String action, String parameters) {
        // The parameters are spliced in verbatim, so each builder must supply well-formed XML
        // ending in a newline. An empty string gives an action element with nothing inside.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n" +
                "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"\n" +
                "xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                "<soap:Body>\n" +
                "<" + action + " xmlns=\"http://purenetworks.com/HNAP1\">\n" +
                parameters +
                "</" + action + ">\n" +
                "</soap:Body>\n" +
                "</soap:Envelope>";
    }

    /**
     * For example, getWLanRadioStateContent("Radio_0") puts <RadioID>Radio_0</RadioID> inside a
     * GetWLanRadioState element.
     */
    private static String getRadioContent(String action, String radioId) {
        return getContent(action, "<RadioID>" + radioId + "</RadioID>\n");
    }

    public static String getGetWLanRadiosContent() {
        // The empty parameter string yields a request that carries only the action.
        return getContent(getWlanRadiosAction, "");
    }

    public static String getLinkSpeedContent() {
        return getContent(getLinkSpeedAction, "");
    }

    public static String getWLanRadioSettingsContent(String radioId) {
        return getRadioContent(getWLanRadioSettingsAction, radioId);
    }

    public static String getWLanRadioSecurityContent(String radioId) {
        return getRadioContent(getWLanRadioSecurityAction, radioId);
    }

    public static String getWLanRadioStateContent(String radioId) {
        return getRadioContent(getWLanRadioStatAction, radioId);
    }

    public static String getWiFiChannelInterferenceContent(String radioId) {
        return getRadioContent(getWiFiChannelInterferenceAction, radioId);
    }

    public static String getWiFiChannelCapacityContent(String radioId) {
        return getRadioContent(getWiFiChannelCapacityAction, radioId);
    }

    public static String getRestartDriverContent(String radioId) {
        return getRadioContent(getRestartDriverAction, radioId);
    }

    /**
     * The SetWiFiOptimization request with every optimization parameter; the key is user text
     * and is escaped.
     */
    public static String getSetWiFiOptimizationContent(OptimizationEndParameters parameters) {
        // The elements go out in a fixed order, RadioID first and Key last. htmlEncode turns
        // characters such as < and & in the key into entities before they are placed in the Key
        // element.
        return getContent(setWiFiOptimizationAction,
                "<RadioID>" + parameters.radioId + "</RadioID>\n" +
                "<Channel>" + parameters.channel + "</Channel>\n" +
                "<ChannelWidth>" + parameters.channelWidth + "</ChannelWidth>\n" +
                "<Mode>" + parameters.wifiMode + "</Mode>\n" +
                "<Type>" + parameters.securityType + "</Type>\n" +
                "<Encryption>" + parameters.encryption + "</Encryption>\n" +
                "<Key>" + (parameters.key == null ? null : TextUtils.htmlEncode(parameters.key)) + "</Key>\n");
    }
}
