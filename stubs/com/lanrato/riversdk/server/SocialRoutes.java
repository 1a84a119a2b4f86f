package com.lanrato.riversdk.server;

import com.lanrato.riversdk.common.encrypt.EncryptUtil;
import com.lanrato.riversdk.core.config.SDKConfig;
import com.lanrato.riversdk.core.constant.ApiPaths;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Part of the game server stand-in: server time, award-share content and rewards, and the Facebook
 * social centre (info, share content, red point, rewards, gifts, likes, shares, invites).
 * Every request must carry a fresh timestamp and a sign made as WebRequestHelper.generateSign
 * makes it with SDKConfig.SECRETKEY; others are refused with result 0. State is kept per server.
 */
public final class SocialRoutes {

    /** Gifts a player may receive and send per day. */
    public static final int DAILY_GIFTS = 10;
    /** Accepted invites each invite reward needs. */
    static final int[] INVITE_TARGETS = {1, 3, 5, 10};

    private static final Map<GameServer, State> STATES = Collections.synchronizedMap(new WeakHashMap<GameServer, State>());

    /** One request the server answered, with its parameters. */
    public static final class Call {
        public final String path;
        public final Map<String, String> params;

        Call(String path, Map<String, String> params) {
            this.path = path;
            this.params = params;
        }
    }

    /** A granted reward. */
    public static final class Reward {
        public final String player;
        public final String name;
        public final int type;
        public final String state;
        public final String date;

        Reward(String player, String name, int type, String state) {
            this.player = player;
            this.name = name;
            this.type = type;
            this.state = state;
            this.date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        }
    }

    private static final class Player {
        final Set<String> invitees = new LinkedHashSet<>();
        final Map<String, Integer> shares = new HashMap<>();
        final Map<String, Integer> pendingFrom = new LinkedHashMap<>();
        final Set<String> sentTo = new LinkedHashSet<>();
        int receivedToday;
    }

    private static final class State {
        final List<Call> calls = new CopyOnWriteArrayList<>();
        final List<Reward> rewards = new CopyOnWriteArrayList<>();
        final Map<String, String[]> tokens = new HashMap<>();
        final Map<String, Player> players = new HashMap<>();
        int counter;

        Player player(String fbid) {
            Player player = players.get(fbid);
            if (player == null) {
                player = new Player();
                players.put(fbid, player);
            }
            return player;
        }
    }

    private interface Handler {
        JSONObject handle(State state, Map<String, String> params) throws Exception;
    }

    private SocialRoutes() {
    }

    static void register(GameServer server) {
        final State state = new State();
        STATES.put(server, state);
        route(server, state, ApiPaths.SOCIAL_SERVER_TIME, null, (s, p) -> ok(new JSONObject().put("timestamp", now())));
        for (final String channel : new String[]{"facebook", "kakao", "twitter"}) {
            String content = channel.equals("facebook") ? ApiPaths.SHARE_CONTENT_FACEBOOK
                    : channel.equals("kakao") ? ApiPaths.SHARE_CONTENT_KAKAO : ApiPaths.SHARE_CONTENT_TWITTER;
            String reward = channel.equals("facebook") ? ApiPaths.SHARE_REWARD_FACEBOOK
                    : channel.equals("kakao") ? ApiPaths.SHARE_REWARD_KAKAO : ApiPaths.SHARE_REWARD_TWITTER;
            route(server, state, content, null, (s, p) -> shareContent(server, s, channel, p));
            route(server, state, reward, "postId", (s, p) -> shareReward(s, channel, p));
        }
        route(server, state, ApiPaths.FBSOCIAL_INFO, null, SocialRoutes::info);
        route(server, state, ApiPaths.FBSOCIAL_SHARE_CONTENT, null, SocialRoutes::centreShareContent);
        route(server, state, ApiPaths.FBSOCIAL_RED_POINT, null, SocialRoutes::redPoint);
        route(server, state, ApiPaths.FBSOCIAL_REWARD_LIST, null, SocialRoutes::rewardList);
        route(server, state, ApiPaths.FBSOCIAL_REWARD_RECORD, null, SocialRoutes::rewardRecord);
        route(server, state, ApiPaths.FBSOCIAL_FRIEND_STATUS, null, SocialRoutes::friendStatus);
        route(server, state, ApiPaths.FBSOCIAL_RECEIVE_GIFT, null, SocialRoutes::receiveGift);
        route(server, state, ApiPaths.FBSOCIAL_PRESENT_GIFT, null, SocialRoutes::presentGift);
        route(server, state, ApiPaths.FBSOCIAL_LIKE_PAGE, null, SocialRoutes::likePage);
        route(server, state, ApiPaths.FBSOCIAL_REPORT_SHARE, null, SocialRoutes::reportShare);
        route(server, state, ApiPaths.FBSOCIAL_CLAIM_REWARD, null, SocialRoutes::claimReward);
        route(server, state, ApiPaths.FBSOCIAL_SEND_INVITE, null, SocialRoutes::sendInvite);
    }

