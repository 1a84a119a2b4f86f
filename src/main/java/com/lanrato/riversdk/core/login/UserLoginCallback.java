/*
 * Wraps the callback of one login step so that each of its four outcomes is first logged together
 * with the account type it came from and then passed on with the same arguments.
 */
package com.lanrato.riversdk.core.login;

import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.auth.callback.AuthCallback;
import com.lanrato.riversdk.core.login.model.UserType;

import java.util.Map;

/**
 * Hands a platform's sign-in result, logged with its user type, to the login step's callback,
 * which may be null: then the result is only logged.
 */
public class UserLoginCallback implements AuthCallback<Bundle> {

    private static final String TAG = "UserLoginCallback";

    private final UserType userType;
    private final AuthCallback<Bundle> callback;

    public UserLoginCallback(UserType userType, AuthCallback<Bundle> callback) {
        this.userType = userType;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Bundle result) {
        // Only the type is logged here, never the Bundle, so sign-in data in the result stays out
        // of the log.
        LogHelper.i(TAG, "onSuccess type=" + userType);
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    @Override
    public void onFailure(int code, String msg) {
        // Failures and errors log at warning level with code and message; the results map of
        // onError is forwarded but not logged.
        LogHelper.w(TAG, "onFailure type=" + userType + " code=" + code + " msg=" + msg);
        if (callback != null) {
            callback.onFailure(code, msg);
        }
    }

    @Override
    public void onCancel() {
        LogHelper.i(TAG, "onCancel type=" + userType);
        if (callback != null) {
            callback.onCancel();
        }
    }

    @Override
    public void onError(int code, String msg, Map<String, String> results) {
        LogHelper.w(TAG, "onError type=" + userType + " code=" + code + " msg=" + msg);
        if (callback != null) {
            callback.onError(code, msg, results);
        }
    }
}
