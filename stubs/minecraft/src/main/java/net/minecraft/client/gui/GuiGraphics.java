/*
 * Colours, shadow and texture coordinates are taken but not used; only position, size, text or
 * texture path reach the printed line.
 */
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/**
 * Stand-in of the GUI drawing context. Nothing is rasterised: each draw call prints one line,
 * with the pose translation applied; a texture that is not on the class path prints MISSING.
 */
public class GuiGraphics {

    private final PoseStack pose = new PoseStack();
    private final int width;
    private final int height;

    public GuiGraphics(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public PoseStack pose() {
        return pose;
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    private void print(String what, int x, int y, String rest) {
        // Only the translation is applied, whereas Minecraft's GuiGraphics transforms by the whole
        // pose matrix, scale and rotation included.
        double[] t = pose.offset();
        System.out.println("  gui " + what + " @" + (x + Math.round(t[0])) + "," + (y + Math.round(t[1]))
                + (t[2] != 0 ? " z" + Math.round(t[2]) : "") + rest);
    }

    private static String texture(String path) {
        return (GuiGraphics.class.getClassLoader().getResource(path) == null ? "MISSING " : "") + path;
    }

    public void fill(int x1, int y1, int x2, int y2, int colour) {
        print("fill", x1, y1, " " + (x2 - x1) + "x" + (y2 - y1) + " #" + String.format("%08X", colour));
    }

    public int drawString(Font font, String text, int x, int y, int colour, boolean shadow) {
        print("text", x, y, " \"" + text + "\"");
        return x + font.width(text);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int colour) {
        drawString(font, text, x - font.width(text) / 2, y, colour, true);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int colour) {
        drawCenteredString(font, text.getString(), x, y, colour);
    }

    public void drawCenteredString(Font font, FormattedCharSequence text, int x, int y, int colour) {
        drawCenteredString(font, text.text(), x, y, colour);
    }

    public void blit(ResourceLocation tex, int x, int y, float u, float v, int w, int h, int texW, int texH) {
        print("blit", x, y, " " + w + "x" + h + " " + texture("assets/" + tex.getNamespace() + "/" + tex.getPath()));
    }

    public void blitSprite(ResourceLocation sprite, int x, int y, int w, int h) {
        print("sprite", x, y, " " + w + "x" + h + " " + sprite.getPath() + " "
                + texture("assets/" + sprite.getNamespace() + "/textures/gui/sprites/" + sprite.getPath() + ".png"));
    }

    public void renderItem(ItemStack stack, int x, int y) {
        print("item", x, y, " " + BuiltInRegistries.ITEM.getKey(stack.getItem()));
    }
}
