package ua.selnoren.createrp.client.radio;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Пачка радіо до клієнта.
 *
 * <p>{@link #stations} — станції на частотах: імʼя й чи в ефірі.</p>
 *
 * <p>{@link #broadcasts} — що зараз грає на яких частотах.</p>
 */
public record RadioPayload(List<Station> stations, List<Broadcast> broadcasts) implements CustomPacketPayload {

    /**
     * Channel id; both sides must use the same one for the payload to be routed here.
     */
    public static final Type<RadioPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("createrp", "radio"));

    /**
     * Field order here must match the reader below exactly; the data carries no version marker.
     */
    public static final StreamCodec<FriendlyByteBuf, RadioPayload> CODEC = StreamCodec.of((buf, p) -> {
        buf.writeVarInt(p.stations().size());
        for (Station s : p.stations()) {
            buf.writeVarInt(s.freq());
            buf.writeUtf(s.name());
            buf.writeBoolean(s.onAir());
        }
        buf.writeVarInt(p.broadcasts().size());
        for (Broadcast b : p.broadcasts()) {
            buf.writeVarInt(b.freq());
            buf.writeUtf(b.uuid());
            buf.writeUtf(b.url());
            buf.writeUtf(b.title());
            buf.writeVarLong(b.duration());
            buf.writeVarLong(b.startTime());
            buf.writeFloat(b.volume());
            buf.writeBoolean(b.looping());
        }
    }, buf -> {
        List<Station> stations = new ArrayList<>();
        // The count comes first; zero or a negative count gives an empty list.
        for (int i = buf.readVarInt(); i > 0; i--) {
            // Java evaluates constructor arguments left to right, so the reads follow the write
            // order.
            stations.add(new Station(buf.readVarInt(), buf.readUtf(), buf.readBoolean()));
        }
        List<Broadcast> broadcasts = new ArrayList<>();
        for (int i = buf.readVarInt(); i > 0; i--) {
            // Same rule: the eight reads must stay in the order the writer uses.
            broadcasts.add(new Broadcast(buf.readVarInt(), buf.readUtf(), buf.readUtf(),
                    buf.readUtf(), buf.readVarLong(), buf.readVarLong(), buf.readFloat(), buf.readBoolean()));
        }
        return new RadioPayload(stations, broadcasts);
    });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Станція на частоті — сама частота, імʼя і чи в ефірі зараз.
     *
     * @param freq  частота, ключ
     * @param name  імʼя, може бути порожнім
     * @param onAir чи в ефірі
     */
    public record Station(int freq, String name, boolean onAir) {}

    /**
     * Що грає на частоті.
     *
     * @param freq      частота
     * @param uuid      ідентифікатор треку
     * @param url       адреса аудіо
     * @param title     назва для показу
     * @param duration  тривалість
     * @param startTime коли почали — звідси рахується позиція
     * @param volume    гучність
     * @param looping   чи повторювати
     */
    public record Broadcast(int freq, String uuid, String url, String title, long duration,
                            long startTime, float volume, boolean looping) {}
}
