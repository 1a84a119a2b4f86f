package com.lanrato.riversdk.server;

/**
 * Part of the game server stand-in: orders, delivery, re-delivery and pre-register rewards.
 */
final class PurchaseRoutes {

    private PurchaseRoutes() {
    }

    static void register(GameServer server) {
    }
}
