/*
 * Carries three frame extents from the server to the client under the createrp:frame id; the
 * client treats a non-positive sx as clearing the ghost.
 */
package ua.selnoren.createrp.client.build;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record FramePayload(int sx, int sy, int sz) implements CustomPacketPayload {
    public static final Type<FramePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("createrp", "frame"));
    /**
     * Writes and reads sx, sy, sz in the same order; var-ints take one byte for values under 128.
     */
    public static final StreamCodec<FriendlyByteBuf, FramePayload> CODEC = StreamCodec.of(
            (buf, p) -> { buf.writeVarInt(p.sx); buf.writeVarInt(p.sy); buf.writeVarInt(p.sz); },
            buf -> new FramePayload(buf.readVarInt(), buf.readVarInt(), buf.readVarInt()));

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
