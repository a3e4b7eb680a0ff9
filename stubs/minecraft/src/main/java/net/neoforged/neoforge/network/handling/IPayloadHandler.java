package net.neoforged.neoforge.network.handling;

/** Stand-in of a payload handler. */
public interface IPayloadHandler<T> {
    void handle(T payload, IPayloadContext context);
}
