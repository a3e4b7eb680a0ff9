/*
 * Fetches the newest .mrpack from the address in the game folder, compares its version with the
 * installed one, and stages the changed files with a plan of version, put and del lines. check()
 * must run first, because it downloads the pack into the staging folder and sets latest, and
 * download() relies on both. check() ends in UP_TO_DATE, READY, FAILED or DOWNLOADING; DOWNLOADING
 * means files still need staging, which download() does before ending in READY or FAILED. The plan
 * file and the state written through Staging let a later session's check() see that a version is
 * already staged.
 */
package ua.selnoren.createrp.client.update;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The half of the updater that runs inside the game: compares the installed
 * version with the newest pack and stages what changed under {@link Staging#DIR}
 * for {@link Apply}. Its fields are written by the worker thread and read by
 * {@link UpdateScreen}.
 */
public final class PackUpdate {

    /** One line: the address of the newest .mrpack, shipped by the pack beside pack-version.txt. */
    static final String URL_FILE = "config/createrp/pack-url.txt";
    /** The index of the version applied last, staged with every update. */
    static final String INDEX_FILE = "config/createrp/pack-index.json";

    /**
     * CHECKING is only the starting value; in FAILED, status holds the error text.
     */
    public enum Phase { CHECKING, UP_TO_DATE, DOWNLOADING, READY, FAILED }

    public volatile Phase phase = Phase.CHECKING;
    /**
     * download() polls this only between files, so a file already being fetched finishes first,
     * and the run then ends as FAILED.
     */
    public volatile boolean cancelled;
    public volatile String installed = "";
    public volatile String latest = "";
    public volatile String status = "";
    /**
     * Fraction from 0 to 1 of the changed files staged so far; it is set to 1 on READY even when
     * no file needed fetching.
     */
    public volatile double progress;

    private final Path game;
    private final Path dir;
    private final Path pack;

    public PackUpdate(Path gameDir) {
        this.game = gameDir;
        this.dir = gameDir.resolve(Staging.DIR);
        this.pack = dir.resolve("pack.mrpack");
    }

    public void check() {
        try {
            Path url = game.resolve(URL_FILE);
            // Without an address file there is nothing to compare, so the check reports UP_TO_DATE
            // rather than FAILED.
            if (!Files.isRegularFile(url)) {
                status = "no pack address";
                phase = Phase.UP_TO_DATE;
                return;
            }
            Path version = game.resolve(Staging.VERSION_FILE);
            installed = Files.isRegularFile(version) ? Files.readString(version, StandardCharsets.UTF_8).trim() : "";
            Files.createDirectories(dir);
            // The whole pack is fetched on every check, because its index is where the newest
            // version id comes from.
            fetch(Files.readString(url, StandardCharsets.UTF_8).trim(), pack);
            try (ZipFile zip = new ZipFile(pack.toFile())) {
                latest = index(zip).get("versionId").getAsString();
            }
            // Read before the comparison, because a plan from an earlier session decides between
            // READY and a fresh download.
            List<String> staged = plan();
            if (latest.equals(installed)) {
                // On the same version the fetched pack is removed, and anything else in the
                // staging folder stays as it is.
                Files.deleteIfExists(pack);
                phase = Phase.UP_TO_DATE;
            } else if ("ready".equals(Staging.readState(dir)) && staged.contains("version " + latest)) {
                // A previous session staged this very version already.
                status = "файлів: " + (staged.size() - 1);
                progress = 1;
                phase = Phase.READY;
            } else {
                // check() itself fetches none of the files; it only reports that download() has
                // work to do.
                phase = Phase.DOWNLOADING;
            }
        } catch (Exception e) {
            // Any failure ends in FAILED, including an unreachable address or an index without
            // versionId.
            fail(e);
        }
    }

    /**
     * This works from the pack and the latest version left by check(); if no pack file is there,
     * opening it throws and the run fails.
     */
    public void download() {
        phase = Phase.DOWNLOADING;
        progress = 0;
        status = "";
        Path files = dir.resolve("files");
        try (ZipFile zip = new ZipFile(pack.toFile())) {
            // A retry starts over: nothing half-staged is kept.
            Staging.writeState(dir, "downloading");
            Files.deleteIfExists(dir.resolve(Staging.PLAN));
            Staging.deleteTree(files);

            JsonObject index = index(zip);
            // path -> sha1 and where it comes from: a URL, or an entry of the pack.
            Map<String, String[]> wanted = new LinkedHashMap<>();
            for (JsonElement f : index.getAsJsonArray("files")) {
                JsonObject file = f.getAsJsonObject();
                JsonObject env = file.getAsJsonObject("env");
                // Client-unsupported entries are skipped before their hashes and downloads are
                // read, so such entries may lack those fields.
                if (env != null && env.has("client") && "unsupported".equals(env.get("client").getAsString())) continue;
                // Slot 0 is the expected sha1, slot 1 the download URL and slot 2 the pack entry
                // name; index entries set slot 1 and override entries set slot 2.
                wanted.put(file.get("path").getAsString(), new String[]{file.getAsJsonObject("hashes").get("sha1").getAsString(),
                        file.getAsJsonArray("downloads").get(0).getAsString(), null});
            }
            // client-overrides come second, so they win over overrides of the same path.
            for (String prefix : List.of("overrides/", "client-overrides/")) {
                for (ZipEntry e : zip.stream().toList()) {
                    if (e.isDirectory() || !e.getName().startsWith(prefix)) continue;
                    // The entry is copied to a temporary file because Apply.sha1 hashes a path;
                    // the finally block removes that file even when hashing fails.
                    Path tmp = Files.createTempFile(dir, "entry", null);
                    try (InputStream in = zip.getInputStream(e)) {
                        Files.copy(in, tmp, StandardCopyOption.REPLACE_EXISTING);
                        // Replacing an existing key keeps its first position in the LinkedHashMap,
                        // so an overridden path keeps its place in the plan order.
                        wanted.put(e.getName().substring(prefix.length()), new String[]{Apply.sha1(tmp), null, e.getName()});
                    } finally {
                        Files.deleteIfExists(tmp);
                    }
                }
            }

            List<String> plan = new ArrayList<>();
            plan.add("version " + latest);
            // What the game already has is left alone.
            List<String> paths = new ArrayList<>();
            for (Map.Entry<String, String[]> w : wanted.entrySet()) {
                // Each wanted hash is compared with the file now at that path under the game
                // folder, and only mismatches are staged.
                if (!w.getValue()[0].equals(Apply.sha1(Apply.safe(game, w.getKey())))) paths.add(w.getKey());
            }
            for (int i = 0; i < paths.size(); i++) {
                // A cancel between files stops the run before any plan is written, with the state
                // left at "downloading".
                if (cancelled) throw new IOException("скасовано");
                String path = paths.get(i);
                String[] w = wanted.get(path);
                Path staged = Apply.safe(files, path);
                Files.createDirectories(staged.getParent());
                if (w[1] != null) {
                    // Override entries are copied out of the pack a second time, because the
                    // earlier copy was only kept long enough to hash it.
                    fetch(w[1], staged);
                } else {
                    try (InputStream in = zip.getInputStream(zip.getEntry(w[2]))) {
                        Files.copy(in, staged, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
                // A damaged file stops the whole run; a retry through download() starts over from
                // an empty files folder.
                if (!w[0].equals(Apply.sha1(staged))) throw new IOException("sha1 не збігається: " + path);
                plan.add("put " + w[0] + " " + path);
                // With 4 changed files, progress is 2/4 = 0.5 after the second one and status
                // reads "2/4"; with no changed files the loop never runs, so nothing is divided.
                progress = (i + 1) / (double) paths.size();
                status = (i + 1) + "/" + paths.size();
            }

            // Files the previously applied version brought and this one no longer has.
            Path oldIndex = game.resolve(INDEX_FILE);
            if (Files.isRegularFile(oldIndex)) {
                for (JsonElement f : JsonParser.parseString(Files.readString(oldIndex, StandardCharsets.UTF_8))
                        .getAsJsonObject().getAsJsonArray("files")) {
                    String path = f.getAsJsonObject().get("path").getAsString();
                    // wanted holds every path of the new pack, changed or not, so a file that is
                    // merely unchanged is not listed for deletion.
                    if (!wanted.containsKey(path)) plan.add("del " + path);
                }
            }

            // The index goes in with the rest, so it is applied and rolled back together with it.
            Path stagedIndex = Apply.safe(files, INDEX_FILE);
            Files.createDirectories(stagedIndex.getParent());
            try (InputStream in = zip.getInputStream(zip.getEntry("modrinth.index.json"))) {
                Files.copy(in, stagedIndex, StandardCopyOption.REPLACE_EXISTING);
            }
            // The index's put line goes last, after every file put and del.
            plan.add("put " + Apply.sha1(stagedIndex) + " " + INDEX_FILE);

            Files.write(dir.resolve(Staging.PLAN), plan, StandardCharsets.UTF_8);
            // "ready" is written only after the plan file, so a ready state always has a complete
            // plan beside it.
            Staging.writeState(dir, "ready");
            progress = 1;
            // The count covers every put and del, including the index: a version line, two puts
            // and the index put give 3.
            status = "файлів: " + (plan.size() - 1);
            phase = Phase.READY;
        } catch (Exception e) {
            fail(e);
        }
    }

    private void fail(Exception e) {
        // Some exceptions carry no message; toString still gives at least the exception's class
        // name.
        status = e.getMessage() == null ? e.toString() : e.getMessage();
        phase = Phase.FAILED;
    }

    private List<String> plan() throws IOException {
        Path plan = dir.resolve(Staging.PLAN);
        return Files.isRegularFile(plan) ? Files.readAllLines(plan, StandardCharsets.UTF_8) : List.of();
    }

    private static JsonObject index(ZipFile zip) throws IOException {
        ZipEntry entry = zip.getEntry("modrinth.index.json");
        // A pack without an index fails with a readable status message.
        if (entry == null) throw new IOException("no modrinth.index.json in the pack");
        try (InputStream in = zip.getInputStream(entry)) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private static void fetch(String url, Path to) throws IOException {
        // URI.create plus toURL opens file: addresses as well as http: ones, so a local file can
        // serve as the pack address.
        try (InputStream in = URI.create(url).toURL().openStream()) {
            Files.copy(in, to, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
