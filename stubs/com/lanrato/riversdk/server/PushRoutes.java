package com.lanrato.riversdk.server;

/**
 * Part of the game server stand-in: the update check.
 */
final class PushRoutes {

    private PushRoutes() {
    }

    static void register(GameServer server) {
    }
}
