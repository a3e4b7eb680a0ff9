package com.palm1.analoglib.client.audio;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.phys.Vec3;

/**
 * Stand-in of AnalogLib's audio device: no sound is made; it keeps one stream per id and prints
 * when a stream starts (or changes track) and when it stops.
 */
public final class ClientAudioEngine {

    private static final Map<Object, String> STREAMS = new HashMap<>();

    private ClientAudioEngine() {}

    /** Called every tick while the stream should be heard; starts it on the first call. */
    public static void tickRadio(Object id, Vec3 position, String uuid, String url, long startTime, long duration,
            float volume, boolean looping, boolean spatial, double range, double globalVolume,
            double spatialityThreshold) {
        String track = uuid + "@" + startTime;
        if (!track.equals(STREAMS.put(id, track))) {
            System.out.println("sound start " + id + " " + url + " at " + position
                    + (spatial ? " spatial" : " flat") + " volume " + volume * globalVolume
                    + (looping ? " looping" : ""));
        }
    }

    public static void stopRadio(Object id) {
        if (STREAMS.remove(id) != null) System.out.println("sound stop " + id);
    }
}
