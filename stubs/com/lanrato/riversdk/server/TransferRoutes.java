package com.lanrato.riversdk.server;

/**
 * Part of the game server stand-in: log upload parts and the download file server.
 */
final class TransferRoutes {

    private TransferRoutes() {
    }

    static void register(GameServer server) {
    }
}
