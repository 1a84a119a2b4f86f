/*
 * Stand-in for the platform sign-in SDKs (Google Sign-In, Facebook Login, Twitter Kit, LINE Login,
 * Naver Login, Huawei Account Kit), which can't be had here. It signs in a fixed user per platform
 * and answers with a token made from the platform and the request; a test can make the next
 * sign-in cancel or fail. Requests and sign-outs are kept so a test can read them.
 */
package com.lanrato.riversdk.stubs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class SignInService {

    /** The platform's answer, delivered on the main thread as the SDKs do. */
    public interface Listener {
        void onSignedIn(Bundle account);

        void onCancelled();

        void onFailed(int code, String message);
    }

    /** One sign-in as it was asked for. */
    public static final class Request {
        public final String platform;

        Request(String platform) {
            this.platform = platform;
        }
    }

    private static final List<Request> requests = new ArrayList<>();
    private static final List<String> signedOut = new ArrayList<>();
    private static boolean cancelNext;
    private static Integer failCode;
    private static String failMessage;
    private static int counter;

    private SignInService() {
    }

    /** The next sign-in is cancelled by the user. */
    public static synchronized void cancelNext() {
        cancelNext = true;
    }

    /** The next sign-in fails with this code and message. */
    public static synchronized void failNext(int code, String message) {
        failCode = code;
        failMessage = message;
    }

    public static synchronized void reset() {
        requests.clear();
        signedOut.clear();
        cancelNext = false;
        failCode = null;
        failMessage = null;
    }

    public static synchronized List<Request> requests() {
        return new ArrayList<>(requests);
    }

    public static synchronized List<String> signedOut() {
        return new ArrayList<>(signedOut);
    }

    /**
     * Signs in on the platform. The account Bundle holds userId, userName, token, secret,
     * authCode and picture; token is "signin:&lt;platform&gt;:&lt;userId&gt;:&lt;requestCode&gt;:&lt;n&gt;".
     */
    public static void signIn(Activity activity, final String platform, int requestCode, Bundle extras,
                              final Listener listener) {
        final Bundle account = new Bundle();
        final boolean cancel;
        final Integer code;
        final String message;
        synchronized (SignInService.class) {
            requests.add(new Request(platform));
            cancel = cancelNext;
            code = failCode;
            message = failMessage;
            cancelNext = false;
            failCode = null;
            failMessage = null;
            String user = platform + "user";
            String token = "signin:" + platform + ":" + user + ":" + requestCode + ":" + (++counter);
            account.putString("userId", user);
            account.putString("userName", "User " + user);
            account.putString("token", token);
            account.putString("secret", "secret-" + counter);
            account.putString("authCode", "code-" + counter);
            account.putString("picture", "https://" + platform + ".example/" + user + ".png");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (cancel) {
                    listener.onCancelled();
                } else if (code != null) {
                    listener.onFailed(code, message);
                } else {
                    listener.onSignedIn(account);
                }
            }
        });
    }

    /** Answers come through the listener, so no activity result belongs to this stand-in. */
    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static synchronized void signOut(Context context, String platform) {
        signedOut.add(platform);
    }
}
