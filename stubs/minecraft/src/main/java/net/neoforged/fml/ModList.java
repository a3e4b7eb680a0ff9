package net.neoforged.fml;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** Stand-in of NeoForge's list of loaded mods and the file each came from. */
public final class ModList {

    private static final ModList INSTANCE = new ModList();

    private final Map<String, ModFileInfo> mods = new LinkedHashMap<>();

    private ModList() {}

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return mods.containsKey(modId);
    }

    public ModFileInfo getModFileById(String modId) {
        return mods.get(modId);
    }

    public Set<String> ids() {
        return mods.keySet();
    }

    public void add(String modId, Path file) {
        mods.put(modId, new ModFileInfo(file));
    }

    /** NeoForge has a file info and a file; here one type stands for both. */
    public static final class ModFileInfo {

        private final Path path;

        private ModFileInfo(Path path) {
            this.path = path;
        }

        public ModFileInfo getFile() {
            return this;
        }

        public Path getFilePath() {
            return path;
        }
    }
}
