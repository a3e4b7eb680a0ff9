package com.palm1.analogaudio.integration.voicechat;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in of AnalogAudio's speaker registry: speakers tuned to each frequency, per side. */
public final class SpeakerManager {

    private static final Map<Boolean, Map<Integer, Set<SpeakerInstance>>> BY_SIDE = new ConcurrentHashMap<>();

    private SpeakerManager() {}

    /** The live set; callers lock on it while they copy it. */
    public static Set<SpeakerInstance> getSpeakersOnFrequency(int frequency, boolean clientSide) {
        return BY_SIDE.computeIfAbsent(clientSide, s -> new ConcurrentHashMap<>())
                .computeIfAbsent(frequency, f -> Collections.synchronizedSet(new HashSet<>()));
    }

    public static void addSpeaker(int frequency, boolean clientSide, SpeakerInstance speaker) {
        getSpeakersOnFrequency(frequency, clientSide).add(speaker);
    }
}
