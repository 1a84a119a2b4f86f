package com.lanrato.riversdk.core.monitor.handler;

import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.share.SocialType;

/**
 *
 * RiverSDK 的一些行为接口
 *
 */
public interface ISDKFuncEventHandler {

    //sdk init 上报
    public void trackSDKInit();

    //show privacy
    public void trackShowPrivacy();

    //call login
    public void trackCallLogin(String callType);

    //login callback
    public void trackLoginCallback(String callType);

    //call bind
    public void trackCallBind(String callType);

    //bind callback
    public void trackBindCallback(String callType);

    /**
     * call purchase
     * @param purchaseInfo
     */
    public void trackCallPurchase(PurchaseInfo purchaseInfo);

    /**
     *  purchase family
     * @param purchaseInfo
     * @param type  : third_part 或其他支付类型
     */
    public void trackConcretePurchase(PurchaseInfo purchaseInfo, String type);

    /**
     * add server
     * @param roleData
     */
    public void trackAddServer(RoleData roleData);

    /**
     * share data
     * @param socialType
     * @param extension
     */
    public void trackShare(SocialType socialType, String extension);

    /**
     * Invite data report
     * @param socialType
     * @param extension
     */
    public void trackInvite(SocialType socialType, String extension);

    /**
     * user center log
     * @param extParams
     */
    public void trackUserCenter(String extParams);

}
