package ua.selnoren.createrp.client.update;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

/**
 * The half of the updater that applies a staged version. It runs as its OWN
 * process, launched by the client while the game shuts down, and waits for the
 * game to exit before it touches any file.
 *
 * Everything it does is undone on failure: each file it is about to touch is
 * moved away first, and the moves are reverted in reverse order on error.
 */
public final class Apply {

    private Apply() {
    }

    /** args: {@code <gameDir> <clientPid>} — it waits for the client to exit, applies, and leaves a report. */
    public static void main(String[] args) throws Exception {
        Path game = Path.of(args[0]);
        Path dir = game.resolve(Staging.DIR);
        Path log = dir.resolve("apply.log");
        // Without a second argument the pid is -1, and the wait below is skipped entirely.
        long pid = args.length > 1 ? Long.parseLong(args[1]) : -1;

        try {
            // The files are locked by the game until its process is gone.
            if (pid > 0) {
                waitForExit(pid);
            }
            String result = apply(game, dir);
            note(log, result);
        } catch (Throwable t) {
            note(log, "FAILED: " + t);
            // Only a state of exactly "ready" gets relaunched by the client, so this keeps a
            // failed run from being retried on every exit.
            Files.writeString(dir.resolve(Staging.STATE), "failed " + t.getMessage(), StandardCharsets.UTF_8);
        }
    }

    /** Waits up to two minutes for the given process to end. */
    private static void waitForExit(long pid) throws InterruptedException {
        // After two minutes it goes ahead whether or not the game has exited.
        long until = System.currentTimeMillis() + 120_000;
        while (System.currentTimeMillis() < until
                && ProcessHandle.of(pid).map(ProcessHandle::isAlive).orElse(false)) {
            Thread.sleep(250);
        }
        // This pause runs even when the process was already gone on entry.
        Thread.sleep(1_500); // Give the file locks time to drop.
    }

    record Step(String kind, String sha1, String path) {
    }

    static String apply(Path game, Path dir) throws Exception {
        Path planFile = dir.resolve(Staging.PLAN);
        if (!Files.isRegularFile(planFile) || !"ready".equals(Staging.readState(dir))) {
            return "nothing to apply";
        }
        List<Step> steps = new ArrayList<>();
        String version = null;
        for (String line : Files.readAllLines(planFile, StandardCharsets.UTF_8)) {
            // The limit of 3 keeps spaces inside a put path. Lines starting with any other word
            // are ignored, and a later "version" line overwrites an earlier one.
            String[] p = line.split(" ", 3);
            if (p[0].equals("version")) {
                version = p[1];
            } else if (p[0].equals("put")) {
                steps.add(new Step("put", p[1], p[2]));
            } else if (p[0].equals("del")) {
                steps.add(new Step("del", null, p[1]));
            }
        }

        Path files = dir.resolve("files");
        Path backup = dir.resolve("backup");

        // Verify that everything that's coming in is what was downloaded, correctly.
        for (Step s : steps) {
            // Every staged file is checked before any game file is touched, so a bad download
            // fails here and leaves the game as it was. A missing staged file hashes to an empty
            // string, not a digest.
            if ("put".equals(s.kind) && !s.sha1.equals(sha1(safe(files, s.path())))) {
                throw new IOException("staged file damaged: " + s.path());
            }
        }

        // If the process dies mid-apply, the state stays "applying" and not "ready", so the client
        // will not start another run on top of it.
        Files.writeString(dir.resolve(Staging.STATE), "applying", StandardCharsets.UTF_8);
        List<Runnable> undo = new ArrayList<>();
        try {
            for (Step s : steps) {
                Path target = safe(game, s.path());
                // Each step backs up into its own folder (undo has one entry per step so far), so a
                // path touched twice keeps its original for the rollback.
                Path saved = safe(backup, undo.size() + "/" + s.path());
                if (Files.exists(target)) {
                    Files.createDirectories(saved.getParent());
                    // This is a move, not a copy. For a "del" step the move is the whole deletion,
                    // and the old file stays in backup until success.
                    Files.move(target, saved, StandardCopyOption.REPLACE_EXISTING);
                    // The undo entry is added only after the move succeeds, so rollback never
                    // restores a file that was never moved.
                    undo.add(() -> move(saved, target));
                } else {
                    // Nothing was there before, so undoing means removing whatever gets put here.
                    undo.add(() -> delete(target));
                }
                if ("put".equals(s.kind)) {
                    Files.createDirectories(target.getParent());
                    Files.copy(safe(files, s.path()), target, StandardCopyOption.REPLACE_EXISTING);
                }
            }

            for (Step s : steps) {
                // The copies are hashed again in place after all steps, because a target can
                // change after its own step ran.
                if ("put".equals(s.kind) && !s.sha1.equals(sha1(safe(game, s.path())))) {
                    throw new IOException("wrong file after copying: " + s.path());
                }
            }
        } catch (Exception e) {
            // Undo runs newest first, so a path touched twice ends up as it was before the first
            // step. Undo failures are swallowed and do not stop the rest.
            for (int i = undo.size() - 1; i >= 0; i--) {
                undo.get(i).run();
            }
            Files.writeString(dir.resolve(Staging.STATE), "failed " + e.getMessage(), StandardCharsets.UTF_8);
            return "FAILED and rolled back: " + e;
        }

        Files.createDirectories(game.resolve("config/createrp"));
        Files.writeString(game.resolve(Staging.VERSION_FILE), version, StandardCharsets.UTF_8);
        Files.writeString(dir.resolve(Staging.STATE), "applied " + version, StandardCharsets.UTF_8);
        // Backups are deleted only after the applied state has been written.
        Staging.deleteTree(files);
        Staging.deleteTree(backup);
        Files.deleteIfExists(dir.resolve("pack.mrpack"));
        Files.deleteIfExists(planFile);
        return "applied " + version + ": " + steps.size() + " files";
    }

    static Path safe(Path game, String rel) throws IOException {
        // Nothing from a modpack gets to write outside of the game folder.
        Path p = game.resolve(rel).normalize();
        // startsWith compares whole path elements, so a sibling such as "gamex" does not count as
        // inside "game". An absolute rel resolves to itself and is rejected.
        if (!p.startsWith(game.normalize())) {
            throw new IOException("path outside the game folder: " + rel);
        }
        return p;
    }

    static String sha1(Path file) throws Exception {
        if (!Files.isRegularFile(file)) {
            return "";
        }
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        try (InputStream in = Files.newInputStream(file)) {
            byte[] buf = new byte[65536];
            for (int n; (n = in.read(buf)) > 0; ) {
                md.update(buf, 0, n);
            }
        }
        // The hex is lowercase, and equals is case-sensitive, so plan hashes must be lowercase to
        // match.
        return HexFormat.of().formatHex(md.digest());
    }

    private static void move(Path from, Path to) {
        // Failures are swallowed, so one restore that fails does not stop the rest of the
        // rollback.
        try {
            Files.createDirectories(to.getParent());
            Files.move(from, to, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException ignored) {
        }
    }

    private static void delete(Path p) {
        try {
            Files.deleteIfExists(p);
        } catch (IOException ignored) {
        }
    }

    private static void note(Path log, String text) {
        // Logging errors are dropped so they never replace the real result or failure.
        try {
            Files.createDirectories(log.getParent());
            Files.writeString(log, Instant.now() + " " + text + System.lineSeparator(),
                    StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException ignored) {
        }
    }
}
