package net.minecraft.client.renderer;

/** Stand-in of a render type: only the line one. */
public final class RenderType {

    private static final RenderType LINES = new RenderType();

    private RenderType() {}

    public static RenderType lines() {
        return LINES;
    }
}
