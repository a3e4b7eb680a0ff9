package net.minecraft.client.multiplayer;

/** Stand-in of a tab list entry: a name and the ping the server reports. */
public class PlayerInfo {

    private final String name;
    private int latency;

    public PlayerInfo(String name, int latency) {
        this.name = name;
        this.latency = latency;
    }

    public String getName() {
        return name;
    }

    public int getLatency() {
        return latency;
    }

    public void setLatency(int latency) {
        this.latency = latency;
    }
}
