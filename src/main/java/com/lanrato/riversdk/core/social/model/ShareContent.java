package com.lanrato.riversdk.core.social.model;

/**
 * What is handed to a social platform to share: title, body text, image and link.
 * postType 2 shares the link to Messenger (the link may come in description), anything else posts.
 */
public class ShareContent {

    public static final int POST_TEXT = 1;
    public static final int POST_LINK = 2;

    public String title;
    public String description;
    public String imageUrl;
    public String linkUrl;
    public int postType = POST_TEXT;

    public ShareContent() {
    }

    public ShareContent(String title, String description, String imageUrl, String linkUrl) {
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
        this.linkUrl = linkUrl;
    }

    @Override
    public String toString() {
        return "ShareContent{title=" + title + ", description=" + description + ", imageUrl=" + imageUrl
                + ", linkUrl=" + linkUrl + ", postType=" + postType + "}";
    }
}
