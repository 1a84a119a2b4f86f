package com.lanrato.riversdk.server;

import com.lanrato.riversdk.core.constant.ApiPaths;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Part of the game server stand-in: accounts: guest, token, third-party and account login, register, bind, unbind.
 * Accounts live in memory; a platform token is accepted when the sign-in stand-in made it for
 * that platform ("signin:&lt;platform&gt;:&lt;platform user&gt;:...").
 */
final class LoginRoutes {

    /** One account: ids, login name and password, device of a guest, bound platform users. */
    static final class Account {
        String userId;
        String loginAccount;
        String loginName = "";
        String password = "";
        String deviceId = "";
        String token;
        final Map<String, String> binds = new LinkedHashMap<>();
    }

    private final List<Account> accounts = new ArrayList<>();
    private int nextId = 10001;

    private LoginRoutes() {
    }

    static void register(GameServer server) {
        final LoginRoutes r = new LoginRoutes();
        server.route(ApiPaths.LOGIN_GUEST, r::guest);
        server.route(ApiPaths.LOGIN_TOKEN, r::tokenLogin);
        server.route(ApiPaths.LOGIN_ACCOUNT, r::accountLogin);
        server.route(ApiPaths.REGISTER, r::register);
        server.route(ApiPaths.BIND, r::bind);
        server.route(ApiPaths.UNBIND, r::unbind);
        String[][] platforms = {{ApiPaths.LOGIN_GOOGLE, "google"}, {ApiPaths.LOGIN_FACEBOOK, "facebook"},
                {ApiPaths.LOGIN_TWITTER, "twitter"}, {ApiPaths.LOGIN_LINE, "line"},
                {ApiPaths.LOGIN_NAVER, "naver"}, {ApiPaths.LOGIN_HUAWEI, "huawei"}};
        for (final String[] p : platforms) {
            server.route(p[0], request -> r.thirdLogin(p[1], request));
        }
    }

    private synchronized Object guest(GameServer.Request request) throws Exception {
        String deviceId = request.param("deviceId");
        if (isEmpty(deviceId)) {
            return fail("deviceId is empty");
        }
        for (Account a : accounts) {
            if (deviceId.equals(a.deviceId)) {
                return ok(a, false, "guest");
            }
        }
        Account a = create();
        a.deviceId = deviceId;
        return ok(a, true, "guest");
    }

    private synchronized Object tokenLogin(GameServer.Request request) throws Exception {
        Account a = byToken(request);
        return a == null ? fail("the login token is invalid") : ok(a, false, request.param("type"));
    }

    private synchronized Object accountLogin(GameServer.Request request) throws Exception {
        String name = request.param("loginName");
        String password = request.param("loginPwd");
        for (Account a : accounts) {
            if (!isEmpty(name) && name.equals(a.loginName)) {
                return a.password.equals(password) ? ok(a, false, "normal") : fail("wrong password");
            }
        }
        return fail("no such account");
    }

    private synchronized Object register(GameServer.Request request) throws Exception {
        String name = request.param("loginName");
        String password = request.param("loginPwd");
        if (isEmpty(name) || isEmpty(password)) {
            return fail("account or password is empty");
        }
        for (Account a : accounts) {
            if (name.equals(a.loginName)) {
                return fail("the account exists");
            }
        }
        Account a = create();
        a.loginName = name;
        a.password = password;
        return ok(a, true, "normal");
    }

    private synchronized Object thirdLogin(String platform, GameServer.Request request) throws Exception {
        String platformUser = verify(platform, request);
        if (platformUser == null) {
            return fail("the " + platform + " token is invalid");
        }
        for (Account a : accounts) {
            if (platformUser.equals(a.binds.get(platform))) {
                return ok(a, false, platform);
            }
        }
        Account a = create();
        a.binds.put(platform, platformUser);
        return ok(a, true, platform);
    }

    private synchronized Object bind(GameServer.Request request) throws Exception {
        Account a = byToken(request);
        String platform = request.param("type");
        if (a == null) {
            return fail("the login token is invalid");
        }
        String platformUser = verify(platform, request);
        if (platformUser == null) {
            return fail("the " + platform + " token is invalid");
        }
        for (Account other : accounts) {
            if (other != a && platformUser.equals(other.binds.get(platform))) {
                return fail("this " + platform + " account is bound to another account");
            }
        }
        a.binds.put(platform, platformUser);
        return ok(a, false, platform);
    }

    private synchronized Object unbind(GameServer.Request request) throws Exception {
        Account a = byToken(request);
        String platform = request.param("type");
        if (a == null) {
            return fail("the login token is invalid");
        }
        if (a.binds.remove(platform) == null) {
            return fail(platform + " is not bound");
        }
        return ok(a, false, platform);
    }

    private Account create() {
        Account a = new Account();
        a.userId = String.valueOf(nextId++);
        a.loginAccount = "rv" + a.userId;
        a.token = UUID.randomUUID().toString();
        accounts.add(a);
        return a;
    }

    private Account byToken(GameServer.Request request) {
        String loginAccount = request.param("loginAccount");
        String token = request.param("loginToken");
        for (Account a : accounts) {
            if (a.loginAccount.equals(loginAccount) && a.token.equals(token)) {
                return a;
            }
        }
        return null;
    }

    /** The platform user a token names, or null when the sign-in stand-in did not make it for this platform. */
    private static String verify(String platform, GameServer.Request request) {
        String key = "google".equals(platform) ? "idToken" : "twitter".equals(platform) ? "authToken" : "accessToken";
        String token = request.param(key);
        if ("twitter".equals(platform) && isEmpty(request.param("authSecret"))) {
            return null;
        }
        if (isEmpty(token)) {
            return null;
        }
        String[] parts = token.split(":");
        if (parts.length < 3 || !"signin".equals(parts[0]) || !parts[1].equals(platform)) {
            return null;
        }
        return parts[2];
    }

    private static String ok(Account a, boolean isRegister, String type) throws Exception {
        JSONObject data = new JSONObject();
        data.put("userId", a.userId);
        data.put("loginAccount", a.loginAccount);
        data.put("userName", isEmpty(a.loginName) ? "Player " + a.userId : a.loginName);
        data.put("token", a.token);
        data.put("type", type == null ? "" : type);
        data.put("isRegister", isRegister ? 1 : 0);
        data.put("bindList", new JSONArray(a.binds.keySet()));
        return new JSONObject().put("result", 1).put("msg", "success").put("data", data).toString();
    }

    private static String fail(String msg) throws Exception {
        return new JSONObject().put("result", 0).put("msg", msg).toString();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
