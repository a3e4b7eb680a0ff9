/*
 * Builds the inputs for the updater tests: lowercase hex SHA-1 of a text, index entries as JSON,
 * .mrpack zips, and game folders holding an installed version and a pack address.
 */
package ua.selnoren.createrp.client.update;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Test helper: writes .mrpack files and game folders for the updater. */
final class Packs {

    private Packs() {}

    static String sha1(String text) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** One entry of the index's files, fetched from url. */
    static String file(String path, String sha1, String url) {
        // The JSON is joined as plain text with no escaping, so paths and URLs must not contain
        // quotes or backslashes.
        return "{\"path\":\"" + path + "\",\"hashes\":{\"sha1\":\"" + sha1 + "\"},\"downloads\":[\"" + url + "\"]}";
    }

    static void mrpack(Path to, String version, Map<String, String> entries, String... files) throws Exception {
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(to))) {
            // The index is written as the first entry, with formatVersion 1, the given versionId
            // and the files joined by commas.
            zip.putNextEntry(new ZipEntry("modrinth.index.json"));
            zip.write(("{\"formatVersion\":1,\"versionId\":\"" + version + "\",\"files\":["
                    + String.join(",", files) + "]}").getBytes(StandardCharsets.UTF_8));
            // Each map key becomes an entry name as given, so any overrides/ or client-overrides/
            // prefix belongs in the key.
            for (Map.Entry<String, String> e : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(e.getKey()));
                zip.write(e.getValue().getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /** A game folder with this version installed and the pack's address set. */
    static Path game(Path dir, String installed, String packUrl) throws Exception {
        write(dir.resolve(Staging.VERSION_FILE), installed);
        write(dir.resolve(PackUpdate.URL_FILE), packUrl);
        return dir;
    }

    static void write(Path file, String text) throws Exception {
        // Parent folders are created first, and an existing file is overwritten from the start.
        Files.createDirectories(file.getParent());
        try (OutputStream out = Files.newOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