    /** The requests this server answered, oldest first. */
    public static List<Call> calls(GameServer server) {
        State state = STATES.get(server);
        return state == null ? new ArrayList<Call>() : new ArrayList<>(state.calls);
    }

    /** The rewards this server granted, oldest first. */
    public static List<Reward> rewards(GameServer server) {
        State state = STATES.get(server);
        return state == null ? new ArrayList<Reward>() : new ArrayList<>(state.rewards);
    }

    /** A friend (from) sends the player (to) a gift, as that friend's own present request would. */
    public static void sendGift(GameServer server, String from, String to) {
        State state = STATES.get(server);
        synchronized (state) {
            Player player = state.player(to);
            Integer count = player.pendingFrom.get(from);
            player.pendingFrom.put(from, count == null ? 1 : count + 1);
        }
    }

    private static void route(GameServer server, final State state, final String path, final String unsigned,
                              final Handler handler) {
        server.route(path, request -> {
            Map<String, String> params = new LinkedHashMap<>(request.params);
            for (Map.Entry<String, GameServer.FilePart> file : request.files.entrySet()) {
                params.put("@file:" + file.getKey(), String.valueOf(file.getValue().content.length));
            }
            JSONObject answer;
            String refusal = check(params, unsigned);
            if (refusal != null) {
                answer = fail(refusal);
            } else {
                synchronized (state) {
                    answer = handler.handle(state, params);
                }
            }
            state.calls.add(new Call(path, params));
            return answer.toString();
        });
    }

    /** Null when the sign and timestamp hold, else why not. */
    private static String check(Map<String, String> params, String unsigned) {
        String sign = params.get("sign");
        if (sign == null || sign.isEmpty()) {
            return "missing sign";
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            String key = entry.getKey();
            if (key.equals("sign") || key.equals(unsigned) || key.startsWith("@file:")) {
                continue;
            }
            text.append(key).append('=').append(entry.getValue());
        }
        text.append(SDKConfig.SECRETKEY);
        if (!EncryptUtil.encrypt(text.toString()).equals(sign)) {
            return "bad sign";
        }
        try {
            if (Math.abs(Long.parseLong(params.get("timestamp")) - now()) > 300) {
                return "request expired";
            }
        } catch (RuntimeException e) {
            return "missing timestamp";
        }
        return null;
    }

    private static JSONObject shareContent(GameServer server, State state, String channel, Map<String, String> p) throws Exception {
        String achievement = p.get("achievementId");
        String role = p.get("roleId");
        if (isEmpty(achievement) || isEmpty(role)) {
            return fail("achievementId and roleId are required");
        }
        String token = channel + "-" + (++state.counter);
        state.tokens.put(token, new String[]{channel, p.get("gameId"), achievement, p.get("serverId"), role, p.get("roleName")});
        String thumb = server.url() + "static/share/" + achievement + ".png";
        if (p.containsKey("@file:pic")) {
            thumb = server.url() + "static/upload/" + token + ".png";
        }
        JSONObject data = new JSONObject();
        data.put("TITLE", "Achievement " + achievement);
        data.put("DESCRIPTION", p.get("roleName") + " reached " + achievement + " on server " + p.get("serverId"));
        data.put("THUMB", thumb);
        data.put("LINK", server.url() + "share/" + p.get("gameId") + "/" + achievement);
        data.put("TOKEN", token);
        return ok(data);
    }

