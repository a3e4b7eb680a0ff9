package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

/** Stand-in of the title screen. */
public class TitleScreen extends Screen {
    public TitleScreen() {
        super(Component.literal("Minecraft"));
    }
}
