/*
 * Holds sharing and invitation settings parsed from a single JSON object: fan page, invite and
 * share titles and messages, the accepted-invite total, and a share status for each of Facebook
 * and LINE. The constructor uses optString and optInt, so missing keys default to an empty string
 * or 0. Only acceptNum and the two status fields have setters, so those can be changed locally
 * while the text fields stay as received.
 */
package com.lanrato.riversdk.core.facebook.social.model;

import org.json.JSONObject;

public class SocialInfo {

    /**
     * Both facebookShareStatus and lineShareStatus take these values. Each platform's status is
     * stored in its own field and changed on its own.
     */
    public static final int STATUS_SHARED = 1;

    public static final int STATUS_CLAIMED = 2;

    /**
     * FB 粉丝专页
     */
    private String fansPage;

    /**
     * 邀约标题
     */
    private String inviteTitle;

    /**
     * 邀约描述
     */
    private String inviteMessage;

    /**
     * 分享标题
     */
    private String noticeTitle;

    /**
     * 分享描述
     */
    private String noticeMessage;

    /**
     * 接受总数
     */
    private  int acceptNum;


    /**
     * Facebook分享状态
     */
    private int facebookShareStatus;

    /**
     * Line分享状态
     */
    private int lineShareStatus;

    /**
     * Every key is optional. For example, a JSON object with only FANS_PAGE yields empty titles
     * and messages, acceptNum 0 and both statuses 0.
     */
    public SocialInfo(JSONObject jsonObject){
        this.fansPage = jsonObject.optString("FANS_PAGE");
        this.inviteTitle = jsonObject.optString("INVITE_TITLE");
        this.inviteMessage = jsonObject.optString("INVITE_MESSAGE");
        this.noticeTitle = jsonObject.optString("NOTICE_TITLE");
        this.noticeMessage = jsonObject.optString("NOTICE_MESSAGE");
        this.acceptNum = jsonObject.optInt("ACCEPT_TOTAL");
        // A missing status reads as 0, which equals neither STATUS_SHARED nor STATUS_CLAIMED. Checks against
        // those constants therefore match nothing.
        this.facebookShareStatus = jsonObject.optInt("FACEBOOK_SHARE_STATUS");
        this.lineShareStatus = jsonObject.optInt("LINE_SHARE_STATUS");
    }

    public int getAcceptNum() {
        return acceptNum;
    }

    public void setAcceptNum(int acceptNum) {
        this.acceptNum = acceptNum;
    }

    public String getFansPage() {
        return fansPage;
    }

    public String getInviteTitle() {
        return inviteTitle;
    }

    public String getInviteMessage() {
        return inviteMessage;
    }

    public String getNoticeTitle() {
        return noticeTitle;
    }

    public String getNoticeMessage() {
        return noticeMessage;
    }

    public int getFacebookShareStatus() {
        return facebookShareStatus;
    }

    public void setFacebookShareStatus(int facebookShareStatus) {
        this.facebookShareStatus = facebookShareStatus;
    }

    public int getLineShareStatus() {
        return lineShareStatus;
    }

    public void setLineShareStatus(int lineShareStatus) {
        this.lineShareStatus = lineShareStatus;
    }

    @Override
    public String toString() {
        // Both share status fields are left out, so this output never shows them.
        return "SocialInfo [fansPage=" + fansPage + ", inviteTitle="
                + inviteTitle + ", inviteMessage=" + inviteMessage
                + ", noticeTitle=" + noticeTitle + ", noticeMessage="
                + noticeMessage + ", acceptNum=" + acceptNum + "]";
    }
}