    private static JSONObject shareReward(State state, String channel, Map<String, String> p) throws Exception {
        String[] granted = state.tokens.get(p.get("token"));
        if (granted == null || !granted[0].equals(channel)) {
            return fail("unknown share token");
        }
        if (!granted[4].equals(p.get("roleId")) || !granted[2].equals(p.get("achievementId"))) {
            return fail("the token belongs to another share");
        }
        if (!channel.equals("kakao") && isEmpty(p.get("postId"))) {
            return fail("the share was not posted");
        }
        state.tokens.put(p.get("token"), new String[]{"used"});
        state.rewards.add(new Reward(granted[4], "share " + granted[2], 1, channel));
        return ok(null).put("msg", "reward sent to " + granted[5]);
    }

    private static JSONObject info(State state, Map<String, String> p) throws Exception {
        Player player = state.player(p.get("fbid"));
        JSONObject data = new JSONObject();
        data.put("FANS_PAGE", "https://www.facebook.example/game" + p.get("gameId"));
        data.put("INVITE_TITLE", "Join me");
        data.put("INVITE_MESSAGE", "Play game " + p.get("gameId") + " with " + p.get("name"));
        data.put("NOTICE_TITLE", "How it works");
        data.put("NOTICE_MESSAGE", "Invite friends, share and send gifts to earn rewards.");
        data.put("ACCEPT_TOTAL", player.invitees.size());
        data.put("FACEBOOK_SHARE_STATUS", shareStatus(player, "FACEBOOK"));
        data.put("LINE_SHARE_STATUS", shareStatus(player, "LINE"));
        return ok(data);
    }

    private static JSONObject centreShareContent(State state, Map<String, String> p) throws Exception {
        JSONObject data = new JSONObject();
        for (String platform : new String[]{"FACEBOOK", "LINE"}) {
            JSONObject content = new JSONObject();
            content.put("TITLE", "Game " + p.get("gameId") + " on " + platform);
            content.put("DESCRIPTION", p.get("name") + " invites you to play");
            content.put("THUMB", "https://cdn.example/game" + p.get("gameId") + ".png");
            content.put("LINK", "https://game.example/" + p.get("gameId") + "?from=" + platform.toLowerCase(Locale.US));
            data.put(platform, content);
        }
        return ok(data);
    }

    private static JSONObject redPoint(State state, Map<String, String> p) throws Exception {
        Player player = state.player(p.get("fbid"));
        JSONObject data = new JSONObject();
        data.put("can_receive", player.pendingFrom.isEmpty() || player.receivedToday >= DAILY_GIFTS ? 0 : 1);
        data.put("exist_function", 1);
        return ok(data);
    }

    private static JSONObject rewardList(State state, Map<String, String> p) throws Exception {
        Player player = state.player(p.get("fbid"));
        grantInviteRewards(state, p.get("fbid"), player);
        JSONArray list = new JSONArray();
        for (int i = 0; i < INVITE_TARGETS.length; i++) {
            boolean reached = player.invitees.size() >= INVITE_TARGETS[i];
            list.put(new JSONObject().put("ID", i + 1).put("NAME", inviteRewardName(i))
                    .put("TARGET", INVITE_TARGETS[i]).put("REWARD_STATE", reached ? 2 : 0)
                    .put("REWARD_STATE_DISPLAY", reached ? "Sent" : INVITE_TARGETS[i] + " friends"));
        }
        return ok(new JSONObject().put("reward_list", list));
    }

    private static JSONObject rewardRecord(State state, Map<String, String> p) throws Exception {
        grantInviteRewards(state, p.get("fbid"), state.player(p.get("fbid")));
        JSONArray list = new JSONArray();
        for (Reward reward : state.rewards) {
            if (reward.player.equals(p.get("fbid"))) {
                list.put(new JSONObject().put("DATE", reward.date).put("NAME", reward.name)
                        .put("REWARD_TYPE", reward.type)
                        .put("REWARD_TYPE_DISPLAY", reward.type == 2 ? "Serial code" : "Mailbox")
                        .put("STATE_DISPLAY", reward.state));
            }
        }
        return ok(new JSONObject().put("record_list", list));
    }

    private static JSONObject friendStatus(State state, Map<String, String> p) throws Exception {
        Player player = state.player(p.get("fbid"));
        JSONArray data = new JSONArray();
        for (String friend : ids(p.get("friendList"))) {
            boolean receivable = player.pendingFrom.containsKey(friend);
            boolean sendable = !player.sentTo.contains(friend);
            int color = receivable ? (sendable ? 2 : 1) : (sendable ? 3 : 4);
            data.put(new JSONObject().put("SENDER", friend).put("COLOR", color));
        }
        return ok(null).put("can_receive", DAILY_GIFTS - player.receivedToday)
                .put("can_send", DAILY_GIFTS - player.sentTo.size()).put("data", data);
    }

