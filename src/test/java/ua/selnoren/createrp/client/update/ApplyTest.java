/*
 * Tests Apply.apply on hand-built staging folders. stage() writes a plan of version, put and del
 * lines, the staged files under files/, and the "ready" state. The tests cover a full apply, a
 * hash mismatch caught before anything moves, a mid-way failure that rolls back, and paths that
 * leave the game folder.
 */
package ua.selnoren.createrp.client.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ApplyTest {

    @TempDir
    Path game;

    private Path stage(String plan, String... files) throws Exception {
        Path dir = game.resolve(Staging.DIR);
        Packs.write(dir.resolve(Staging.PLAN), plan);
        // files comes in pairs, a relative path followed by its contents, hence the step of 2.
        for (int i = 0; i < files.length; i += 2) Packs.write(dir.resolve("files").resolve(files[i]), files[i + 1]);
        Staging.writeState(dir, "ready");
        return dir;
    }

    @Test
    void appliesPutsAndDeletesAndWritesTheVersion() throws Exception {
        Packs.write(game.resolve("mods/old.jar"), "OLD");
        Path dir = stage("version 2\nput " + Packs.sha1("N") + " mods/new.jar\ndel mods/old.jar\n", "mods/new.jar", "N");
        // The count covers the put and the del but not the version line, and a second apply
        // reports nothing to apply.
        assertEquals("applied 2: 2 files", Apply.apply(game, dir));
        assertEquals("N", Files.readString(game.resolve("mods/new.jar")));
        assertFalse(Files.exists(game.resolve("mods/old.jar")));
        assertEquals("2", Files.readString(game.resolve(Staging.VERSION_FILE)));
        assertFalse(Files.exists(dir.resolve("backup")));
        assertEquals("nothing to apply", Apply.apply(game, dir));
    }

    @Test
    void damagedStagedFileLeavesTheGameUntouched() throws Exception {
        Packs.write(game.resolve("mods/a.jar"), "OLD");
        // The staged file holds "damaged" while the plan expects the hash of "N", so apply throws,
        // the game file stays "OLD" and the state stays ready.
        Path dir = stage("version 2\nput " + Packs.sha1("N") + " mods/a.jar\n", "mods/a.jar", "damaged");
        assertThrows(IOException.class, () -> Apply.apply(game, dir));
        assertEquals("OLD", Files.readString(game.resolve("mods/a.jar")));
        assertEquals("ready", Staging.readState(dir));
    }

    @Test
    void failureMidApplyRollsEveryMoveBack() throws Exception {
        Packs.write(game.resolve("mods/a.jar"), "OLD");
        Packs.write(game.resolve("gone.txt"), "KEEP");
        // "blocker" is a file, so nothing can be put under it: the third step fails.
        Packs.write(game.resolve("blocker"), "");
        Path dir = stage("version 2\nput " + Packs.sha1("N") + " mods/a.jar\ndel gone.txt\nput "
                + Packs.sha1("B") + " blocker/b.txt\n", "mods/a.jar", "N", "blocker/b.txt", "B");
        // The put and the del are done before the blocked put fails; both are undone, and no
        // version file is written.
        assertTrue(Apply.apply(game, dir).startsWith("FAILED and rolled back"));
        assertEquals("OLD", Files.readString(game.resolve("mods/a.jar")));
        assertEquals("KEEP", Files.readString(game.resolve("gone.txt")));
        assertTrue(Staging.readState(dir).startsWith("failed"));
        assertFalse(Files.exists(game.resolve(Staging.VERSION_FILE)));
    }

    @Test
    void pathsOutsideTheGameFolderAreRefused() throws Exception {
        // A put outside the folder throws, a del outside it is reported as a rolled-back failure,
        // and safe refuses an absolute path on its own.
        Path dir = stage("version 2\nput " + Packs.sha1("X") + " ../outside.txt\n");
        assertThrows(IOException.class, () -> Apply.apply(game, dir));
        stage("version 2\ndel ../outside.txt\n");
        assertTrue(Apply.apply(game, dir).startsWith("FAILED and rolled back"));
        assertThrows(IOException.class, () -> Apply.safe(game, "/etc/passwd"));
    }
}
