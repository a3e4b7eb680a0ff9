package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/** Stand-in of a chat component: plain text and an optional colour. */
public final class Component {

    private final String text;
    private ChatFormatting style;

    private Component(String text) {
        this.text = text;
    }

    public static Component literal(String text) {
        return new Component(text);
    }

    public Component withStyle(ChatFormatting style) {
        // This replaces the one stored format; the game merges each format into the style, so a
        // colour and bold can combine.
        this.style = style;
        return this;
    }

    public String getString() {
        return text;
    }

    @Override
    public String toString() {
        return style == null ? text : "(" + style.name().toLowerCase() + ") " + text;
    }
}