    private static JSONObject receiveGift(State state, Map<String, String> p) throws Exception {
        Player player = state.player(p.get("fbid"));
        int received = 0;
        for (String friend : ids(p.get("list"))) {
            if (player.receivedToday < DAILY_GIFTS && player.pendingFrom.remove(friend) != null) {
                player.receivedToday++;
                received++;
            }
        }
        return received == 0 ? fail("no gift to receive") : ok(null).put("received", received);
    }

    private static JSONObject presentGift(State state, Map<String, String> p) throws Exception {
        String me = p.get("fbid");
        Player player = state.player(me);
        int sent = 0;
        for (String friend : ids(p.get("list"))) {
            if (player.sentTo.size() < DAILY_GIFTS && player.sentTo.add(friend)) {
                Player other = state.player(friend);
                Integer count = other.pendingFrom.get(me);
                other.pendingFrom.put(me, count == null ? 1 : count + 1);
                sent++;
            }
        }
        return sent == 0 ? fail("no gift to send") : ok(null).put("sent", sent);
    }

    private static JSONObject likePage(State state, Map<String, String> p) throws Exception {
        return ok(null);
    }

    private static JSONObject reportShare(State state, Map<String, String> p) throws Exception {
        String platform = p.get("shareType");
        if (!"FACEBOOK".equals(platform) && !"LINE".equals(platform)) {
            return fail("unknown shareType");
        }
        if ("FACEBOOK".equals(platform) && isEmpty(p.get("postId"))) {
            return fail("the share was not posted");
        }
        Player player = state.player(p.get("fbid"));
        if (shareStatus(player, platform) == 0) {
            player.shares.put(platform, 1);
        }
        return ok(null);
    }

    private static JSONObject claimReward(State state, Map<String, String> p) throws Exception {
        String platform = p.get("shareType");
        Player player = state.player(p.get("fbid"));
        if (shareStatus(player, platform) != 1) {
            return fail("nothing to claim");
        }
        player.shares.put(platform, 2);
        state.rewards.add(new Reward(p.get("fbid"), platform + " share reward", 1, "Sent"));
        return ok(null);
    }

    private static JSONObject sendInvite(State state, Map<String, String> p) throws Exception {
        List<String> invitees = ids(p.get("invitees"));
        if (isEmpty(p.get("requestId")) || invitees.isEmpty()) {
            return fail("requestId and invitees are required");
        }
        state.player(p.get("fbid")).invitees.addAll(invitees);
        return ok(null).put("accepted", state.player(p.get("fbid")).invitees.size());
    }

    private static void grantInviteRewards(State state, String fbid, Player player) {
        for (int i = 0; i < INVITE_TARGETS.length; i++) {
            if (player.invitees.size() < INVITE_TARGETS[i]) {
                break;
            }
            String name = inviteRewardName(i);
            boolean granted = false;
            for (Reward reward : state.rewards) {
                granted |= reward.player.equals(fbid) && reward.name.equals(name);
            }
            if (!granted) {
                boolean serial = i % 2 == 1;
                state.rewards.add(new Reward(fbid, name, serial ? 2 : 1,
                        serial ? "CODE-" + fbid + "-" + INVITE_TARGETS[i] : "Sent"));
            }
        }
    }

    private static String inviteRewardName(int index) {
        return "Invite reward " + INVITE_TARGETS[index];
    }

    private static int shareStatus(Player player, String platform) {
        Integer status = player.shares.get(platform);
        return status == null ? 0 : status;
    }

    private static List<String> ids(String list) {
        List<String> ids = new ArrayList<>();
        if (list != null) {
            for (String id : Arrays.asList(list.split(","))) {
                if (!id.trim().isEmpty()) {
                    ids.add(id.trim());
                }
            }
        }
        return ids;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static JSONObject ok(JSONObject data) throws Exception {
        JSONObject answer = new JSONObject().put("result", 1).put("msg", "ok");
        return data == null ? answer : answer.put("data", data);
    }

    private static JSONObject fail(String msg) throws Exception {
        return new JSONObject().put("result", 0).put("msg", msg);
    }
}
