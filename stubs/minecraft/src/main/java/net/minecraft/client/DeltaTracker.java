package net.minecraft.client;

/** Stand-in of the frame timer handed to GUI layers. */
public interface DeltaTracker {
    DeltaTracker ONE = new DeltaTracker() {};
}
