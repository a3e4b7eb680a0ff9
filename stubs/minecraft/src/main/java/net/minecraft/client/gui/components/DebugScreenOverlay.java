package net.minecraft.client.gui.components;

/** Stand-in of the F3 debug screen. */
public class DebugScreenOverlay {

    private boolean shown;

    public boolean showDebugScreen() {
        return shown;
    }

    public void toggleOverlay() {
        shown = !shown;
    }
}
