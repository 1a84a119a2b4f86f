/*
 * Wraps SignInService for one platform at a time. The caller sets the platform and an AuthCallback
 * through the chaining setters, calls start, and passes the activity result on through
 * handleResult. The listener's answers are forwarded to the callback; a success is first reshaped
 * by toResult into the platform's keys. release signs out and drops the callback, so any answer
 * that arrives later is ignored by the null checks.
 */
package com.lanrato.riversdk.core.auth.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.auth.callback.AuthCallback;
import com.lanrato.riversdk.stubs.SignInService;

import java.util.Locale;

/**
 * Signs in on one platform through its sign-in SDK and answers with the Bundle keys the callers
 * read: Google authCode/idToken, Twitter LOGIN_USERID/LOGIN_USERNAME/LOGIN_TOKEN/LOGIN_SECRET,
 * Facebook accessToken/fbid/name/picture, the others accessToken.
 */
public class AuthClient {

    private static final String TAG = "AuthClient";

    /**
     * start checks this before anything else, and platformName and toResult rely on it being set.
     */
    private PlatformInfo.Platform platform;

    private AuthCallback<Bundle> callback;

    public AuthClient setPlatform(PlatformInfo.Platform platform) {
        this.platform = platform;
        return this;
    }

    public AuthClient setCallback(AuthCallback<Bundle> callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Starts the sign-in; requestCode tells the caller's steps apart (LoginManager: 0 login, 1 bind).
     */
    public void start(Activity activity, int requestCode, Bundle extras) {
        LogHelper.i(TAG, "start platform=" + platform + " requestCode=" + requestCode);
        // With no platform set, the failure goes out with code 0 and SignInService is never
        // called.
        if (platform == null) {
            if (callback != null) {
                callback.onFailure(0, "the platform is not set");
            }
            return;
        }
        SignInService.signIn(activity, platformName(), requestCode, extras, new SignInService.Listener() {
            @Override
            public void onSignedIn(Bundle account) {
                // Each answer checks the callback again, because release may have cleared it while
                // the sign-in was still running.
                if (callback != null) {
                    callback.onSuccess(toResult(account));
                }
            }

            @Override
            public void onCancelled() {
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onFailed(int code, String message) {
                if (callback != null) {
                    callback.onFailure(code, message);
                }
            }
        });
    }

    public void handleResult(Activity activity, int requestCode, int resultCode, Intent data) {
        SignInService.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Signs out of the platform; later answers are dropped.
     */
    public void release(Context context) {
        if (platform != null) {
            SignInService.signOut(context, platformName());
        }
        callback = null;
    }

    private String platformName() {
        if (platform == PlatformInfo.Platform.GOOGLEPLAY) {
            // SignInService knows Google Play as "google". Every other platform is its enum name
            // lowered with Locale.US, so the result does not depend on the device language: LINE
            // becomes "line" and THIRD_PARTY becomes "third_party".
            return "google";
        }
        return platform.name().toLowerCase(Locale.US);
    }

    private Bundle toResult(Bundle account) {
        Bundle result = new Bundle();
        // Every platform's token comes from the same "token" key of the account Bundle and is only
        // renamed per platform. Any key missing from the account gives a null value in the result.
        String token = account.getString("token");
        switch (platform) {
            case GOOGLEPLAY:
                result.putString("authCode", account.getString("authCode"));
                result.putString("idToken", token);
                break;
            case TWITTER:
                result.putString("LOGIN_USERID", account.getString("userId"));
                result.putString("LOGIN_USERNAME", account.getString("userName"));
                result.putString("LOGIN_TOKEN", token);
                result.putString("LOGIN_SECRET", account.getString("secret"));
                break;
            case FACEBOOK:
                result.putString("accessToken", token);
                result.putString("fbid", account.getString("userId"));
                result.putString("name", account.getString("userName"));
                result.putString("picture", account.getString("picture"));
                break;
            // LINE, NAVER, KAKAO, ONESTORE, THIRD_PARTY and HUAWEI only get accessToken.
            default:
                result.putString("accessToken", token);
                break;
        }
        return result;
    }
}
