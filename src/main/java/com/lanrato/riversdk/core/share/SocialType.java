package com.lanrato.riversdk.core.share;

/**
 * The social apps content can be shared to.
 */
public enum SocialType {
    TWITTER_TYPE("twitter"), LINE_TYPE("line"), KAKAO_TYPE("kakao"), FACEBOOK_TYPE("facebook"),
    MESSENGER_TYPE("messenger");

    private final String simpleName;

    SocialType(String simpleName) {
        this.simpleName = simpleName;
    }

    /**
     * The app's name as reported in share and invite events.
     */
    public String getSimpleName() {
        return simpleName;
    }
}
