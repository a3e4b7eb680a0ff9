/*
 * Round-trips each network payload through its codec, checking that decoding returns an equal
 * value and reads exactly the bytes that were written.
 */
package ua.selnoren.createrp.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

import org.junit.jupiter.api.Test;

import ua.selnoren.createrp.client.build.FramePayload;
import ua.selnoren.createrp.client.hud.MonitorPayload;
import ua.selnoren.createrp.client.menu.ToolMenuPayload;
import ua.selnoren.createrp.client.radio.RadioPayload;

class PayloadCodecTest {

    private static <T> void roundTrip(StreamCodec<FriendlyByteBuf, T> codec, T payload) {
        FriendlyByteBuf buf = new FriendlyByteBuf();
        codec.encode(buf, payload);
        assertEquals(payload, codec.decode(buf));
        // No bytes left over shows that the decoder consumed everything the encoder wrote, not
        // just enough to build an equal value.
        assertEquals(0, buf.readableBytes());
    }

    @Test
    void everyPayloadReadsBackWhatWasWritten() {
        // Negative numbers, empty strings, non-ASCII text and a long of 1L << 40, beyond int
        // range, cover the awkward cases of each field type.
        roundTrip(FramePayload.CODEC, new FramePayload(300, -1, 7));
        roundTrip(MonitorPayload.CODEC, new MonitorPayload(List.of("Міст", "")));
        roundTrip(ToolMenuPayload.CODEC, new ToolMenuPayload("kubejs:wrench", "t", "", List.of(
                new ToolMenuPayload.Option("a", "minecraft:paper", "2", "/x"), new ToolMenuPayload.Option("b", "", "", ""))));
        roundTrip(RadioPayload.CODEC, new RadioPayload(List.of(new RadioPayload.Station(100, "Хвиля", true)),
                List.of(new RadioPayload.Broadcast(100, "u", "http://h/a.ogg", "Пісня", 1L << 40, -5, 0.5f, true))));
    }
}
