package net.neoforged.api.distmarker;

/** Stand-in of NeoForge's physical sides. */
public enum Dist {
    CLIENT, DEDICATED_SERVER
}
