/*
 * Keys placed in event parameter maps; OPERATIONS carries the recorded step list for each type in
 * web operation reports.
 */
package com.lanrato.riversdk.core.monitor.constants;

public final class ReportParams {
    /**
     * Same "type" key that WebOperationTrackManager reads from the web JSON and from the payment
     * result.
     */
    public static final String TYPE = "type"; // 区分道具类型
    public static final String VIPLEVEL = "vipLevel"; // VIP等级
    public static final String DIAMONDS = "diamonds"; // 道具数量
    public static final String ERRORCODE = "errorCode"; // 错误 code
    public static final String MSG = "msg";//错误消息提示

    public static final String URL = "url";
    /**
     * Keys for device brand and product id.
     */
    public static final String STATUS = "status";//请求成功失败状态

    public static final String DEVICE_BRAND = "device_brand";
    public static final String PRODUCTID = "productId";

    public static final String BUTTON = "button";
    public static final String OPERATIONS = "operations"; // 支付页面流程操作
    /**
     * Key for the game version.
     */
    public static final String GAMEVERSION = "gameVersion";


}
