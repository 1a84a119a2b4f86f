/*
 * Gson model of a remote-config entry read from the isWork and base keys; both stay strings as
 * sent, and each is null when its key is absent.
 */
package com.lanrato.riversdk.core.firebase.remoteconfig;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 一元事件：isWork 为 "1" 时，每 base 美元上报一次 one_dollar
 */
public class DollarEvent implements Serializable {

    @SerializedName("isWork")
    private String isWork;
    @SerializedName("base")
    private String base;

    public String getIsWork() {
        return isWork;
    }

    public String getBase() {
        return base;
    }
}
