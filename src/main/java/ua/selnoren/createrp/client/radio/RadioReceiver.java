package ua.selnoren.createrp.client.radio;

import com.palm1.analogaudio.config.ModConfig;
import com.palm1.analogaudio.integration.voicechat.SpeakerInstance;
import com.palm1.analogaudio.integration.voicechat.SpeakerManager;
import com.palm1.analogaudio.item.WalkieTalkieItem;
import com.palm1.analogaudio.registry.ModDataComponents;
import com.palm1.analoglib.client.audio.ClientAudioEngine;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/**
 * Приймає радіо на клієнті.
 *
 * <p>Щотіку для кожної трансляції грає її на динаміках цієї частоти, що стоять у моєму світі
 * в межах радіусу (із запасом 16), а якщо жоден не чутно, але в руці рація на цій частоті —
 * грає її біля гравця. Те, що більше не грає, зупиняє.</p>
 */
public final class RadioReceiver {

    /**
     * Replaced whole on each payload and never edited in place. receive runs through enqueueWork,
     * so both writes and tick reads happen on the client thread.
     */
    private static Map<Integer, RadioPayload.Station> stations = Map.of();
    private static List<RadioPayload.Broadcast> broadcasts = List.of();

    /** Що я грав на минулому тіку — те, що зникло, треба прибрати. */
    private static final Set<Object> playing = new HashSet<>();

    /**
     * Що я вже оголосив, щоб не повторювати.
     *
     * <p>Значення — {@code uuid@startTime}, не просто uuid: якщо той самий трек почнуть
     * знову, його оголосить ще раз.</p>
     */
    private static final Map<Integer, String> heard = new HashMap<>();

    private RadioReceiver() {}

    public static void register(IEventBus modBus) {
        // optional() lets the client join servers without this channel; "1" is the version both
        // sides must share.
        modBus.addListener(RegisterPayloadHandlersEvent.class, e -> e.registrar("1").optional()
                .playToClient(RadioPayload.TYPE, RadioPayload.CODEC, (payload, ctx) ->
                        ctx.enqueueWork(() -> receive(payload))));

        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, e -> tick());
        NeoForge.EVENT_BUS.addListener(ClientPlayerNetworkEvent.LoggingOut.class, e -> {
            // Clears everything so nothing from the old server keeps playing or carries into the
            // next session.
            stopAll();
            stations = Map.of();
            broadcasts = List.of();
        });

