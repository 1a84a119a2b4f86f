package com.lanrato.riversdk.server;

/**
 * Part of the game server stand-in: server time, share content and rewards, the social centre.
 */
final class SocialRoutes {

    private SocialRoutes() {
    }

    static void register(GameServer server) {
    }
}
