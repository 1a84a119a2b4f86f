/*
 * Persists the signed-in account, its role, device, session and app flags in one named preference
 * store through SpUtils. The typed getters and setters each map to one key and funnel into the
 * PrefStore primitives at the bottom, which, with clearUser, are the only callers of SpUtils and
 * the only places that check the Context. Getters fall back to "", 0 or false when a key was never
 * written. clearUser drops the account and role keys only, so device, locale, language, deep-link
 * and session values outlive a sign-out.
 */
package com.lanrato.riversdk.core.login.dao;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.SpUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.PrefKeys;
import com.lanrato.riversdk.core.model.PrefStore;

/**
 * Stored account, device and session values. Each value is kept under the PrefKeys entry for what
 * it holds. With a null Context nothing is stored and the defaults are read.
 */
public class LoginStorage implements PrefStore {

    /**
     * Every read, write and removal here passes this store name to SpUtils, so all these values
     * share one store and keys only need to be unique within it.
     */
    private static final String PREF_NAME = "RIVERSDK_LOGIN_SP_STORAGE";
    /**
     * Kept outside PrefKeys and outside USER_KEYS, so the device id survives clearUser.
     */
    private static final String deviceUuidKey = "PREF_DEVICE_UUID";

    /**
     * The values clearUser drops: the signed-in account and its role.
     */
    private static final String[] USER_KEYS = {PrefKeys.userIdKey, PrefKeys.loginAccountKey,
            PrefKeys.userNameKey, PrefKeys.loginTokenKey, PrefKeys.gameTokenKey, PrefKeys.isBindKey,
            PrefKeys.currentUserTypeKey, PrefKeys.autoLogonFlagKey, PrefKeys.serverCodeKey,
            PrefKeys.roleIdKey, PrefKeys.roleNameKey, PrefKeys.roleLevelKey};

    /**
     * The session id lives under PrefKeys.gpidKey, which is not in USER_KEYS, so clearUser leaves
     * it in place.
     */
    public String getSessionId(Context context) {
        return getString(context, PrefKeys.gpidKey, "");
    }

    public void setSessionId(Context context, String sessionId) {
        setString(context, PrefKeys.gpidKey, sessionId);
    }

    public String getDeviceUuid(Context context) {
        return getString(context, deviceUuidKey, "");
    }

    public void setDeviceUuid(Context context, String deviceUuid) {
        setString(context, deviceUuidKey, deviceUuid);
    }

    public String getLoginAccount(Context context) {
        return getString(context, PrefKeys.loginAccountKey, "");
    }

    public String getUserToken(Context context) {
        return getString(context, PrefKeys.loginTokenKey, "");
    }

    public String getUserName(Context context) {
        return getString(context, PrefKeys.userNameKey, "");
    }

    public String getGameToken(Context context) {
        return getString(context, PrefKeys.gameTokenKey, "");
    }

    public String getSessionToken(Context context) {
        return getString(context, PrefKeys.sessionTokenKey, "");
    }

    public String getServerCode(Context context) {
        return getString(context, PrefKeys.serverCodeKey, "");
    }

    public String getRoleId(Context context) {
        return getString(context, PrefKeys.roleIdKey, "");
    }

    public String getRoleName(Context context) {
        return getString(context, PrefKeys.roleNameKey, "");
    }

    public String getRoleLevel(Context context) {
        return getString(context, PrefKeys.roleLevelKey, "");
    }

    /**
     * The app language ("tw", "en", ...).
     */
    public String getAppLanguage(Context context) {
        return getString(context, PrefKeys.appLanguageKey, "");
    }

    public void setAppLanguage(Context context, String appLanguage) {
        setString(context, PrefKeys.appLanguageKey, appLanguage);
    }

    /**
     * The third-party platform last signed in with.
     */
    public String getThirdPlatform(Context context) {
        return getString(context, PrefKeys.thirdPlatformKey, "");
    }

    public void setThirdPlatform(Context context, String thirdPlatform) {
        setString(context, PrefKeys.thirdPlatformKey, thirdPlatform);
    }

    /**
     * The deep-link URL the app was opened with.
     */
    public String getDeepLinkUrl(Context context) {
        return getString(context, PrefKeys.deepLinkUrlKey, "");
    }

    public void setDeepLinkUrl(Context context, String deepLinkUrl) {
        setString(context, PrefKeys.deepLinkUrlKey, deepLinkUrl);
    }

    /**
     * The SDK locale code (see SdkLocaleUtil); 0 when none is set.
     */
    public int getSdkLocale(Context context) {
        return getInt(context, PrefKeys.appLocaleKey, 0);
    }

    public void setSdkLocale(Context context, int sdkLocale) {
        setInt(context, PrefKeys.appLocaleKey, sdkLocale);
    }

