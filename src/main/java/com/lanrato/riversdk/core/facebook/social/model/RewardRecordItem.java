/*
 * Holds one row of reward history built from a JSON object. The constructor reads each field by
 * key with optString or optInt, so absent keys give empty strings or 0 rather than an exception.
 * All five fields have setters and are kept exactly as received, with nothing parsed or formatted.
 */
package com.lanrato.riversdk.core.facebook.social.model;

import org.json.JSONObject;

public class RewardRecordItem {

    /**
     * 日期
     */
    private String date;

    /**
     * 友人姓名
     */
    private String name;

    /**
     * 邀请奖励
     */
    private String rewardTypeDisplay;

    /**
     * 邀请状态
     */
    private String stateDisplay;


    /**
     * 奖励类型ID
     */
    private int rewardType;


    /**
     * date stays a raw string, so its format is whatever the JSON carries; nothing here parses or
     * validates it.
     */
    public RewardRecordItem(JSONObject jsonObject){
        this.date = jsonObject.optString("DATE");
        this.name = jsonObject.optString("NAME");
        // The two display strings are shown as given, while rewardType keeps the numeric ID beside
        // its label.
        this.rewardTypeDisplay = jsonObject.optString("REWARD_TYPE_DISPLAY");
        this.stateDisplay = jsonObject.optString("STATE_DISPLAY");
        // A missing REWARD_TYPE becomes 0, which cannot be told apart from an explicit 0.
        this.rewardType = jsonObject.optInt("REWARD_TYPE");
    }


    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRewardTypeDisplay() {
        return rewardTypeDisplay;
    }

    public void setRewardTypeDisplay(String rewardTypeDisplay) {
        this.rewardTypeDisplay = rewardTypeDisplay;
    }

    public String getStateDisplay() {
        return stateDisplay;
    }

    public void setStateDisplay(String stateDisplay) {
        this.stateDisplay = stateDisplay;
    }


    public int getRewardType() {
        return rewardType;
    }

    public void setRewardType(int rewardType) {
        this.rewardType = rewardType;
    }

    @Override
    public String toString() {
        // Lists all five fields, including the numeric rewardType next to its display text.
        return "RewardRecordItem{" +
                "date='" + date + '\'' +
                ", name='" + name + '\'' +
                ", rewardTypeDisplay='" + rewardTypeDisplay + '\'' +
                ", stateDisplay='" + stateDisplay + '\'' +
                ", rewardType=" + rewardType +
                '}';
    }
}
