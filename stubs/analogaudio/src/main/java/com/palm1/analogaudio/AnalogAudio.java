package com.palm1.analogaudio;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

import com.palm1.analogaudio.integration.voicechat.SpeakerInstance;
import com.palm1.analogaudio.integration.voicechat.SpeakerManager;
import com.palm1.analogaudio.item.WalkieTalkieItem;
import com.palm1.analogaudio.registry.ModDataComponents;

/**
 * Stand-in of the AnalogAudio mod: registers its walkie-talkie item, and gives the stand-in
 * client's console what a player would do with it: place a speaker, tune a walkie.
 */
@Mod("analogaudio")
public final class AnalogAudio {

    public AnalogAudio(IEventBus modBus) {
        BuiltInRegistries.ITEM.register(ResourceLocation.fromNamespaceAndPath("analogaudio", "walkie_talkie"),
                new WalkieTalkieItem());
        Main.COMMANDS.put("speaker", t -> {
            Level level = t.size() > 5 ? Main.LEVELS.computeIfAbsent(t.get(5), Level::new) : Minecraft.getInstance().level;
            SpeakerManager.addSpeaker(Integer.parseInt(t.get(1)), true, new SpeakerInstance(level, Main.vec(t, 2)));
        });
        Main.COMMANDS.put("tune", t -> Minecraft.getInstance().player.getMainHandItem()
                .set(ModDataComponents.FREQUENCY.get(), Integer.parseInt(t.get(1))));
    }
}
