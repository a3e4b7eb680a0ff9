/*
 * Shows a server-defined row of item-icon options above the bottom of the screen while the named
 * tool is in either hand. Left Alt plus the scroll wheel moves the selection, and the use key runs
 * the selected option's command. The received payload and the selected index are shared static
 * state: open sets both, scroll changes the index, use and logout clear the menu, and render reads
 * both every frame. Every input handler and the render step first check shown(), so they do
 * nothing without a menu and the matching tool.
 */
package ua.selnoren.createrp.client.menu;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import org.lwjgl.glfw.GLFW;

/**
 * Client side of the tool menu (see {@link ToolMenuPayload}).
 *
 * <h3>How it behaves</h3>
 * The panel is shown while the tool named by the server is in a hand:
 * <ul>
 *   <li><b>left Alt + scroll wheel</b> moves the selection;</li>
 *   <li><b>right mouse button</b> runs the selected option and closes the menu;</li>
 *   <li><b>sneak + right mouse button</b> closes the menu.</li>
 * </ul>
 * A hint line above the panel tells how to take control.
 */
public final class ToolMenu {

    /**
     * Horizontal space given to each option slot, in pixels.
     */
    private static final int STEP = 30;
    private static final int PAD = 8;
    private static final int BOX_H = 34;
    private static final int BG = 0x9A4A5C72;
    /**
     * Used instead of BG while left Alt is held; its higher alpha marks the panel as steered.
     */
    private static final int BG_FOCUS = 0xC04A5C72;
    /**
     * Translucent overlay drawn over every option except the selected one.
     */
    private static final int DIM = 0x584A5C72;

    /**
     * Null means no menu. open never stores a payload with no options, so the options list used by
     * scroll, use and render always has at least one entry.
     */
    private static ToolMenuPayload menu;
    /**
     * Stays within 0 to size-1: it is reset to 0 on open and only changed by floorMod over the
     * option count.
     */
    private static int selected;

    /**
     * Icon stacks cached by id string and never cleared, so each id is looked up in the registry
     * once.
     */
    private static final Map<String, ItemStack> ICONS = new HashMap<>();

    private ToolMenu() {
    }

    public static void register(IEventBus modBus) {
        modBus.addListener(RegisterPayloadHandlersEvent.class,
                e -> e.registrar("1").optional().playToClient(ToolMenuPayload.TYPE, ToolMenuPayload.CODEC,
                        (ToolMenuPayload p, IPayloadContext ctx) -> ctx.enqueueWork(() -> open(p))));
        modBus.addListener(RegisterGuiLayersEvent.class,
                e -> e.registerAboveAll(ResourceLocation.fromNamespaceAndPath("createrp_client", "tool_menu"),
                        ToolMenu::render));
        // Input and logout events go to the game bus, while payload and layer registration use the
        // mod bus.
        NeoForge.EVENT_BUS.addListener(InputEvent.MouseScrollingEvent.class, ToolMenu::scroll);
        NeoForge.EVENT_BUS.addListener(InputEvent.InteractionKeyMappingTriggered.class, ToolMenu::use);
        // Dropping the menu on logout keeps a menu from one session from showing in the next.
        NeoForge.EVENT_BUS.addListener(ClientPlayerNetworkEvent.LoggingOut.class, e -> menu = null);
    }

    private static void open(ToolMenuPayload p) {
        menu = p.options().isEmpty() ? null : p;
        selected = 0;
    }

    private static boolean shown() {
        Player player = Minecraft.getInstance().player;
        if (menu == null || player == null) {
            return false;
        }
        return holds(player.getMainHandItem()) || holds(player.getOffhandItem());
    }

    private static boolean holds(ItemStack stack) {
        // Compares the item's full registry key text, such as a namespace:path pair, exactly with
        // the id the server sent.
        return !stack.isEmpty() && BuiltInRegistries.ITEM.getKey(stack.getItem()).toString().equals(menu.item());
    }

    /** Whether the player is steering the menu: left Alt is held. */
    private static boolean focused() {
        // Reads the raw GLFW key state, so the check does not depend on any key binding.
        long window = Minecraft.getInstance().getWindow().getWindow();
        return InputConstants.isKeyDown(window, GLFW.GLFW_KEY_LEFT_ALT);
    }

