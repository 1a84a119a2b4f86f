/*
 * Holds one platform's share text from a server JSON object (title, description, thumbnail and
 * link), fixed at construction and read through getters.
 */
package com.lanrato.riversdk.core.facebook.social.model;

import com.lanrato.riversdk.core.facebook.constants.FacebookConstants;

import org.json.JSONObject;

/**
 * Share text the server gives the social centre for one platform. Absent keys read as "".
 */
public class ShareContent {

    private String title;
    private String content;
    private String imageUrl;
    private String linkUrl;

    /**
     * The description key fills content and the thumb key fills imageUrl; a null jsonObject
     * throws. SocialRequestUtil passes an empty object for a missing platform, so all four fields
     * are then "".
     */
    public ShareContent(JSONObject jsonObject) {
        this.title = jsonObject.optString(FacebookConstants.TITLE);
        this.content = jsonObject.optString(FacebookConstants.DESCRIPTION);
        this.imageUrl = jsonObject.optString(FacebookConstants.THUMB);
        this.linkUrl = jsonObject.optString(FacebookConstants.LINK);
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    @Override
    public String toString() {
        return "ShareContent [title=" + title + ", content=" + content + ", imageUrl=" + imageUrl
                + ", linkUrl=" + linkUrl + "]";
    }
}
