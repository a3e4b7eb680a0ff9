package com.palm1.analogaudio.registry;

import java.util.function.Supplier;

import net.minecraft.core.component.DataComponentType;

/** Stand-in of AnalogAudio's data components: the frequency a walkie-talkie is tuned to. */
public final class ModDataComponents {

    private static final DataComponentType<Integer> FREQUENCY_TYPE = new DataComponentType<>();
    public static final Supplier<DataComponentType<Integer>> FREQUENCY = () -> FREQUENCY_TYPE;

    private ModDataComponents() {}
}
