package net.neoforged.fml.loading;

import java.nio.file.Path;

/** Stand-in of NeoForge's game paths: the game folder, set from --gameDir. */
public enum FMLPaths {
    GAMEDIR;

    private Path path = Path.of("").toAbsolutePath();

    public Path get() {
        return path;
    }

    public static void setGameDir(Path dir) {
        GAMEDIR.path = dir.toAbsolutePath().normalize();
    }
}