    /**
     * 1 on the app's first run.
     */
    public int getFirstRunFlag(Context context) {
        return getInt(context, PrefKeys.firstPurchaseKey, 0);
    }

    public void setFirstRunFlag(Context context, int firstRunFlag) {
        setInt(context, PrefKeys.firstPurchaseKey, firstRunFlag);
    }

    /**
     * 1 when the app was opened by a deep link.
     */
    public int getDeepLinkFlag(Context context) {
        return getInt(context, PrefKeys.deepLinkFlagKey, 0);
    }

    public void setDeepLinkFlag(Context context, int deepLinkFlag) {
        setInt(context, PrefKeys.deepLinkFlagKey, deepLinkFlag);
    }

    public int getLogonStatus(Context context) {
        return getInt(context, PrefKeys.logonStatusKey, 0);
    }

    public void setLogonStatus(Context context, int logonStatus) {
        setInt(context, PrefKeys.logonStatusKey, logonStatus);
    }

    /**
     * NULL_TYPE when nothing, or an unknown name, is stored.
     */
    public UserType getUserType(Context context) {
        // A key that was never written yields the default and goes straight to NULL_TYPE below.
        String name = getString(context, PrefKeys.currentUserTypeKey, "");
        if (StringUtils.isNotEmpty(name)) {
            try {
                // valueOf needs the exact constant name and is case-sensitive: "GOOGLE_TYPE" gives
                // GOOGLE_TYPE, while "google" or "GOOGLE" throws and becomes NULL_TYPE.
                return UserType.valueOf(name);
            } catch (IllegalArgumentException e) {
                return UserType.NULL_TYPE;
            }
        }
        return UserType.NULL_TYPE;
    }

    /**
     * clearUser removes this key, so after a sign-out this reads false until the flag is written
     * again.
     */
    public boolean isAutoLogon(Context context) {
        return getBool(context, PrefKeys.autoLogonFlagKey, false);
    }

    public boolean isBound(Context context) {
        return getBool(context, PrefKeys.isBindKey, false);
    }

    public void setBound(Context context, boolean isBound) {
        setBool(context, PrefKeys.isBindKey, isBound);
    }

    /**
     * The AppsFlyer user id goes under PrefKeys.appsKey; loadAppsFlyerUid returns "" until this
     * has run with a non-null Context.
     */
    public void saveAppsFlyerUid(Context context, String appsFlyerUid) {
        setString(context, PrefKeys.appsKey, appsFlyerUid);
    }

    public String loadAppsFlyerUid(Context context) {
        return getString(context, PrefKeys.appsKey, "");
    }

    public void clearUser(Context context) {
        // Without a Context there is nothing to remove; the call returns quietly rather than
        // failing.
        if (context == null) {
            return;
        }
        // One remove per listed key; keys outside USER_KEYS, such as the language, locale,
        // deep-link and AppsFlyer values, are kept.
        for (String key : USER_KEYS) {
            SpUtils.remove(context, PREF_NAME, key);
        }
    }

    @Override
    public void setString(Context context, String key, String value) {
        if (context != null) {
            SpUtils.put(context, PREF_NAME, key, value);
        }
    }

    @Override
    public String getString(Context context, String key, String defaultValue) {
        return context == null ? defaultValue : SpUtils.get(context, PREF_NAME, key, defaultValue);
    }

    @Override
    public void setInt(Context context, String key, int value) {
        if (context != null) {
            SpUtils.put(context, PREF_NAME, key, value);
        }
    }

    @Override
    public int getInt(Context context, String key, int defaultValue) {
        return context == null ? defaultValue : SpUtils.get(context, PREF_NAME, key, defaultValue);
    }

    @Override
    public void setBool(Context context, String key, boolean value) {
        if (context != null) {
            SpUtils.put(context, PREF_NAME, key, value);
        }
    }

    @Override
    public boolean getBool(Context context, String key, boolean defaultValue) {
        return context == null ? defaultValue : SpUtils.get(context, PREF_NAME, key, defaultValue);
    }

    @Override
    public void setLong(Context context, String key, long value) {
        if (context != null) {
            SpUtils.put(context, PREF_NAME, key, value);
        }
    }

    @Override
    public long getLong(Context context, String key, long defaultValue) {
        return context == null ? defaultValue : SpUtils.get(context, PREF_NAME, key, defaultValue);
    }

    @Override
    public void setBundle(Context context, Bundle bundle) {
        if (context != null) {
            // The whole Bundle goes to SpUtils in one call under this store's name; which of its
            // entries get written is decided there.
            SpUtils.put(context, PREF_NAME, bundle);
        }
    }
}
