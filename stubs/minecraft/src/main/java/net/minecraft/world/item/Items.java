package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** Stand-in of the vanilla item list: the one item the mod names. */
public final class Items {

    public static final Item PAPER =
            BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace("paper"), new Item());

    private Items() {}
}
