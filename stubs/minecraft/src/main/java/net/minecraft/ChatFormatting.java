package net.minecraft;

/** Stand-in of the chat colours the mod uses. */
public enum ChatFormatting {
    AQUA, DARK_GRAY
}
