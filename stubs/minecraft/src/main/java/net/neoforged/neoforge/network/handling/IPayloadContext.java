package net.neoforged.neoforge.network.handling;

/** Stand-in of the context a payload handler gets. */
public interface IPayloadContext {
    /** Runs the task on the client thread. */
    void enqueueWork(Runnable task);
}
