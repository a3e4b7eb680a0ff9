/*
 * Starts a separate JVM on the test's own class path, writes the commands to its standard input
 * and returns everything it printed.
 */
package ua.selnoren.createrp.client;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** Test helper: runs the stand-in client with the packaged mod jar, feeding it console commands. */
public final class StandInClient {

    private StandInClient() {}

    /** Everything the client printed for these commands, which end with quit. */
    public static String run(Path gameDir, boolean analogAudio, String... commands) throws Exception {
        // When analogAudio is false, every class path entry containing stub-analogaudio is
        // removed, so that mod is absent in the child JVM.
        String classPath = String.join(File.pathSeparator, Arrays.stream(
                        System.getProperty("java.class.path").split(File.pathSeparator))
                .filter(e -> analogAudio || !e.contains("stub-analogaudio")).toList());
        // Standard error is merged into the output, so errors printed by the client appear in the
        // returned text.
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", classPath, "stubclient.Launcher", "--gameDir", gameDir.toString())
                .redirectErrorStream(true).start();
        try (OutputStream in = p.getOutputStream()) {
            in.write((String.join("\n", commands) + "\nquit\n").getBytes(StandardCharsets.UTF_8));
        }
        // Reading to end of stream waits until the child closes its output, which normally happens
        // once quit has run.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        p.waitFor(60, TimeUnit.SECONDS);
        return out;
    }

    public static String run(Path gameDir, String... commands) throws Exception {
        return run(gameDir, true, commands);
    }
}
