package net.minecraft.client.multiplayer;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.game.ClientboundSetTimePacket;

/** Stand-in of the connection to the server: the player list, commands sent, time updates. */
public class ClientPacketListener {

    private final Map<UUID, PlayerInfo> players = new LinkedHashMap<>();

    public PlayerInfo getPlayerInfo(UUID id) {
        return players.get(id);
    }

    public Collection<PlayerInfo> getListedOnlinePlayers() {
        return players.values();
    }

    public void addPlayer(UUID id, PlayerInfo info) {
        players.put(id, info);
    }

    /** The command, without its slash, goes to the server. */
    public void sendCommand(String command) {
        System.out.println("-> server: /" + command);
    }

    public void handleSetTime(ClientboundSetTimePacket packet) {
        Minecraft.getInstance().level.gameTime = packet.getGameTime();
    }
}
