/*
 * Carries a list of text lines from server to client. It is written as a var-int count followed by
 * each line as a UTF string, and the decoder reads the count and then that many strings back in
 * order.
 */
package ua.selnoren.createrp.client.hud;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * A bridge status report for the client HUD (server -&gt; client; the client doesn't answer).
 */
public record MonitorPayload(List<String> lines) implements CustomPacketPayload {

    public static final Type<MonitorPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("createrp", "monitor"));

    public static final StreamCodec<FriendlyByteBuf, MonitorPayload> CODEC = StreamCodec.of(
            (buf, p) -> {
                // The count prefix tells the reader how many strings follow. A zero count decodes
                // to an empty list, which the monitor treats as nothing to show.
                buf.writeVarInt(p.lines.size());
                for (String l : p.lines) buf.writeUtf(l);
            },
            buf -> {
                List<String> lines = new ArrayList<>();
                for (int i = buf.readVarInt(); i > 0; i--) lines.add(buf.readUtf());
                return new MonitorPayload(lines);
            });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
