/*
 * Serializable container for one configuration: a device string, several URL and state strings,
 * and a list of MenuFunctionInfo entries. Each field is a plain string, or a list stored by
 * reference, with direct getters and setters. Nothing is parsed or checked, so callers handle null
 * and empty values themselves.
 */
package com.lanrato.riversdk.core.floatview.model;

import java.io.Serializable;
import java.util.List;

public class FunctionInfo implements Serializable {

    /**
     * device
     */
    private String device;
    /**
     * sdk_url
     */
    private String sdk_url;

    /**
     * sdk_state
     */
    private String sdk_state;

    private String sdk_icon;
    private String sdk_bg_url;
    /**
     * The list is stored and returned as the same reference, so changes made through the getter
     * change this object too.
     */
    private List<MenuFunctionInfo> function_lists;

    public String getSdk_url() {
        return sdk_url;
    }

    public void setSdk_url(String sdk_url) {
        this.sdk_url = sdk_url;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getSdk_state() {
        return sdk_state;
    }

    public void setSdk_state(String sdk_state) {
        this.sdk_state = sdk_state;
    }

    public String getSdk_icon() {
        return sdk_icon;
    }

    public void setSdk_icon(String sdk_icon) {
        this.sdk_icon = sdk_icon;
    }

    public String getSdk_bg_url() {
        return sdk_bg_url;
    }

    public void setSdk_bg_url(String sdk_bg_url) {
        this.sdk_bg_url = sdk_bg_url;
    }

    public List<MenuFunctionInfo> getFunction_lists() {
        return function_lists;
    }

    public void setFunction_lists(List<MenuFunctionInfo> function_lists) {
        this.function_lists = function_lists;
    }

    @Override
    public String toString() {
        // Prints only the size of function_lists, or null when there is none. This keeps log lines
        // short even when there are many menu entries, and MenuFunctionInfo.toString is not called
        // here.
        return "FunctionInfo{" +
                "device='" + device + '\'' +
                ", sdk_url='" + sdk_url + '\'' +
                ", sdk_state='" + sdk_state + '\'' +
                ", sdk_icon='" + sdk_icon + '\'' +
                ", sdk_bg_url='" + sdk_bg_url + '\'' +
                ", function_lists=" + (function_lists == null ? "null" : function_lists.size()) +
                '}';
    }
}
