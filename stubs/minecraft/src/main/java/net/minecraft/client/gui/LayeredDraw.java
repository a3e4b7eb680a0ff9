package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;

/** Stand-in of the GUI's layer list; only the layer type. */
public final class LayeredDraw {

    private LayeredDraw() {}

    public interface Layer {
        void render(GuiGraphics graphics, DeltaTracker delta);
    }
}
