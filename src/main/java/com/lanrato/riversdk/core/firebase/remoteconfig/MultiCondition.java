/*
 * Gson model of a remote-config rule, filled from the conditions and reportName keys: a list of
 * event names and one name to report.
 */
package com.lanrato.riversdk.core.firebase.remoteconfig;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 多条件事件：conditions 中的事件都已上报时上报 reportName
 */
public class MultiCondition implements Serializable {

    @SerializedName("conditions")
    private List<String> conditions;
    @SerializedName("reportName")
    private String reportName;

    /**
     * Returns the Gson-filled list as is; it is null when the key is absent.
     */
    public List<String> getConditions() {
        return conditions;
    }

    public String getReportName() {
        return reportName;
    }
}
