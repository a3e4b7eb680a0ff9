/*
 * Shows the newest list of text lines sent by the server in a shaded box in the top-left corner,
 * for three seconds after it arrives. The payload handler stores the lines and their arrival time
 * in two shared static fields. The GUI layer reads both fields every frame. It draws nothing when
 * the list is empty or has gone stale.
 */
package ua.selnoren.createrp.client.hud;

import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Receives {@link MonitorPayload}s and shows the newest for a while, top-left. */
public final class BridgeMonitor {

    /**
     * Starts empty, so nothing is drawn before the first payload; each payload replaces the whole
     * list.
     */
    private static List<String> lines = List.of();
    /**
     * Wall-clock milliseconds of the last payload; render compares it with the current time to
     * expire the box.
     */
    private static long updated;

    private BridgeMonitor() {}

    public static void register(IEventBus modBus) {
        // optional() lets the connection go ahead when the other side does not know this payload.
        modBus.addListener(RegisterPayloadHandlersEvent.class,
                e -> e.registrar("1").optional().playToClient(MonitorPayload.TYPE, MonitorPayload.CODEC,
                        (MonitorPayload p, IPayloadContext ctx) -> ctx.enqueueWork(() -> {
                            // enqueueWork moves the store onto the client's main thread, the same
                            // thread that runs render.
                            lines = p.lines();
                            updated = System.currentTimeMillis();
                        })));
        modBus.addListener(RegisterGuiLayersEvent.class,
                e -> e.registerAboveAll(ResourceLocation.fromNamespaceAndPath("createrp_client", "bridge_monitor"),
                        BridgeMonitor::render));
    }

    private static void render(GuiGraphics g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        // Hidden once the lines are older than 3000 ms, when the GUI is toggled off, or while the
        // debug screen is open.
        if (lines.isEmpty() || System.currentTimeMillis() - updated > 3000
                || mc.options.hideGui || mc.getDebugOverlay().showDebugScreen()) {
            return;
        }
        Font font = mc.font;
        int w = 0;
        for (String l : lines) w = Math.max(w, font.width(l));
        int x = 4;
        int y = 4;
        // Each line takes 10 px, plus 4 px of padding; for example, 3 lines give a 34 px tall box.
        int h = lines.size() * 10 + 4;
        g.fill(x - 2, y - 2, x + w + 4, y + h, 0xA0101418);
        for (String l : lines) {
            g.drawString(font, l, x + 1, y + 1, 0xFFE0E0E0, true);
            y += 10;
        }
    }
}
