package net.minecraft.util;

/** Stand-in of one wrapped line of text. */
public record FormattedCharSequence(String text) {
}
