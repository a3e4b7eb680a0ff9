package ua.selnoren.createrp.client.hud;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;

/**
 * Warns when the client lacks performance, with icons in the bottom-right
 * corner, stacked from right to left: yellow - reduced (&lt; 30 FPS,
 * server TPS &lt; 15), red - bad (&lt; 15 FPS, TPS &lt; 10).
 *
 * <p>Server load is estimated client-side from time updates: the game-time
 * delta between samples divided by the real-time delta is the TPS.
 */
@EventBusSubscriber(modid = "createrp_client", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class LagHud {

    private static final String[] KINDS = {"server-load", "client-load", "connection"};
    private static final int SIZE = 16;   // source .png icons are 16x16
    private static final int MARGIN = 4;

    private static final int SAMPLES = 16;
    private static final long[] realTimes = new long[SAMPLES];
    private static final long[] gameTimes = new long[SAMPLES];
    private static int count;
    private static int next;
    private static long lastTimePacket;

    private LagHud() {}

    /** Records a sample from a server time update. */
    public static void onTimePacket(long gameTime) {
        long now = System.nanoTime();
        lastTimePacket = now;
        // Keep a sample spacing of at least ~0.5s.
        int newest = (next - 1 + SAMPLES) % SAMPLES;
        if (count > 0 && now - realTimes[newest] < 500_000_000L) {
            return;
        }
        realTimes[next] = now;
        gameTimes[next] = gameTime;
        next = (next + 1) % SAMPLES;
        // The count stops at SAMPLES. Sixteen samples at least 0.5 s apart span about 7.5 s, which
        // covers the 6 s window.
        count = Math.min(count + 1, SAMPLES);
    }

    @SubscribeEvent
    public static void register(RegisterGuiLayersEvent event) {
        event.registerAboveAll(ResourceLocation.fromNamespaceAndPath("createrp_client", "lag_warnings"),
                LagHud::render);
    }

    private static void render(GuiGraphics g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null
                || mc.options.hideGui || mc.isPaused()) { // hidden or paused: reset the estimate
            // Clearing lastTimePacket turns off the 5 s "unresponsive" check until the next time
            // update arrives.
            count = 0;
            lastTimePacket = 0;
            return;
        }
        int[] level = {serverLevel(), clientLevel(mc), connectionLevel(mc)};

        int x = g.guiWidth() - MARGIN - SIZE;
        int y = g.guiHeight() - MARGIN - SIZE;
        for (int i = 0; i < KINDS.length; i++) {
            if (level[i] == 0) continue;
            ResourceLocation icon = ResourceLocation.fromNamespaceAndPath("createrp_client",
                    "textures/hud/" + KINDS[i] + (level[i] == 2 ? "-red" : "-yellow") + ".png");
            g.blit(icon, x, y, 0.0F, 0.0F, SIZE, SIZE, SIZE, SIZE);
            // Each shown icon moves the next one 18 px to the left, so a skipped kind leaves no
            // gap.
            x -= SIZE + 2;
        }
    }

    private static int serverLevel() {
        if (count < 2) return 0;
        int newest = (next - 1 + SAMPLES) % SAMPLES;
        // Measure over ~6s at most.
        int oldest = newest;
        for (int i = 1; i < count; i++) {
            int j = (newest - i + SAMPLES) % SAMPLES;
            // Walk back from the newest sample and stop at the first one more than 6 s older.
            if (realTimes[newest] - realTimes[j] > 6_000_000_000L) break;
            oldest = j;
        }
        double seconds = (realTimes[newest] - realTimes[oldest]) / 1e9;
        if (seconds < 3) return 0; // too little data
        // For example, 100 ticks over 5 s gives 20 TPS (no icon). 60 ticks over 6 s gives exactly
        // 10, which is yellow, because red needs fewer than 10.
        double tps = (gameTimes[newest] - gameTimes[oldest]) / seconds;
        return tps < 10 ? 2 : tps < 15 ? 1 : 0;
    }

    private static int clientLevel(Minecraft mc) {
        int fps = mc.getFps();
        return fps < 15 ? 2 : fps < 30 ? 1 : 0;
    }

    /** Red when the ping is awful or the server has gone unresponsive (no time updates for 5s). */
    private static int connectionLevel(Minecraft mc) {
        // This runs before the connection check, so a stalled stream of time updates shows red
        // even when no ping can be read.
        if (lastTimePacket != 0 && System.nanoTime() - lastTimePacket > 5_000_000_000L) return 2;
        if (mc.getConnection() == null) return 0; // not connected
        PlayerInfo me = mc.getConnection().getPlayerInfo(mc.player.getUUID());
        // A missing player entry counts as ping 0, which shows no icon.
        int ping = me == null ? 0 : me.getLatency();
        return ping > 500 ? 2 : ping > 250 ? 1 : 0;
    }
}
