/*
 * Gson model of a one-event remote-config rule: the triggering event name, a condition, the event
 * to report and a repeat flag, all kept as the strings the config sends.
 */
package com.lanrato.riversdk.core.firebase.remoteconfig;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 单条件事件：eventName 事件满足 condition（等级阈值或已上报的事件名）时上报 reportName
 */
public class SingleCondition implements Serializable {

    @SerializedName("eventName")
    private String eventName;
    @SerializedName("condition")
    private String condition;
    @SerializedName("reportName")
    private String reportName;
    /**
     * "1" reports every time the condition is met; anything else reports once.
     */
    @SerializedName("repeat")
    private String repeat;

    public String getEventName() {
        return eventName;
    }

    /**
     * One string covers both kinds of condition, so this class cannot tell a level threshold from
     * an event name.
     */
    public String getCondition() {
        return condition;
    }

    public String getReportName() {
        return reportName;
    }

    public String getRepeat() {
        return repeat;
    }
}
