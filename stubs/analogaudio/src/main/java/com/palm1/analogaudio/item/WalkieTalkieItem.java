package com.palm1.analogaudio.item;

import net.minecraft.world.item.Item;

/** Stand-in of AnalogAudio's walkie-talkie; its frequency is the FREQUENCY data component. */
public class WalkieTalkieItem extends Item {
}
