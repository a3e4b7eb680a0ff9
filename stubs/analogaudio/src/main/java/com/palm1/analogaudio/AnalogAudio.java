package com.palm1.analogaudio;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

import com.palm1.analogaudio.item.WalkieTalkieItem;

/** Stand-in of the AnalogAudio mod: registers its walkie-talkie item. */
@Mod("analogaudio")
public final class AnalogAudio {

    public AnalogAudio(IEventBus modBus) {
        BuiltInRegistries.ITEM.register(ResourceLocation.fromNamespaceAndPath("analogaudio", "walkie_talkie"),
                new WalkieTalkieItem());
    }
}
