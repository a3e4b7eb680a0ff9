package net.minecraft.client;

/** Stand-in of the game options: F1 hides the GUI. */
public class Options {
    public boolean hideGui;
}
