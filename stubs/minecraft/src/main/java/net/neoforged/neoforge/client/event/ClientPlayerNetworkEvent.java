package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/** Stand-in of NeoForge's connection events: leaving a server. */
public abstract class ClientPlayerNetworkEvent extends Event {
    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
