package com.lanrato.riversdk.server;

import com.lanrato.riversdk.core.constant.ApiPaths;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Part of the game server stand-in: the game helper's menu config and icons.
 * The menu is fixed: notice (level 0, red point until the role opens its page), gift (level 10),
 * forum (level 0, no icon) and an event open on iOS only. Links, icons and red points are made
 * from the request; the icon files are small PNGs in a colour made from the name.
 */
public final class FloatRoutes {

    static final String ICON = "sdk/floatView/icon/";
    static final String PAGE = "sdk/floatView/page/";

    /** name, type, level limit, Android state, iOS state, has an icon */
    private static final String[][] MENU = {
            {"notice", "1", "0", "1", "1", "1"},
            {"gift", "1", "10", "1", "1", "1"},
            {"forum", "2", "0", "1", "1", "0"},
            {"event", "1", "0", "0", "1", "1"}};

    /** Icon files served, by name, in order (newest server only); a test reads it. */
    private static final List<String> served = Collections.synchronizedList(new ArrayList<String>());

    /** "roleId/function" pages opened: their red point is off. */
    private final Set<String> opened = new HashSet<>();

    private FloatRoutes() {
    }

    static void register(GameServer server) {
        final FloatRoutes r = new FloatRoutes();
        served.clear();
        server.route(ApiPaths.FLOAT_CONFIG, r::config);
        server.route(ICON + "sdk_icon.png", request -> icon("sdk_icon"));
        for (final String[] f : MENU) {
            server.route(ICON + f[0] + ".png", request -> icon(f[0]));
            server.route(PAGE + f[0], request -> r.page(f[0], request));
        }
    }

    public static List<String> served() {
        return new ArrayList<>(served);
    }

    private synchronized Object config(GameServer.Request request) throws Exception {
        String base = "http://" + request.header("Host") + "/";
        String roleId = value(request.param("roleId"));
        String serverId = value(request.param("serverId"));
        JSONArray functions = new JSONArray();
        for (int i = 0; i < MENU.length; i++) {
            String[] f = MENU[i];
            boolean redPoint = "notice".equals(f[0]) && !opened.contains(roleId + "/" + f[0]);
            functions.put(new JSONObject()
                    .put("ID", String.valueOf(i + 1))
                    .put("ACTIVITY_ID", "0")
                    .put("GAME_ID", value(request.param("gameId")))
                    .put("FUNCTION_CONFIG_ID", String.valueOf(100 + i))
                    .put("FUNCTION_TYPE", f[1])
                    .put("FUNCTION_NAME", f[0])
                    .put("FORWARD_LINK", base + PAGE + f[0] + "?roleId=" + roleId + "&serverId=" + serverId)
                    .put("IOS_STATE", f[4])
                    .put("ANDROID_STATE", f[3])
                    .put("FUNCTION_ICON", "1".equals(f[5]) ? base + ICON + f[0] + ".png" : "")
                    .put("FUNCTION_OPEN", "1")
                    .put("ROLE_LEVEL_LIMIT", f[2])
                    .put("SHOW_RED_POINT", redPoint ? "1" : "0")
                    .put("SHOW_RED_TIME", "0")
                    .put("HAS_RED_POINT", redPoint ? "1" : "0")
                    .put("FUNCTION_LANG_NAME", new JSONObject().put("en", capitalize(f[0]))));
        }
        JSONObject data = new JSONObject()
                .put("device", "android")
                .put("sdk_url", base + PAGE + "notice")
                .put("sdk_state", value(request.param("gameId")).isEmpty() ? "0" : "1")
                .put("sdk_icon", base + ICON + "sdk_icon.png")
                .put("sdk_bg_url", "")
                .put("function_lists", functions);
        return new JSONObject().put("code", 1).put("msg", "success").put("data", data).toString();
    }

    /** A function's page: opening it turns the role's red point off. */
    private synchronized Object page(String name, GameServer.Request request) {
        opened.add(value(request.param("roleId")) + "/" + name);
        GameServer.Reply reply = GameServer.text(200, "<html><body><h1>" + capitalize(name) + "</h1></body></html>");
        reply.contentType = "text/html; charset=utf-8";
        return reply;
    }

    private static Object icon(String name) throws Exception {
        served.add(name);
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        int rgb = 0x404040 | (name.hashCode() & 0xBFBFBF);
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        GameServer.Reply reply = new GameServer.Reply();
        reply.contentType = "image/png";
        reply.body = out.toByteArray();
        return reply;
    }

    private static String value(String s) {
        return s == null ? "" : s;
    }

    private static String capitalize(String s) {
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }
}
