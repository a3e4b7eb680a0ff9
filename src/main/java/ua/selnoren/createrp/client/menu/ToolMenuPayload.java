package ua.selnoren.createrp.client.menu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Opens the tool menu on the client (server &rarr; client).
 *
 * @param item    registry id of the tool item the menu belongs to; the HUD
 *                shows it only while such a tool is in a hand
 * @param title   hint shown while the player steers the menu; a default hint if empty
 * @param info    extra line shown above the hint, if not empty
 * @param options the menu entries in panel order
 */
public record ToolMenuPayload(String item, String title, String info, List<Option> options)
        implements CustomPacketPayload {

    public static final Type<ToolMenuPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("createrp", "tool_menu"));

    /**
     * Wire order: item, title, info, option count, then label, icon, badge and command for each
     * option. The reader must match this field for field.
     */
    public static final StreamCodec<FriendlyByteBuf, ToolMenuPayload> CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeUtf(p.item);
                buf.writeUtf(p.title);
                buf.writeUtf(p.info);
                buf.writeVarInt(p.options.size());
                for (Option o : p.options) {
                    buf.writeUtf(o.label);
                    buf.writeUtf(o.icon);
                    buf.writeUtf(o.badge);
                    buf.writeUtf(o.command);
                }
            },
            buf -> {
                String item = buf.readUtf();
                String title = buf.readUtf();
                String info = buf.readUtf();
                List<Option> options = new ArrayList<>();
                // A count of zero gives an empty list, which ToolMenu.open treats as closing the
                // menu.
                for (int i = buf.readVarInt(); i > 0; i--) {
                    // Java evaluates arguments left to right, so these four reads map to label,
                    // icon, badge and command in the order they were written.
                    options.add(new Option(buf.readUtf(), buf.readUtf(), buf.readUtf(), buf.readUtf()));
                }
                return new ToolMenuPayload(item, title, info, options);
            });

    /**
     * One menu entry.
     *
     * @param label   the name shown under the selected item
     * @param icon    registry id of the item drawn as the icon (paper if unknown)
     * @param badge   small text badge drawn over the icon
     * @param command command run on execute; a leading slash is optional
     */
    public record Option(String label, String icon, String badge, String command) {
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
