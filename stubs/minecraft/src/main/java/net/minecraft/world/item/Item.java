package net.minecraft.world.item;

/** Stand-in of an item type; its id lives in BuiltInRegistries.ITEM. */
public class Item {
}
