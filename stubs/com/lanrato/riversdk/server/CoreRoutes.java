package com.lanrato.riversdk.server;

/**
 * Part of the game server stand-in: the SDK's start (install report and the other paths the start calls).
 */
final class CoreRoutes {

    private CoreRoutes() {
    }

    static void register(GameServer server) {
    }
}
