package com.lanrato.riversdk.core.login.model;

import com.lanrato.riversdk.component.core.model.PlatformInfo;

/**
 * The kind of account a user is signed in with.
 */
public enum UserType {
    NORMAL_TYPE, FACEBOOK_TYPE, GOOGLE_TYPE, TWITTER_TYPE, LINE_TYPE, NAVER_TYPE, HUAWEI_TYPE,
    MIGRATE_CODE, ANYNOMOUS_TYPE, NULL_TYPE;

    /**
     * The account type a sign-in platform gives; platforms without sign-in give NULL_TYPE.
     */
    public static UserType toUserType(PlatformInfo.Platform platform) {
        if (platform == null) {
            return NULL_TYPE;
        }
        switch (platform) {
            case GOOGLEPLAY:
                return GOOGLE_TYPE;
            case FACEBOOK:
                return FACEBOOK_TYPE;
            case TWITTER:
                return TWITTER_TYPE;
            case LINE:
                return LINE_TYPE;
            case NAVER:
                return NAVER_TYPE;
            case HUAWEI:
                return HUAWEI_TYPE;
            default:
                return NULL_TYPE;
        }
    }
}
