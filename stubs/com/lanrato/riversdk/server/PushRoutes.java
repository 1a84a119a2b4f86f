package com.lanrato.riversdk.server;

import com.lanrato.riversdk.core.constant.ApiPaths;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Part of the game server stand-in: the update check. A test publishes the latest release with
 * {@link #publish}; a request whose packageVersion is below it is told to update (token_u "1",
 * token_v the release's version code, token_d its download link, each Base64).
 */
public final class PushRoutes {

    private static final Map<GameServer, Release> RELEASES = Collections.synchronizedMap(new WeakHashMap<GameServer, Release>());

    private static final class Release {
        final String versionName;
        final String versionCode;
        final String url;

        Release(String versionName, String versionCode, String url) {
            this.versionName = versionName;
            this.versionCode = versionCode;
            this.url = url;
        }
    }

    private PushRoutes() {
    }

    static void register(GameServer server) {
        server.route(ApiPaths.CHECK_UPDATE, request -> checkUpdate(server, request));
    }

    /** Sets the latest release this server offers; versionCode is sent as given. */
    public static void publish(GameServer server, String versionName, String versionCode, String url) {
        RELEASES.put(server, new Release(versionName, versionCode, url));
    }

    private static String checkUpdate(GameServer server, GameServer.Request request) throws Exception {
        JSONObject answer = new JSONObject();
        String version = request.param("packageVersion");
        if (isEmpty(request.param("packageName")) || isEmpty(request.param("sign")) || version == null) {
            answer.put("result", 0);
            answer.put("msg", "missing packageName, packageVersion or sign");
            return answer.toString();
        }
        Release release = RELEASES.get(server);
        boolean update = release != null && compare(version, release.versionName) < 0;
        JSONObject data = new JSONObject();
        data.put("token_u", base64(update ? "1" : "0"));
        data.put("token_v", base64(release == null ? "" : release.versionCode));
        data.put("token_d", base64(update ? release.url : ""));
        answer.put("result", 1);
        answer.put("msg", "ok");
        answer.put("data", data);
        return answer.toString();
    }

    /** Compares dotted versions part by part as numbers; a missing or non-numeric part counts 0. */
    private static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(part(x, i), part(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String base64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }
}
