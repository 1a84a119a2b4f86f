package com.lanrato.riversdk.core.monitor.handler;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

/**
 * RiverSDK 错误上报接口
 *
 */
public interface ISDKFailedEventHandler {

    /**
     * 登录异常
     * @param userType
     * @param errorCode
     * @param errorMsg
     */
    public void trackLoginFailed(UserType userType, int errorCode, String errorMsg);

    /**
     * 注册失败
     * @param errorCode
     * @param errorMsg
     */
    public void trackRegisterFailed(int errorCode, String errorMsg);

    /**
     * 购买失败
     * @param purchaseInfo
     * @param platform
     * @param errorCode
     * @param errorMsg
     */
    public void trackPurchaseFailed(PurchaseInfo purchaseInfo, PlatformInfo.Platform platform, int errorCode, String errorMsg);

    /**
     * web http 错误信息上报
     * @param requestUrl
     * @param errorMsg
     * @param errorCode
     */
    public void trackWebLoadError(String requestUrl, final String errorMsg, final int errorCode);

    /**
     * 注册 AddServer 异常
     * @param roleData
     * @param errorCode
     * @param errorMsg
     */
    public void trackAddServerFailed(RoleData roleData, int errorCode, String errorMsg);
}
