package com.lanrato.riversdk.server;

import com.lanrato.riversdk.core.constant.ApiPaths;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the game server stand-in: web pages, the web cache's resource list and the review prompt.
 * Pages echo the account they were opened for; review shows and complaints are kept so a test can
 * read them.
 */
public final class WebRoutes {

    /** Static files of the pages: name to content. */
    private static final Map<String, String> STATIC = new LinkedHashMap<>();
    /** Page path to title. */
    private static final Map<String, String> PAGES = new LinkedHashMap<>();

    /** Review shows reported through appScore/collectData, as "userId|eventName|eventValue". */
    private static final List<String> REVIEW_SHOWS = Collections.synchronizedList(new ArrayList<String>());
    /** Complaints posted to appScore/complain, as "userId|msg|tag|badWord". */
    private static final List<String> COMPLAINTS = Collections.synchronizedList(new ArrayList<String>());

    static {
        STATIC.put("app.js", "function onSdkMessage(m){document.getElementById('msg').textContent=m;}");
        STATIC.put("app.css", "body{font-family:sans-serif;margin:16px;color:#333}");
        PAGES.put(ApiPaths.WEB_USER_CENTER, "User centre");
        PAGES.put(ApiPaths.WEB_BIND_CENTER, "Bind accounts");
        PAGES.put(ApiPaths.WEB_ONLINE_CHAT, "Online chat");
        PAGES.put(ApiPaths.WEB_FAQ, "FAQ");
        PAGES.put(ApiPaths.WEB_NOTICE, "Notice");
    }

    private WebRoutes() {
    }

    static void register(GameServer server) {
        for (final Map.Entry<String, String> page : PAGES.entrySet()) {
            server.route(page.getKey(), new GameServer.Route() {
                @Override
                public Object handle(GameServer.Request request) {
                    return page(page.getValue(), request);
                }
            });
        }
        for (final Map.Entry<String, String> file : STATIC.entrySet()) {
            server.route("web/static/" + file.getKey(), new GameServer.Route() {
                @Override
                public Object handle(GameServer.Request request) {
                    GameServer.Reply reply = GameServer.text(200, file.getValue());
                    reply.contentType = file.getKey().endsWith(".js") ? "application/javascript" : "text/css";
                    return reply;
                }
            });
        }
        server.route(ApiPaths.WEB_RESOURCE_LIST, new GameServer.Route() {
            @Override
            public Object handle(GameServer.Request request) throws Exception {
                return resourceList(request);
            }
        });
        server.route(ApiPaths.REVIEW_CONFIG, new GameServer.Route() {
            @Override
            public Object handle(GameServer.Request request) throws Exception {
                return reviewConfig(request);
            }
        });
        server.route(ApiPaths.REVIEW_COLLECT, new GameServer.Route() {
            @Override
            public Object handle(GameServer.Request request) throws Exception {
                return collectData(request);
            }
        });
        server.route(ApiPaths.REVIEW_COMPLAIN, new GameServer.Route() {
            @Override
            public Object handle(GameServer.Request request) throws Exception {
                return complain(request);
            }
        });
    }

    /** The review shows reported so far ("userId|eventName|eventValue"). */
    public static List<String> reviewShows() {
        synchronized (REVIEW_SHOWS) {
            return new ArrayList<>(REVIEW_SHOWS);
        }
    }

    /** The complaints posted so far ("userId|msg|tag|badWord"). */
    public static List<String> complaints() {
        synchronized (COMPLAINTS) {
            return new ArrayList<>(COMPLAINTS);
        }
    }

    private static String base(GameServer.Request request) {
        return "http://" + request.header("Host") + "/";
    }

    private static GameServer.Reply page(String title, GameServer.Request request) {
        String user = request.param("userId");
        String token = request.param("loginAccount");
        String who = user == null || user.isEmpty() || token == null || token.isEmpty()
                ? "Not signed in" : "Account " + escape(user);
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title>"
                + "<link rel=\"stylesheet\" href=\"static/app.css\"><script src=\"static/app.js\"></script></head>"
                + "<body><h1>" + title + "</h1><p id=\"who\">" + who + "</p><p id=\"msg\"></p>"
                + "<button onclick=\"SDKJSMethod.close()\">Close</button></body></html>";
        GameServer.Reply reply = GameServer.text(200, html);
        reply.contentType = "text/html; charset=utf-8";
        return reply;
    }

    private static String resourceList(GameServer.Request request) throws Exception {
        String base = base(request);
        // No page is listed: each shows its account, and the cache preloads a listed page without
        // it and serves that copy whatever the query.
        JSONArray htmls = new JSONArray();
        JSONArray lists = new JSONArray();
        for (Map.Entry<String, String> file : STATIC.entrySet()) {
            lists.put(new JSONObject().put("url", base + "web/static/" + file.getKey()).put("hash", md5(file.getValue())));
        }
        int version = STATIC.hashCode() & 0x7fffffff;
        JSONObject data = new JSONObject().put("version", version).put("htmls", htmls).put("lists", lists);
        return new JSONObject().put("result", 1).put("data", data).toString();
    }

    private static String reviewConfig(GameServer.Request request) throws Exception {
        String gameId = request.param("gameId");
        if (gameId == null || gameId.isEmpty()) {
            return new JSONObject().put("result", 0).put("msg", "gameId missing").toString();
        }
        JSONObject showInfo = new JSONObject()
                .put("how_to_evaluate", "Enjoying the game?")
                .put("encourage", "Rate us")
                .put("need_bad", "Tell us what to improve")
                .put("suggest_grow", "What should we improve?")
                .put("input_suggest", "Your suggestion")
                .put("smbmit", "Submit")
                .put("thanks", "Thank you for your feedback!")
                .put("not_yet", "Please write something first.");
        JSONObject config = new JSONObject()
                .put("eventName", "level")
                .put("eventNameCN", "level")
                .put("eventValue", "5")
                .put("goodUrl", "https://play.google.com/store/apps/details?id=" + gameId)
                .put("badType", "1")
                .put("badUrl", base(request) + ApiPaths.WEB_FAQ)
                .put("badWord", new JSONArray().put("lag").put("bugs").put("too hard"))
                .put("showInfo", showInfo);
        return new JSONObject().put("result", 1).put("data", config.toString()).toString();
    }

    private static String collectData(GameServer.Request request) throws Exception {
        String eventName = request.param("eventName");
        if (eventName == null || eventName.isEmpty()) {
            return new JSONObject().put("result", 0).put("msg", "eventName missing").toString();
        }
        REVIEW_SHOWS.add(request.param("userId") + "|" + eventName + "|" + request.param("eventValue"));
        return new JSONObject().put("result", 1).put("data", new JSONObject().put("shows", REVIEW_SHOWS.size())).toString();
    }

    private static String complain(GameServer.Request request) throws Exception {
        String msg = request.param("msg");
        if (msg == null || msg.isEmpty()) {
            return new JSONObject().put("result", 0).put("msg", "msg missing").toString();
        }
        COMPLAINTS.add(request.param("userId") + "|" + msg + "|" + request.param("tag") + "|" + request.param("badWord"));
        return new JSONObject().put("result", 1).toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String md5(String s) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
