package com.lanrato.riversdk.server;

/**
 * Part of the game server stand-in: accounts: guest, token, third-party and account login, register, bind, unbind.
 */
final class LoginRoutes {

    private LoginRoutes() {
    }

    static void register(GameServer server) {
    }
}
