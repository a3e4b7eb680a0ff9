package net.minecraft.core.component;

/** Stand-in of a data component type: a key for a value kept on an item stack. */
public final class DataComponentType<T> {
}
