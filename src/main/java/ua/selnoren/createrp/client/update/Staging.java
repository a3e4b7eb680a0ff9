/*
 * Names the staging folder, its state and plan files and the installed-version file, and gives
 * helpers that read or write the one-line state and delete a folder tree.
 */
package ua.selnoren.createrp.client.update;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * The layout of {@code .createrp-update/}, where a downloaded version waits
 * until no game is running, and helpers for its state file.
 */
public final class Staging {

    public static final String DIR = ".createrp-update";
    public static final String STATE = "state";
    public static final String PLAN = "plan.txt";
    public static final String VERSION_FILE = "config/createrp/pack-version.txt";

    private Staging() {
    }

    public static String readState(Path dir) {
        try {
            // Trimming lets callers compare the state with a plain equals, such as against ready.
            return Files.readString(dir.resolve(STATE), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            // A missing or unreadable state file counts as no state.
            return "";
        }
    }

    public static void writeState(Path dir, String state) throws IOException {
        Files.createDirectories(dir);
        Files.writeString(dir.resolve(STATE), state, StandardCharsets.UTF_8);
    }

    public static void deleteTree(Path root) throws IOException {
        if (!Files.exists(root)) {
            return;
        }
        try (Stream<Path> s = Files.walk(root)) {
            // Reverse order puts each folder's contents before the folder itself, so every folder
            // is already empty when it is deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).toList()) {
                Files.deleteIfExists(p);
            }
        }
    }
}
