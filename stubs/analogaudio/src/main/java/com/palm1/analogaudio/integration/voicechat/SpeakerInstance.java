package com.palm1.analogaudio.integration.voicechat;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Stand-in of a placed speaker block: its world, position and a stable id for its stream. */
public final class SpeakerInstance {

    private final Level level;
    private final Vec3 position;
    private final String identity;

    public SpeakerInstance(Level level, Vec3 position) {
        this.level = level;
        this.position = position;
        this.identity = "speaker@" + level.name + position;
    }

    public Level getLevel() {
        return level;
    }

    public Vec3 getPosition() {
        return position;
    }

    public Object getIdentity() {
        return identity;
    }
}
