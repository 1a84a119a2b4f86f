package com.lanrato.riversdk.server;

/**
 * Part of the game server stand-in: web pages, the web cache's resource list and the review prompt.
 */
final class WebRoutes {

    private WebRoutes() {
    }

    static void register(GameServer server) {
    }
}
