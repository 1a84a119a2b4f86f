/*
 * Gson-mapped, serializable holder for a condition-and-event configuration: a string switch, lists
 * of single and multiple conditions, and a dollar event, each read from the JSON key named in its
 * annotation. The class only stores what Gson fills in and exposes it through getters and setters.
 */
package com.lanrato.riversdk.core.firebase.remoteconfig;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 *
 *  收参推参事件实体
 */
public class ConditionEvent implements Serializable {

    /**
     * Defaults to "1" when the JSON has no "isWork" key, because Gson builds the object with the
     * no-arg constructor and then sets only the fields whose keys are present.
     */
    @SerializedName("isWork")
    private String isWork = "1";
    @SerializedName("single")
    private List<SingleCondition> singleConditions;
    @SerializedName("multi")
    private List<MultiCondition> multiConditions;
    @SerializedName("dollar")
    private DollarEvent dollarEvent;

    public String getIsWork() {
        return isWork;
    }

    public void setIsWork(String isWork) {
        this.isWork = isWork;
    }

    public List<SingleCondition> getSingleConditions() {
        return singleConditions;
    }

    public void setSingleConditions(List<SingleCondition> singleConditions) {
        this.singleConditions = singleConditions;
    }

    public List<MultiCondition> getMultiConditions() {
        return multiConditions;
    }

    public void setMultiConditions(List<MultiCondition> multiConditions) {
        this.multiConditions = multiConditions;
    }

    public DollarEvent getDollarEvent() {
        return dollarEvent;
    }

    public void setDollarEvent(DollarEvent dollarEvent) {
        this.dollarEvent = dollarEvent;
    }

}
