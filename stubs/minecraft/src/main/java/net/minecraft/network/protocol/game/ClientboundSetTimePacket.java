package net.minecraft.network.protocol.game;

/** Stand-in of the server's time update. */
public class ClientboundSetTimePacket {

    private final long gameTime;

    public ClientboundSetTimePacket(long gameTime) {
        this.gameTime = gameTime;
    }

    public long getGameTime() {
        return gameTime;
    }
}
