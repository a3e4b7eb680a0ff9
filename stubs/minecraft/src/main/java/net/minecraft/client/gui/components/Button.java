/*
 * Keeps label, action, x, y and width.
 */
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** Stand-in of a GUI button: a label, bounds and what a click does. */
public class Button {

    private final Component message;
    private final OnPress onPress;
    private final int x;
    private final int y;
    private final int width;

    private Button(Component message, OnPress onPress, int x, int y, int width) {
        this.message = message;
        this.onPress = onPress;
        this.x = x;
        this.y = y;
        this.width = width;
    }

    public static Builder builder(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    public Component getMessage() {
        return message;
    }

    public void onPress() {
        onPress.onPress(this);
    }

    public void render(GuiGraphics g) {
        g.drawCenteredString(Minecraft.getInstance().font, "[" + message.getString() + "]", x + width / 2, y + 6, 0xFFFFFF);
    }

    public interface OnPress {
        void onPress(Button button);
    }

    public static final class Builder {

        private final Component message;
        private final OnPress onPress;
        private int x;
        private int y;
        private int width;

        private Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        /**
         * Height is dropped, and unset bounds leave width 0, where Minecraft's builder keeps
         * height and defaults to 150 by 20.
         */
        public Builder bounds(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            return this;
        }

        public Button build() {
            return new Button(message, onPress, x, y, width);
        }
    }
}
