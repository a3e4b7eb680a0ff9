/*
 * Tests the updater end to end. A local HTTP server on a free port serves files from the site
 * folder, and the game folder starts at version 1.0 with its pack address pointing at that server.
 * StandInClient then runs the game. The tests cover staging from the title screen, a failed
 * download and its retry, cancelling a slow download, and applying after the game quits.
 */
package ua.selnoren.createrp.client.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ua.selnoren.createrp.client.StandInClient;

/** The pack update jobs, through the stand-in client, with the pack served on this machine. */
class UpdateIT {

    @TempDir
    Path dir;
    private HttpServer server;
    private Path site;
    private Path game;
    /**
     * Counts requests under flaky/, so only the first one gets damaged bytes and a retry receives
     * the real file.
     */
    private int flakyRequests;

    @BeforeEach
    void serve() throws Exception {
        site = Files.createDirectories(dir.resolve("site"));
        // Port 0 lets the system pick a free port, which url() reads back from the server's
        // address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            // The request path minus its leading slash is looked up under site, so /slow/a.jar
            // serves site/slow/a.jar.
            Path file = site.resolve(x.getRequestURI().getPath().substring(1));
            try {
                // Files under slow/ take a while, so that a download can be caught half-way.
                if (x.getRequestURI().getPath().startsWith("/slow/")) Thread.sleep(1000);
                // Files under flaky/ arrive damaged the first time.
                byte[] body = x.getRequestURI().getPath().startsWith("/flaky/") && flakyRequests++ == 0
                        ? "damaged".getBytes() : Files.readAllBytes(file);
                x.sendResponseHeaders(200, body.length);
                x.getResponseBody().write(body);
            } catch (Exception e) {
                // A missing file makes readAllBytes throw, which becomes a 404 with no body.
                x.sendResponseHeaders(404, -1);
            }
            x.close();
        });
        server.start();
        game = Packs.game(dir.resolve("game"), "1.0", url("pack.mrpack"));
    }

    @AfterEach
    void stop() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
    }

    /** Version 1.1 of the pack: mods/a.jar served from path, holding text, and one override. */
    private void pack(String path, String text) throws Exception {
        Packs.write(site.resolve(path), text);
        // The index expects the hash of "A", so serving any other text at path makes the sha1
        // check fail.
        Packs.mrpack(site.resolve("pack.mrpack"), "1.1", Map.of("overrides/config/x.txt", "X"),
                Packs.file("mods/a.jar", Packs.sha1("A"), url(path)));
    }

    @Test
    void titleScreenCheckStagesANewerVersion() throws Exception {
        pack("a.jar", "A");
        // Within 1.5 s both check() and download() finish; the plan then starts with the version,
        // mods/a.jar and the override, followed by the index line.
        String out = StandInClient.run(game, "sleep 1500");
        assertTrue(out.contains("screen: Оновлення збірки"), out);
        Path staging = game.resolve(Staging.DIR);
        assertEquals("ready", Staging.readState(staging));
        List<String> plan = Files.readAllLines(staging.resolve(Staging.PLAN));
        assertEquals(List.of("version 1.1", "put " + Packs.sha1("A") + " mods/a.jar",
                "put " + Packs.sha1("X") + " config/x.txt"), plan.subList(0, 3));
        assertEquals("A", Files.readString(staging.resolve("files/mods/a.jar")));
    }

    @Test
    void updateWindowShowsTheFailureAndRetries() throws Exception {
        pack("flaky/a.jar", "A");
        String out = StandInClient.run(game, "sleep 1500", "tick", "frame", "click Спробувати ще раз",
                "sleep 1500", "tick", "frame");
        assertTrue(out.contains("\"§71.0 → §f1.1\""), out);
        // Piece 1 is the frame after the damaged download; piece 2 is the frame after the retry.
        String failed = out.split("> frame")[1];
        assertTrue(failed.contains("Не вдалося: sha1 не збігається: mods/a.jar") && failed.contains("[Спробувати ще раз]"), out);
        String ready = out.split("> frame")[2];
        // The three files are mods/a.jar, config/x.txt and the index.
        assertTrue(ready.contains("Готово (файлів: 3)") && ready.contains("[Вийти й оновити]")
                && ready.contains("[Пізніше]") && ready.contains("\"100%\""), out);
    }

    @Test
    void cancelStopsTheDownload() throws Exception {
        pack("slow/a.jar", "A");
        // At 0.7 s the server is still inside its one-second wait for the slow file, so the
        // download is caught mid-way.
        String out = StandInClient.run(game, "sleep 700", "frame", "click Скасувати", "sleep 1500");
        assertTrue(out.contains("\"Завантаження:\"") && out.contains("[Скасувати]"), out);
        assertTrue(out.contains("> click Скасувати\nscreen: Minecraft"), out);
        // No plan file means the cancelled run never reached the step that writes the plan.
        assertFalse(Files.exists(game.resolve(Staging.DIR).resolve(Staging.PLAN)));
    }

    @Test
    void quittingAppliesTheUpdateOnceTheGameHasGone() throws Exception {
        pack("a.jar", "A");
        String out = StandInClient.run(game, "sleep 1500", "tick", "click Вийти й оновити");
        assertTrue(out.contains("game stopping"), out);
        Path log = game.resolve(Staging.DIR).resolve("apply.log");
        // Applying happens after the game process has gone, so the log is polled for up to 100 ×
        // 200 ms = 20 s.
        for (int i = 0; i < 100 && !Files.exists(log); i++) Thread.sleep(200);
        assertTrue(Files.readString(log).contains("applied 1.1: 3 files"), Files.readString(log));
        assertEquals("A", Files.readString(game.resolve("mods/a.jar")));
        assertEquals("X", Files.readString(game.resolve("config/x.txt")));
        assertEquals("1.1", Files.readString(game.resolve(Staging.VERSION_FILE)));
    }
}
