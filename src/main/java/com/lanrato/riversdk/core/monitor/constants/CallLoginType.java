/*
 * Defines the login-type strings used in reports and maps each UserType value to one of them.
 */
package com.lanrato.riversdk.core.monitor.constants;

import com.lanrato.riversdk.core.login.model.UserType;

public final class CallLoginType {

    public static final String NORMAL = "normal";
    public static final String AUTO_LOGIN = "auto_login";
    public static final String LOGIN_VIEW = "login_view";
    public static final String GUEST = "guest";
    public static final String GOOGLE = "google";
    public static final String FACEBOOK = "facebook";
    public static final String TWITTER = "twitter";
    public static final String LINE = "line";
    public static final String NAVER = "naver";
    public static final String HUAWEI = "huawei";
    public static final String MIGRATE = "migrate";

    /**
     * A null or unmatched user type gives ""; ANYNOMOUS_TYPE maps to "guest" and MIGRATE_CODE to
     * "migrate". AUTO_LOGIN and LOGIN_VIEW are never returned from this method.
     */
    public static String get(UserType userType) {
        if (userType==null){
            return "";
        }
        switch (userType) {
            case NORMAL_TYPE:
                return NORMAL;
            case FACEBOOK_TYPE:
                return FACEBOOK;
            case GOOGLE_TYPE:
                return GOOGLE;
            case TWITTER_TYPE:
                return TWITTER;
            case LINE_TYPE:
                return LINE;
            case NAVER_TYPE:
                return NAVER;
            case HUAWEI_TYPE:
                return HUAWEI;
            case MIGRATE_CODE:
                return MIGRATE;
            case ANYNOMOUS_TYPE:
                return GUEST;
            default:
                return "";
        }
    }


}
