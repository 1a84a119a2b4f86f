/*
 * Gives award-share classes common steps. It checks that the file to share exists and can be
 * opened, and validates the award info. It packs that info with app id, game id, a seconds
 * timestamp and the user token into a Bundle. It forwards dispose and activity results to a
 * SocialManager delegate when one is set. File failures go to the ShareResultListener with code 0
 * instead of being thrown, while bad award info throws.
 */
package com.lanrato.riversdk.core.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.facebook.web.WebRequestHelper;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.social.manager.SocialManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class AwardShareHelper extends WebRequestHelper {

    /**
     * These are key names under which a host and a secret are looked up, not the values
     * themselves.
     */
    public static final String SOCIAL_APP_HOST_KEY = "SOCIAL_APP_HOST";
    public static final String SECRET_KEY_NAME = "SECRETKEY";

    /**
     * Protected so subclasses can assign it; while it is null, dispose and onActivityResult do
     * nothing.
     */
    protected SocialManager shareDelegate;

    public static interface ShareResultListener {
        void onFinished(int code, String msg);
    }


    /**
     * 检测文件是否可正常的文件
     */
    protected boolean isFileReadable(Activity activity,String shareFile, ShareResultListener listener){
        // listener must be non-null, since both failure paths call it before returning false.
        File file = new File(shareFile);
        //判断文件是否存在
        if (!file.exists()) {
            LogHelper.e("WebRequestUtil", shareFile + " does not existw!");
            // Callers should stop on false, because the listener has already been told about the
            // failure.
            listener.onFinished(0, ResourceUtils.getString(activity, "r1_sdk_file_not_exists"));
            return false;
        }

        //检测该文件是否可读取
        boolean isReadable = true;
        FileInputStream fsStream = null;
        try {
            // Opening a stream is the readability test; it is closed at once in finally, and close
            // errors are ignored.
            fsStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            isReadable = false;
            // The exception's message, which may be null, is passed to the listener with code 0.
            listener.onFinished(0, e.getMessage());
        } finally {
            if (fsStream != null) {
                try {
                    fsStream.close();
                } catch (Exception e) {
                }
            }
        }
        return isReadable;
    }

    /**
     * 构建分享参数
     */
    protected Bundle buildAwardBundle(ShareAwardInfo info){
        Bundle bundle = new Bundle();
        String appId = SdkInformation.getInstance().getConfigMap().getStringData("FACEBOOK_APP_ID");
        String gameId= SdkInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String userToken = UserInformation.getInstance().getUserToken();
        // Whole seconds, e.g. 1700000000123 ms gives "1700000000".
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);

        bundle.putString("appId", appId);
        bundle.putString("gameId", gameId);
        bundle.putString("timestamp", timestamp);
        // The user token is sent under the key "loginAccount".
        bundle.putString("loginAccount", userToken);

        // info is read without checks, so validateAwardInfo should run first or a null info throws
        // here.
        bundle.putString("achievementId", info.getAwardId());
        bundle.putString("serverId", info.getServerId());
        bundle.putString("roleId", info.getRoleId());
        bundle.putString("roleName", info.getRoleName());
        return bundle;
    }

    /**
     * 校验分享参数的合理性
     */
    protected void validateAwardInfo(ShareAwardInfo info) {
        // A null info, or an empty award id, server id, role id or role name, all lead to the same
        // IllegalArgumentException.
        if (info == null || TextUtils.isEmpty(info.getAwardId())
                || TextUtils.isEmpty(info.getServerId())
                || TextUtils.isEmpty(info.getRoleId())
                || TextUtils.isEmpty(info.getRoleName())) {
            throw new IllegalArgumentException("please dont transmit empty share params");
        }
    }

    public void dispose(Context context) {
        if (null != shareDelegate) {
            shareDelegate.release(context);
        }
    }

    /**
     * Passes the result on only when a delegate exists; otherwise it is dropped.
     */
    public void onActivityResult(Activity activity,int requestCode, int resultCode, Intent data) {
        if (null != shareDelegate) {
            shareDelegate.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
