package com.mojang.blaze3d.platform;

/** Stand-in of the game window: only its handle, which key queries pass along. */
public class Window {
    public long getWindow() {
        return 1L;
    }
}