        NeoForge.EVENT_BUS.addListener(ItemTooltipEvent.class, RadioReceiver::tooltip);
    }

    private static void receive(RadioPayload p) {
        Map<Integer, RadioPayload.Station> map = new HashMap<>();
        for (RadioPayload.Station s : p.stations()) {
            // On a duplicate frequency the later station wins.
            map.put(s.freq(), s);
        }
        stations = map;
        broadcasts = p.broadcasts();
    }

    private static void tick() {
        Minecraft mc = Minecraft.getInstance();
        Player player = mc.player;
        if (mc.level == null || player == null) {
            // With no world or player, stop every stream and forget announcements.
            stopAll();
            return;
        }

        // Радіус чутності беру з налаштувань мода радіо.
        double range = ModConfig.Synced.globalRadioRange;

        Vec3 me = player.position();
        Set<Object> now = new HashSet<>();

        for (RadioPayload.Broadcast b : broadcasts) {
            // Чи чую цю трансляцію — від динаміка в радіусі або з рації.
            boolean inEarshot = false;

            Set<SpeakerInstance> tuned = SpeakerManager.getSpeakersOnFrequency(b.freq(), true);
            List<SpeakerInstance> speakers;
            // Copied under the set's own lock so the loop walks a snapshot even if the set changes
            // elsewhere.
            synchronized (tuned) {
                speakers = List.copyOf(tuned);
            }

            for (SpeakerInstance speaker : speakers) {
                if (speaker.getLevel() != mc.level) {
                    continue;
                }
                Vec3 pos = speaker.getPosition();
                double d = pos.distanceToSqr(me);
                // Динаміки трохи за радіусом теж граю (запас 16), але чутними не вважаю.
                if (d > (range + 16) * (range + 16)) {
                    // Squared distances avoid a root. With range 48 a speaker plays up to 64
                    // blocks (4096) but counts as heard only within 48 (2304).
                    continue;
                }
                Object id = speaker.getIdentity();
                ClientAudioEngine.tickRadio(id, pos, b.uuid(), b.url(), b.startTime(), b.duration(),
                        b.volume(), b.looping(), ModConfig.Client.enableSpatialAudio,
                        range, ModConfig.Client.globalRadioVolume, ModConfig.Client.spatialityThreshold);
                now.add(id);
                if (d <= range * range) {
                    inEarshot = true;
                }
            }

            // Рація в руці грає без просторового звуку, але лише коли динаміків не чутно,
            // щоб не було подвійного звуку.
            if (!inEarshot && holdsWalkie(player, b.freq())) {
                // Fixed per frequency, so the walkie stream keeps the same id across ticks.
                Object id = "createrp_walkie_" + b.freq();
                ClientAudioEngine.tickRadio(id, me, b.uuid(), b.url(), b.startTime(), b.duration(),
                        b.volume(), b.looping(), false, range, ModConfig.Client.globalRadioVolume,
                        ModConfig.Client.spatialityThreshold);
                now.add(id);
                inEarshot = true;
            }

            announce(player, b, inEarshot);
        }

        // Забуваю оголошення частот, на яких більше нічого не грає.
        heard.keySet().removeIf(f -> broadcasts.stream().noneMatch(b -> b.freq() == f));

        // Stops only ids that played last tick and were not ticked this time; then this tick's set
        // becomes the reference.
        for (Object id : playing) {
            if (!now.contains(id)) {
                ClientAudioEngine.stopRadio(id);
            }
        }
        playing.clear();
        playing.addAll(now);
    }

    /**
     * Оголошує, що лунає, в action bar.
     */
    private static void announce(Player player, RadioPayload.Broadcast b, boolean inEarshot) {
        // Не чую — забуваю, щоб оголосити знову, коли почую.
        if (!inEarshot) {
            heard.remove(b.freq());
            return;
        }

        // A restart of the same track has a new startTime, so it is announced again.
        String key = b.uuid() + "@" + b.startTime();
        if (key.equals(heard.get(b.freq()))) {
            return;
        }
        heard.put(b.freq(), key);

        RadioPayload.Station s = stations.get(b.freq());
        // A missing station or an empty name leaves only the frequency; the text reads "♫ freq
        // «name» — title", with the name and title parts optional.
        String name = s == null || s.name().isEmpty() ? "" : " «" + s.name() + "»";
        String track = b.title().isEmpty() ? "" : " — " + b.title();

        // true sends it to the action bar instead of chat.
        player.displayClientMessage(Component.literal("♫ " + b.freq() + name + track)
                .withStyle(ChatFormatting.AQUA), true);
    }

    private static boolean holdsWalkie(Player player, int freq) {
        return onFreq(player.getMainHandItem(), freq) || onFreq(player.getOffhandItem(), freq);
    }

    private static boolean onFreq(ItemStack stack, int freq) {
        // A walkie with no FREQUENCY component counts as frequency 1.
        return (stack.getItem() instanceof WalkieTalkieItem)
                && stack.getOrDefault(ModDataComponents.FREQUENCY.get(), 1) == freq;
    }

    private static void stopAll() {
        for (Object id : playing) {
            ClientAudioEngine.stopRadio(id);
        }
        playing.clear();
        // Forgetting announcements means everything is announced again once it is heard later.
        heard.clear();
    }

    private static void tooltip(ItemTooltipEvent e) {
        if (!(e.getItemStack().getItem() instanceof WalkieTalkieItem)) {
            return;
        }
        RadioPayload.Station s = stations.get(e.getItemStack()
                .getOrDefault(ModDataComponents.FREQUENCY.get(), 1));
        if (s == null) {
            return;
        }
        String name = s.name().isEmpty() ? "станція без назви" : "«" + s.name() + "»";
        // Inserts at index 2, or at the end when the tooltip is shorter, e.g. a one-line tooltip
        // gets it at index 1.
        e.getToolTip().add(Math.min(e.getToolTip().size(), 2), Component.literal(
                (s.onAir() ? "Ефір: " : "Поза ефіром: ") + name)
                .withStyle(s.onAir() ? ChatFormatting.AQUA : ChatFormatting.DARK_GRAY));
    }
}
