/*
 * Keeps one AES key for the process and encrypts or decrypts strings with it through AesUtil. The
 * key comes from the "riversdk_key" string resource when init is called with a context. Otherwise
 * encrypt and decrypt fetch it on first use: from the current activity's resources, or, with no
 * activity, from SdkConfigReader reading RIVER_KEY from ChannelConstants.
 */
package com.lanrato.riversdk.core.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.common.encrypt.AesUtil;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.SdkConfigReader;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.constant.ChannelConstants;

public class AesKeyManager {
    public static final String LOG_TAG = "AESWrapper";
    public static final String RIVER_KEY_NAME = "RIVER_KEY";
    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built instance to other
     * threads.
     */
    private static volatile AesKeyManager instance;
    /**
     * Stays null or empty until init or the first encrypt or decrypt fills it; once non-empty it
     * is never replaced.
     */
    private String aesKey = null;

    public AesKeyManager() {
    }

    public static AesKeyManager getInstance() {
        if (instance == null) {
            synchronized(AesKeyManager.class) {
                if (instance == null) {
                    instance = new AesKeyManager();
                }
            }
        }

        return instance;
    }

    public void init(Context context) {
        if (null != context) {
            // Only an empty key is filled, so repeated init calls keep the first key found.
            if (TextUtils.isEmpty(this.aesKey)) {
                this.aesKey = ResourceUtils.getString(context, "riversdk_key");
            }

        }
    }

    public String encrypt(String content) {
        if (TextUtils.isEmpty(this.aesKey)) {
            // If the lookup also yields null or empty, that value goes to AesUtil and the lookup
            // runs again on the next call.
            this.aesKey = this.getAesKey();
        }

        return AesUtil.encrypt(content, this.aesKey);
    }

    public String decrypt(String encrypted) {
        if (TextUtils.isEmpty(this.aesKey)) {
            this.aesKey = this.getAesKey();
        }

        return AesUtil.decrypt(encrypted, this.aesKey);
    }

    public String getAesKey() {
        LogHelper.i(LOG_TAG, "aes key empty! use getAESKey()");
        Activity activity = RiverSDKApplicationProxy.getCurrentActivity();
        String appKey = null;
        if (null != activity) {
            appKey = ResourceUtils.getString(activity, "riversdk_key");
        } else {
            LogHelper.i(LOG_TAG, "getCurrentActivity empty!,use reflectGetValue()");
            appKey = SdkConfigReader.read(ChannelConstants.class.getCanonicalName(), RIVER_KEY_NAME);
        }

        return appKey;
    }
}
