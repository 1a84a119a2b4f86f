package com.lanrato.riversdk.core.model;

/**
 * 区域设置
 * SDK 展示的内容将根据区域设置而不同
 */
public final class SDKLocale {
    /** 简体中文 */
    public static final int SIMPLIFIED_CHINESE = 1;
    /** 美国*/
    public final static int US = 2;
    /** 繁体中文 */
    public static final int TRADITIONAL_CHINESE = 3;
    /** 越南 */
    public final static int VIETNAM = 4;
    /** 泰国语言 */
    public final static int THAILAND = 5;
    /** 韩国语言 */
    public final static int KOREA = 6;
    /** 土耳其*/
    public final static int TURKEY = 7;
    /** 日语 */
    public final static int JAPAN = 8;
    /** 法国*/
    public final static int FRANCE = 9;
    /** 德国 */
    public final static int GERMANY = 10;
    /** 葡萄牙*/
    public final static int PORTUGAL = 11;
    /** 西班牙 */
    public final static int SPAIN = 12;
    /** 俄罗斯 */
    public final static int RUSSIA = 13;
    /** 意大利*/
    public final static int ITALY = 14;
}
