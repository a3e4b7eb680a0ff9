/*
 * Runs PackUpdate against .mrpack files and game folders written by Packs, using file: URLs so
 * that no server is needed. One test covers check()'s outcomes, the other the exact plan that
 * download() writes.
 */
package ua.selnoren.createrp.client.update;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PackUpdateTest {

    @TempDir
    Path dir;

    private PackUpdate checked(Path game) {
        PackUpdate u = new PackUpdate(game);
        u.check();
        return u;
    }

    @Test
    void sameVersionIsUpToDateAndStagedVersionIsReady() throws Exception {
        Path pack = dir.resolve("pack.mrpack");
        Packs.mrpack(pack, "1.1", Map.of());
        // The installed 1.1 equals the pack's 1.1, so check() reports up to date; folder b has 1.0
        // and needs a download.
        assertEquals(PackUpdate.Phase.UP_TO_DATE, checked(Packs.game(dir.resolve("a"), "1.1", pack.toUri().toString())).phase);

        Path game = Packs.game(dir.resolve("b"), "1.0", pack.toUri().toString());
        assertEquals(PackUpdate.Phase.DOWNLOADING, checked(game).phase);
        // A plan whose version line names 1.1, together with the ready state, lets check() report
        // READY without downloading.
        Packs.write(game.resolve(Staging.DIR).resolve(Staging.PLAN), "version 1.1\n");
        Staging.writeState(game.resolve(Staging.DIR), "ready");
        assertEquals(PackUpdate.Phase.READY, checked(game).phase);
    }

    @Test
    void downloadStagesOnlyWhatChangedAndDeletesWhatWasDropped() throws Exception {
        Path site = Files.createDirectories(dir.resolve("site"));
        Packs.write(site.resolve("a.jar"), "A");
        Packs.write(site.resolve("b.jar"), "B");
        Path pack = site.resolve("pack.mrpack");
        // server.jar is marked unsupported on the client and has no hashes, so download() must
        // skip it before reading a hash.
        Packs.mrpack(pack, "1.2", Map.of("overrides/config/x.txt", "X", "client-overrides/config/x.txt", "CX"),
                Packs.file("mods/a.jar", Packs.sha1("A"), site.resolve("a.jar").toUri().toString()),
                Packs.file("mods/b.jar", Packs.sha1("B"), site.resolve("b.jar").toUri().toString()),
                "{\"path\":\"mods/server.jar\",\"env\":{\"client\":\"unsupported\"}}");
        Path game = Packs.game(dir.resolve("game"), "1.1", pack.toUri().toString());
        // a.jar already matches, and old.jar appears in the previous index but not in the new
        // pack.
        Packs.write(game.resolve("mods/a.jar"), "A");
        Packs.write(game.resolve(PackUpdate.INDEX_FILE),
                "{\"files\":[{\"path\":\"mods/a.jar\"},{\"path\":\"mods/old.jar\"}]}");

        PackUpdate u = checked(game);
        u.download();

        assertEquals(PackUpdate.Phase.READY, u.phase, u.status);
        Path staging = game.resolve(Staging.DIR);
        assertEquals("ready", Staging.readState(staging));
        List<String> plan = Files.readAllLines(staging.resolve(Staging.PLAN));
        String index = Apply.sha1(staging.resolve("files").resolve(PackUpdate.INDEX_FILE));
        // a.jar is not put, b.jar is, config/x.txt takes the client override CX, old.jar is
        // deleted, and the index comes last.
        assertEquals(List.of("version 1.2", "put " + Packs.sha1("B") + " mods/b.jar",
                "put " + Packs.sha1("CX") + " config/x.txt", "del mods/old.jar",
                "put " + index + " " + PackUpdate.INDEX_FILE), plan);
        assertEquals("CX", Files.readString(staging.resolve("files/config/x.txt")));
    }
}