    private static void scroll(InputEvent.MouseScrollingEvent e) {
        // A non-null screen means a GUI screen is open, and the wheel is then left to that screen.
        if (!shown() || !focused() || Minecraft.getInstance().screen != null || e.getScrollDeltaY() == 0) {
            return; // without a tool, with Alt up, or on a sideways scroll, wheel behaves as usual
        }
        int n = menu.options().size();
        // Scrolling up moves left and scrolling down moves right, with wrap-around. For example,
        // with selected 0 and 4 options, scrolling up gives floorMod(-1, 4) = 3, the last option.
        selected = Math.floorMod(selected + (e.getScrollDeltaY() > 0 ? -1 : 1), n);
        e.setCanceled(true); // don't change the selected hotbar slot
    }

    private static void use(InputEvent.InteractionKeyMappingTriggered e) {
        if (!e.isUseItem() || !shown()) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        // Sneak-closing does not cancel the event, so the item's normal use still happens.
        if (mc.player.isShiftKeyDown()) {
            // Sneak + RMB: bow out without picking anything.
            menu = null;
            return;
        }
        String command = menu.options().get(selected).command();
        menu = null; // close locally
        if (!command.isEmpty()) {
            // The sent command must not carry a slash, so one leading slash is stripped: "/spawn"
            // becomes "spawn". An empty command only closes the menu.
            mc.player.connection.sendCommand(command.startsWith("/") ? command.substring(1) : command);
        }
        e.setCanceled(true); // don't put the tool in use
        e.setSwingHand(false);
    }

    private static void render(GuiGraphics g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        if (!shown() || mc.options.hideGui || mc.screen != null) {
            return;
        }
        Font font = mc.font;
        List<ToolMenuPayload.Option> options = menu.options();
        boolean focus = focused();

        // The panel is centred horizontally; for example, 4 options give 4*30 + 16 = 136 px.
        int w = options.size() * STEP + PAD * 2;
        int x0 = (g.guiWidth() - w) / 2;
        int y0 = g.guiHeight() - 56 - BOX_H;

        // Hint line above the panel.
        String hint = focus
                ? menu.title().isEmpty() ? "Гортай коліщатком · ПКМ — виконати" : menu.title()
                : "Утримуйте [ЛІВИЙ ALT], щоб вибрати · ПКМ — виконати";
        g.drawCenteredString(font, hint, g.guiWidth() / 2, y0 - 12, 0xFFCCCCCC);
        if (!menu.info().isEmpty()) {
            g.drawCenteredString(font, menu.info(), g.guiWidth() / 2, y0 - 24, 0xFFFFD27A);
        }

        // Panel.
        g.fill(x0, y0, x0 + w, y0 + BOX_H, focus ? BG_FOCUS : BG);

        for (int i = 0; i < options.size(); i++) {
            ToolMenuPayload.Option o = options.get(i);
            // Centres the 16 px icon in its 30 px slot with a 7 px offset.
            int ix = x0 + PAD + i * STEP + (STEP - 16) / 2;
            int iy = y0 + 4;
            g.renderItem(icon(o.icon()), ix, iy);
            if (!o.badge().isEmpty()) {
                g.pose().pushPose();
                // Raising z puts the badge in front of the item model. The dim overlay uses 250 so
                // that it also covers the badge.
                g.pose().translate(0, 0, 200);
                // Right-aligns the badge to the icon's right edge, in its lower half.
                g.drawString(font, o.badge(), ix + 17 - font.width(o.badge()), iy + 9, 0xFFFFFFFF, true);
                g.pose().popPose();
            }
            if (i != selected) {
                g.pose().pushPose();
                g.pose().translate(0, 0, 250);
                g.fill(ix - 1, iy - 1, ix + 17, iy + 17, DIM);
                g.pose().popPose();
            }
        }
        ToolMenuPayload.Option chosen = options.get(selected);
        // The label is centred on the selected slot, but clamped so it stays inside the panel. A
        // wide label on the first slot is pushed right until its left edge is 2 px inside the
        // panel.
        int cx = x0 + PAD + selected * STEP + STEP / 2;
        g.drawCenteredString(font, chosen.label(),
                Math.max(x0 + font.width(chosen.label()) / 2 + 2,
                        Math.min(x0 + w - font.width(chosen.label()) / 2 - 2, cx)),
                y0 + BOX_H - 11, 0xFFFFFFFF);
    }

    private static ItemStack icon(String id) {
        // Ids that match no registered item fall back to a paper stack, which is cached like any
        // other.
        return ICONS.computeIfAbsent(id, k -> {
            Optional<Item> item = BuiltInRegistries.ITEM.getOptional(ResourceLocation.tryParse(k));
            return new ItemStack(item.orElse(Items.PAPER));
        });
    }
}
