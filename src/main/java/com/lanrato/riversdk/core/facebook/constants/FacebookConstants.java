/*
 * Shared string keys for the Facebook features. The upper-case values TITLE, LINK, THUMB,
 * DESCRIPTION and TOKEN are the field names FacebookShareManager reads from the data object of the
 * share-content response. The lower-case values further down are spelled as JSON field names
 * rather than as constant names.
 */
package com.lanrato.riversdk.core.facebook.constants;

/**
 * Facebook常量池
 */
public final class FacebookConstants {

    public static final String FANS_PAGE = "FANS_PAGE";

    public static final String INVITE_TITLE = "INVITE_TITLE";

    public static final String INVITE_MESSAGE = "INVITE_MESSAGE";

    public static final String NOTICE_TITLE = "NOTICE_TITLE";

    public static final String NOTICE_MESSAGE = "NOTICE_MESSAGE";

    public static final String ACCEPT_TOTAL = "ACCEPT_TOTAL";

    public static final String FACEBOOK_SHARE_STATUS = "FACEBOOK_SHARE_STATUS";

    public static final String LINE_SHARE_STATUS = "LINE_SHARE_STATUS";

    public static final String LINE = "LINE";

    public static final String FACEBOOK = "FACEBOOK";

    /**
     * TITLE through DESCRIPTION, plus TOKEN, are read with optString from the response data
     * object. optString gives an empty string when a field is absent, so changing one of these
     * values silently produces empty share fields.
     */
    public static final String TITLE = "TITLE";

    public static final String LINK = "LINK";

    public static final String THUMB = "THUMB";

    public static final String DESCRIPTION = "DESCRIPTION";

    public static final String TOKEN = "TOKEN";

    public static final String ID = "ID";

    public static final String NAME = "NAME";

    public static final String TARGET = "TARGET";

    public static final String REWARD_STATE = "REWARD_STATE";

    public static final String REWARD_STATE_DISPLAY = "REWARD_STATE_DISPLAY";

    public static final String DATE = "DATE";

    public static final String REWARD_TYPE_DISPLAY = "REWARD_TYPE_DISPLAY";

    public static final String STATE_DISPLAY = "STATE_DISPLAY";

    public static final String REWARD_TYPE = "REWARD_TYPE";

    public static final String SENDER = "SENDER";

    public static final String COLOR = "COLOR";

    /**
     * From here on the values are lower case, matching the spelling of JSON field names instead of
     * the constant names.
     */
    public static final String CAN_SEND = "can_send";

    public static final String CAN_RECEIVE = "can_receive";

    public static final String EXIST_FUNCTION = "exist_function";

    public static final String DATA = "data";

    public static final String JSON_ID = "id";

    public static final String JSON_NAME = "name";

    public static final String JSON_URL = "url";

    public static final String JSON_PICTURE = "picture";

    public static final String JSON_STATE = "state";

}
