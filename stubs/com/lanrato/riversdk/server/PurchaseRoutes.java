package com.lanrato.riversdk.server;

import com.lanrato.riversdk.core.constant.ApiPaths;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Part of the game server stand-in: orders, delivery, re-delivery and pre-register rewards.
 * Orders are kept in memory per server. A delivery is accepted only for a known order whose
 * product and payload (when the purchase kept one) match and whose signature checks; delivering the same
 * purchase again is answered as done without granting twice. A re-delivery whose payload starts
 * with "PRE_REGISTER_" and that sends isReward=1 claims the pre-register reward, once per store
 * purchase.
 */
public final class PurchaseRoutes {

    private static final Map<GameServer, State> STATES = Collections.synchronizedMap(new WeakHashMap<GameServer, State>());

    /** One order the server created; purchaseToken is set once it is delivered. */
    public static final class Order {
        public final String productId;
        public volatile String purchaseToken;

        Order(String productId) {
            this.productId = productId;
        }
    }

    private static final class State {
        final Map<String, Order> orders = new LinkedHashMap<>();
        final Map<String, String> rewards = new LinkedHashMap<>();
        final List<String> grants = new ArrayList<>();
        final AtomicInteger sequence = new AtomicInteger();
    }

    private PurchaseRoutes() {
    }

    static void register(GameServer server) {
        final State state = new State();
        STATES.put(server, state);
        server.route(ApiPaths.PURCHASE_ORDER, request -> createOrder(state, request));
        server.route(ApiPaths.PURCHASE_DELIVER, request -> deliver(state, request, false));
        server.route(ApiPaths.PURCHASE_RESUPPLY, request -> deliver(state, request, true));
    }

    /** What this server granted, oldest first: "order:<orderId>" or "preRegister:<productId>". */
    public static List<String> grants(GameServer server) {
        State state = STATES.get(server);
        if (state == null) {
            return new ArrayList<>();
        }
        synchronized (state) {
            return new ArrayList<>(state.grants);
        }
    }

    private static String createOrder(State state, GameServer.Request request) throws Exception {
        String productId = request.param("productId");
        if (empty(productId)) {
            return reply(0, 20060, "productId is required", null);
        }
        String orderId = "ORD" + System.currentTimeMillis() + "-" + state.sequence.incrementAndGet();
        synchronized (state) {
            state.orders.put(orderId, new Order(productId));
        }
        JSONObject data = new JSONObject().put("orderId", orderId).put("productId", productId);
        return reply(1, 1, "order created", data);
    }

    private static String deliver(State state, GameServer.Request request, boolean resupply) throws Exception {
        String purchaseData = request.param("purchaseData");
        String signature = request.param("dataSignature");
        String orderId = request.param("orderId");
        JSONObject purchase;
        try {
            purchase = new JSONObject(purchaseData);
        } catch (Exception e) {
            return reply(0, 40001, "bad purchase data", null);
        }
        if (empty(signature) || !signature.equals("sig-" + Integer.toHexString(purchaseData.hashCode()))) {
            return reply(0, 40002, "signature check failed", null);
        }
        String token = purchase.optString("purchaseToken");
        String productId = purchase.optString("productId");
        synchronized (state) {
            if (resupply && orderId != null && orderId.startsWith("PRE_REGISTER_") && "1".equals(request.param("isReward"))) {
                if (!state.rewards.containsKey(token)) {
                    state.rewards.put(token, productId);
                    state.grants.add("preRegister:" + productId);
                }
                return reply(1, 1, "pre-register reward granted", new JSONObject().put("productId", productId));
            }
            Order order = state.orders.get(orderId);
            if (order == null) {
                return reply(0, 40004, "unknown order " + orderId, null);
            }
            // A store purchase that lost its payload is matched by the order the SDK names.
            String payload = purchase.optString("developerPayload");
            if (!order.productId.equals(productId) || (!payload.isEmpty() && !orderId.equals(payload))) {
                return reply(0, 40005, "purchase does not match the order", null);
            }
            if (order.purchaseToken == null) {
                order.purchaseToken = token;
                state.grants.add("order:" + orderId);
            } else if (!order.purchaseToken.equals(token)) {
                return reply(0, 40006, "order already paid by another purchase", null);
            }
        }
        return reply(1, 1, resupply ? "re-delivered" : "delivered",
                new JSONObject().put("orderId", orderId).put("productId", productId));
    }

    private static String reply(int result, int code, String msg, JSONObject data) throws Exception {
        JSONObject json = new JSONObject().put("result", result).put("code", code).put("msg", msg);
        if (data != null) {
            json.put("data", data);
        }
        return json.toString();
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
