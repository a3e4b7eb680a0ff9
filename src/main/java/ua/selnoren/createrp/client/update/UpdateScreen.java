/*
 * Shows a pack update over the title screen, reading the phase, versions, status text and progress
 * that a background thread keeps changing on the shared PackUpdate. init builds the buttons for
 * the current phase and remembers that phase, and tick calls init again whenever the phase moves
 * on, so the window follows the thread without being told. render draws the heading, a wrapped
 * status line and a progress bar each frame.
 */
package ua.selnoren.createrp.client.update;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

/**
 * The window that belongs to the update: what version is waiting, how far along
 * the download is and a way to stop it.
 */
public final class UpdateScreen extends Screen {

    // Vanilla widget sprites for the bar's track and fill.
    private static final ResourceLocation TRACK = ResourceLocation.withDefaultNamespace("widget/slider");
    private static final ResourceLocation FILL = ResourceLocation.withDefaultNamespace("widget/button_highlighted");

    private final Screen parent;
    private final PackUpdate update;
    /**
     * Phase the current buttons were built for; tick compares it with the live phase.
     */
    private PackUpdate.Phase shown;

    public UpdateScreen(Screen parent, PackUpdate update) {
        super(Component.literal("Оновлення збірки"));
        this.parent = parent;
        this.update = update;
    }

    @Override
    protected void init() {
        shown = update.phase;
        // Clearing first keeps a rebuild from tick from stacking a second set of buttons.
        clearWidgets();
        // Buttons sit below the progress bar, which is drawn at top() + 70 and is 12 high.
        int y = top() + 92;
        switch (update.phase) {
            case DOWNLOADING -> addRenderableWidget(Button.builder(Component.literal("Скасувати"), b -> {
                update.cancelled = true;
                onClose();
            }).bounds(width / 2 - 100, y, 200, 20).build());
            case READY -> {
                // Stopping the game runs the shutdown hook, which starts the updater only when the
                // staged state reads ready.
                addRenderableWidget(Button.builder(Component.literal("Вийти й оновити"), b -> minecraft.stop())
                        .bounds(width / 2 - 100, y, 200, 20).build());
                addRenderableWidget(Button.builder(Component.literal("Пізніше"), b -> onClose())
                        .bounds(width / 2 - 100, y + 24, 200, 20).build());
            }
            default -> {
                // The default branch also covers phases other than FAILED; only FAILED offers a
                // retry, which restarts the download on a new thread.
                if (update.phase == PackUpdate.Phase.FAILED) {
                    addRenderableWidget(Button.builder(Component.literal("Спробувати ще раз"), b -> UpdateEvents.start(update))
                            .bounds(width / 2 - 100, y, 200, 20).build());
                }
                addRenderableWidget(Button.builder(Component.literal("Пізніше"), b -> onClose())
                        .bounds(width / 2 - 100, y + 24, 200, 20).build());
            }
        }
    }

    private int top() {
        // Upper edge of the whole block, e.g. a height of 240 gives 60.
        return height / 2 - 60;
    }

    /** Rebuild the buttons when the phase changes under it — the thread keeps going without knowing about the screen. */
    @Override
    public void tick() {
        if (update.phase != shown) {
            init();
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        super.render(g, mouseX, mouseY, partial);
        int cx = width / 2;
        int y = top();

        g.drawCenteredString(font, Component.literal("§6§lОновлення Create RP"), cx, y, 0xFFFFFF);
        g.drawCenteredString(font,
                Component.literal("§7" + update.installed + " → §f" + update.latest),
                cx, y + 14, 0xFFFFFF);

        String line = switch (update.phase) {
            case DOWNLOADING -> "Завантаження: " + update.status;
            case READY -> "Готово (" + update.status + "). "
                    + "Перезапусти гру — оновлення стане на місце, щойно вона закриється.";
            case FAILED -> "§cНе вдалося: " + update.status + "§r. Гра не змінена.";
            default -> "";
        };
        int lineY = y + 34;
        // Wraps the status to at most 360 pixels, or 40 less than the screen width, e.g. a width
        // of 300 gives 260.
        for (FormattedCharSequence part : font.split(Component.literal(line), Math.min(360, width - 40))) {
            g.drawCenteredString(font, part, cx, lineY, 0xE0E0E0);
            lineY += 10;
        }

        int bw = 200;
        int bx = cx - bw / 2;
        int by = y + 70;
        g.blitSprite(TRACK, bx, by, bw, 12);
        // Progress is clamped to 0..1 before scaling, e.g. 0.37 gives round(74) = 74 pixels of
        // fill.
        int filled = (int) Math.round(bw * Math.max(0.0, Math.min(1.0, update.progress)));
        if (filled >= 8) {
            // Skip the fill while it is too narrow to draw.
            g.blitSprite(FILL, bx, by, filled, 12);
        }
        // The label uses progress unclamped, e.g. 0.374 shows 37%.
        g.drawCenteredString(font, Component.literal((int) Math.round(update.progress * 100.0) + "%"), cx, by + 2, 0xFFFFFF);
    }

    @Override
    public boolean shouldCloseOnEsc() {
        // While it is downloading, it closes only through the cancel button.
        return update.phase != PackUpdate.Phase.DOWNLOADING;
    }

    @Override
    public void onClose() {
        // Returns to the screen it was opened over rather than leaving no screen.
        Minecraft.getInstance().setScreen(parent);
    }
}
