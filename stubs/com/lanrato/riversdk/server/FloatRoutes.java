package com.lanrato.riversdk.server;

/**
 * Part of the game server stand-in: the game helper's menu config and icons.
 */
final class FloatRoutes {

    private FloatRoutes() {
    }

    static void register(GameServer server) {
    }
}
