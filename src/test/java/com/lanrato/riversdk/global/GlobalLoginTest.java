/*
 * Runs the login, binding and logout paths of GlobalSDKApi and checks the result map given to the
 * callback, together with UserInformation and sqSDKhasLogin. call invokes one API method and
 * yields its Result. SignInService records platform sign-in requests and can be primed to cancel
 * or fail the next one, so the priming must come right before the call it targets. The server
 * keeps accounts and bindings across calls within a test, which the binding and account-switch
 * tests rely on.
 */
package com.lanrato.riversdk.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.login.manager.LoginManager;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.stubs.SignInService;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Logins, binding and logout through GlobalSDKApi against the server stand-in and the sign-in stand-in.
 */
public class GlobalLoginTest extends LoginTestBase {

    @Test
    public void guestLoginGivesNewDeviceAnAccount() {
        // A new device starts logged out; the guest login then registers (isRegister "1") and its
        // userId becomes the login account.
        assertFalse(api.sqSDKhasLogin());
        Result r = call((a, cb) -> api.sqSDKGuestLogin(a, cb));
        assertEquals(String.valueOf(r.map), 1, r.code);
        assertEquals("1", r.map.get("isRegister"));
        assertEquals(r.map.get("userId"), UserInformation.getInstance().getLoginAccount());
        assertTrue(api.sqSDKhasLogin());
        // the same device gets the same account again
        assertEquals(r.map.get("userId"), call((a, cb) -> api.sqSDKGuestLogin(a, cb)).map.get("userId"));
    }

    @Test
    public void autoLoginUsesTheStoredTokenOrFails() {
        // With nothing stored, auto login answers code 0.
        Result none = call((a, cb) -> api.sqSDKAutoLogin(a, cb));
        assertEquals(0, none.code);
        String userId = call((a, cb) -> api.sqSDKGuestLogin(a, cb)).map.get("userId");
        // After forgetMemory the session token is empty, so the auto login that follows must rely
        // on stored data; it returns the guest's userId with isRegister "0".
        forgetMemory();
        // the stored user name is no session token
        assertEquals("", UserInformation.getInstance().getSessionToken());
        Result again = call((a, cb) -> api.sqSDKAutoLogin(a, cb));
        assertEquals(1, again.code);
        assertEquals(userId, again.map.get("userId"));
        assertEquals("0", again.map.get("isRegister"));
    }

    @Test
    public void everyPlatformLoginReachesTheServer() {
        // The arrays are parallel: calls[i] must yield type types[i] and a bindList holding only
        // that type. The logout before each call keeps the logins apart, and the six calls give
        // exactly six sign-in requests.
        Call[] calls = {(a, cb) -> api.sqSDKGoogleLogin(a, cb), (a, cb) -> api.sqSDKFacebookLogin(a, cb),
                (a, cb) -> api.sqSDKTwitterLogin(a, cb), (a, cb) -> api.sqSDKLineLogin(a, cb),
                (a, cb) -> api.sqSDKNaverLogin(a, cb), (a, cb) -> api.sqSDKHuaweiLogin(a, cb)};
        String[] types = {"google", "facebook", "twitter", "line", "naver", "huawei"};
        for (int i = 0; i < calls.length; i++) {
            api.sqSDKLogout(activity, null);
            Result r = call(calls[i]);
            assertEquals(types[i], 1, r.code);
            assertEquals(types[i], r.map.get("type"));
            assertEquals("[\"" + types[i] + "\"]", r.map.get("bindList"));
            assertTrue(api.sqSDKhasLogin());
        }
        assertEquals(6, SignInService.requests().size());
    }

    @Test
    public void signInCancelFailureAndMissingSetting() {
        // cancelNext makes the next sign-in cancel, which reaches the callback as code -1 with the
        // r1_user_cancel string.
        SignInService.cancelNext();
        Result cancel = call((a, cb) -> api.sqSDKGoogleLogin(a, cb));
        assertEquals(-1, cancel.code);
        assertEquals(activity.getString(activity.getResources().getIdentifier("r1_user_cancel", "string",
                activity.getPackageName())), cancel.map.get("msg"));
        // failNext's code and message reach the callback unchanged.
        SignInService.failNext(12501, "sign in failed");
        Result fail = call((a, cb) -> api.sqSDKLineLogin(a, cb));
        assertEquals(12501, fail.code);
        assertEquals("sign in failed", fail.map.get("msg"));
        // the failure is kept for a later report under its stage
        String saved = activity.getSharedPreferences("RIVERSDK_EVENT_RECORD_STORAGE2", 0).getString("line", "");
        assertTrue(saved, saved.contains("\"errorCode\":12501") && saved.contains("sign in failed"));
        assertFalse(api.sqSDKhasLogin());
        // without a Facebook app id LoginManager only logs: no sign-in, no answer
        config.put("FACEBOOK_APP_ID", "");
        int before = SignInService.requests().size();
        // callNoWait is used because no answer ever comes; the map stays null and the request
        // count does not move.
        Result none = callNoWait((a, cb) -> api.sqSDKFacebookLogin(a, cb));
        assertNull(none.map);
        assertEquals(before, SignInService.requests().size());
    }

