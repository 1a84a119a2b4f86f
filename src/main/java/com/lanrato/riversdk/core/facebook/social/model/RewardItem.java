/*
 * Holds a reward tier parsed from one JSON object. The constructor reads each field by key with
 * optInt or optString, so a missing key gives 0 or an empty string instead of throwing.
 * rewardState is the only field with a setter, and the nested RewardState constants name its
 * values.
 */
package com.lanrato.riversdk.core.facebook.social.model;

import org.json.JSONObject;

public class RewardItem {
    /**
     * 编号
     */
    private int id;

    /**
     * 活动名称
     */
    private String name;

    /**
     * 邀请人数要求
     */
    private int targetCount;

    /**
     * 奖励状态
     */
    private int rewardState;

    private String rewardText;

    /**
     * A missing ID, TARGET or REWARD_STATE reads as 0. For rewardState that equals
     * RewardState.NOT_REACHED, so an absent state looks like an unreached tier.
     */
    public RewardItem(JSONObject jsonObject){
        this.id = jsonObject.optInt("ID");
        this.name = jsonObject.optString("NAME");
        this.targetCount = jsonObject.optInt("TARGET");
        this.rewardState = jsonObject.optInt("REWARD_STATE");
        // This is the display label sent with the state. setRewardState does not touch it, so
        // after a local state change it still shows the parsed label.
        this.rewardText = jsonObject.optString("REWARD_STATE_DISPLAY");
    }

    public String getRewardText() {
        return rewardText;
    }

    public int getRewardState() {
        return rewardState;
    }

    public void setRewardState(int rewardState) {
        this.rewardState = rewardState;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getTargetCount() {
        return targetCount;
    }

    @Override
    public String toString() {
        return "RewardItem{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", targetCount=" + targetCount +
                ", rewardState=" + rewardState +
                ", rewardText='" + rewardText + '\'' +
                '}';
    }

    /**
     * The class is non-static but holds only compile-time constants, so they are read as
     * RewardItem.RewardState.NOT_REACHED without an instance.
     */
    public final class RewardState{
        public static final int NOT_REACHED=0;
        public static final int REACHED=1;
        public static final int RECEIVED=2;
    }
}
