package com.palm1.analogaudio.config;

/** Stand-in of AnalogAudio's settings: plain default values. */
public final class ModConfig {

    private ModConfig() {}

    /** Settings the server hands to every client. */
    public static final class Synced {
        public static double globalRadioRange = 48;

        private Synced() {}
    }

    /** Each player's own settings. */
    public static final class Client {
        public static boolean enableSpatialAudio = true;
        public static double globalRadioVolume = 1.0;
        public static double spatialityThreshold = 8;

        private Client() {}
    }
}