    @Test
    public void bindAndUnbindEveryPlatform() {
        Result bound = new Result();
        // The bind callback is a Result as well. Its map is reset to null before each bind, so an
        // answer left from an earlier bind cannot pass the checks.
        api.sqSDKSetAccountBindCallback(bound);
        String guest = call((a, cb) -> api.sqSDKGuestLogin(a, cb)).map.get("userId");
        UserType[] types = {UserType.GOOGLE_TYPE, UserType.FACEBOOK_TYPE, UserType.TWITTER_TYPE,
                UserType.LINE_TYPE, UserType.NAVER_TYPE, UserType.HUAWEI_TYPE};
        for (final UserType type : types) {
            bound.map = null;
            // Each platform bind must answer 1 on its own callback and also on the account bind
            // callback, with isBind "1".
            Result r = call((a, cb) -> api.sqSDKBindPlatform(a, type, cb));
            assertEquals(type.name(), 1, r.code);
            assertEquals(1, bound.code);
            assertEquals("1", bound.map.get("isBind"));
        }
        assertTrue(UserInformation.getInstance().isBound());
        // the server kept the binding: a LINE login now gives the guest's account
        api.sqSDKLogout(activity, null);
        assertEquals(guest, call((a, cb) -> api.sqSDKLineLogin(a, cb)).map.get("userId"));

        // Unbinding LINE succeeds once. A second unbind answers 0 on both callbacks, and the LINE
        // login after logout then gets an account other than the guest's.
        Result unbind = call((a, cb) -> api.sqSDKUnbindPlatform(a, UserType.LINE_TYPE, cb));
        assertEquals(1, unbind.code);
        assertEquals("0", bound.map.get("isBind"));
        assertEquals(0, call((a, cb) -> api.sqSDKUnbindPlatform(a, UserType.LINE_TYPE, cb)).code);
        assertEquals(0, bound.code);
        api.sqSDKLogout(activity, null);
        assertNotEquals(guest, call((a, cb) -> api.sqSDKLineLogin(a, cb)).map.get("userId"));
    }

    @Test
    public void bindByTypeReportsTheFacebookTwitterAndNaverSignIn() {
        final List<Integer> codes = new ArrayList<>();
        final RequestCallback<Map<String, String>> callback = new RequestCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int code, Map<String, String> data) {
                codes.add(code);
            }

            @Override
            public void onFailure(int code, String msg) {
                codes.add(code);
            }

            @Override
            public void onError(int code, String msg) {
                codes.add(code);
            }
        };
        // Only the first bind, for Facebook, is cancelled, which gives the expected codes -1, 1,
        // 1.
        SignInService.cancelNext();
        for (final UserType type : new UserType[]{UserType.FACEBOOK_TYPE, UserType.TWITTER_TYPE, UserType.NAVER_TYPE}) {
            // The target size is taken before the bind, so await waits for exactly one more
            // answer.
            final int answers = codes.size() + 1;
            // bindByType is called from the instance initializer of an anonymous LoginManager
            // subclass.
            new LoginManager() {{
                bindByType(activity, type, callback);
            }};
            await(() -> codes.size() == answers);
        }
        assertEquals(Arrays.asList(-1, 1, 1), codes);
    }

    @Test
    public void bindingAPlatformAccountOfAnotherAccountFails() {
        // The Google account exists first; a guest then tries to bind that same Google sign-in.
        // The bind answers 0 on both callbacks and the login account stays the guest's.
        String google = call((a, cb) -> api.sqSDKGoogleLogin(a, cb)).map.get("userId");
        api.sqSDKLogout(activity, null);
        call((a, cb) -> api.sqSDKGuestLogin(a, cb));
        Result bound = new Result();
        api.sqSDKSetAccountBindCallback(bound);
        Result r = call((a, cb) -> api.sqSDKBindPlatform(a, UserType.GOOGLE_TYPE, cb));
        assertEquals(0, r.code);
        assertEquals(0, bound.code);
        assertNotEquals(google, UserInformation.getInstance().getLoginAccount());
    }

    @Test
    public void loggingInAsAnotherAccountTellsTheSwitchCallback() {
        Result switched = new Result();
        api.sqSDKSetSwitchAccountCallback(switched);
        String guest = call((a, cb) -> api.sqSDKGuestLogin(a, cb)).map.get("userId");
        // A second guest login returns the same account, so the switch callback stays empty. The
        // Google login gives a different userId, and that is what the switch callback receives.
        call((a, cb) -> api.sqSDKGuestLogin(a, cb));
        assertNull(switched.map);
        Result google = call((a, cb) -> api.sqSDKGoogleLogin(a, cb));
        assertEquals(1, switched.code);
        assertEquals(google.map.get("userId"), switched.map.get("userId"));
        assertNotEquals(guest, switched.map.get("userId"));
    }

    @Test
    public void logoutClearsTheAccountAndReleasesTheClient() {
        call((a, cb) -> api.sqSDKNaverLogin(a, cb));
        // Logout answers 1, and the logged-out state outlasts forgetMemory: auto login then
        // answers 0, and SignInService records a sign-out for naver.
        Result out = call((a, cb) -> api.sqSDKLogout(a, cb));
        assertEquals(1, out.code);
        assertFalse(api.sqSDKhasLogin());
        forgetMemory();
        assertFalse(api.sqSDKhasLogin());
        assertEquals(0, call((a, cb) -> api.sqSDKAutoLogin(a, cb)).code);
        assertTrue(SignInService.signedOut().contains("naver"));
    }
}
