/*
 * Checks the edge rules of the features from JobsIT through StandInClient: frame faces and their
 * one-block limit, menu wrap-around and closing, speaker range and one announcement per start, and
 * the delay and pause reset of the server-load warning. It reuses JobsIT's menu text and frame
 * splitter.
 */
package ua.selnoren.createrp.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ua.selnoren.createrp.client.JobsIT.frame;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the in-game jobs rest on, through the stand-in client. */
class RulesIT {

    @TempDir
    Path game;

    @Test
    void builderFrameMovesTheAimedFaceAndKeepsOneBlock() throws Exception {
        // Corners 1 64 -2 and 5 70 3 span x 1 to 5, and the first Ctrl-wheel step moves the west
        // face out to x 0.
        List<String> script = new ArrayList<>(List.of("join", "hold main kubejs:builder_frame", "stand 0 64 0",
                "aim 1 64 -2 up", "use", "aim 5 70 3 up", "use", "look 1 0 0", "wheel 1", "key ctrl down",
                "wheel 1", "use"));
        // Seven steps in would take that face from 0 to 7, but it stops at 5, leaving one block
        // across: hence build menu 5 64 -2 5 70 3.
        for (int i = 0; i < 7; i++) script.add("wheel -1");
        script.add("use");
        String out = StandInClient.run(game, script.toArray(String[]::new));
        // Without Ctrl the wheel scrolls the hotbar; with it the west face moves out, then in to one block.
        assertTrue(out.contains("> wheel 1\nhotbar slot changes\n"), out);
        assertTrue(out.contains("/createrp build menu 0 64 -2 5 70 3"), out);
        assertTrue(out.contains("/createrp build menu 5 64 -2 5 70 3"), out);
    }

    @Test
    void toolMenuWrapsAndClosesWithoutRunning() throws Exception {
        // Raising the count to int:3 and appending option C turns the two-option menu into a
        // three-option one.
        String three = JobsIT.MENU.replace("int:2", "int:3") + " str:C str:nope str:\"\" str:\"say c\"";
        String out = StandInClient.run(game, "join", "hold main kubejs:wrench", three, "key alt down",
                "wheel 1", "use", three, "key shift down", "use", "key shift up", three,
                "payload createrp:tool_menu str:kubejs:wrench str:\"\" str:\"\" int:0", "use");
        // Wheel 1 from the first option wraps around to the last one, C, so its command is the
        // only one expected.
        assertTrue(out.contains("-> server: /say c"), out);
        assertFalse(out.contains("-> server: /say a") || out.contains("-> server: /say b"), out);
        // Sneaking closes without a command; an empty list closes at once: both clicks use the tool.
        assertEquals(2, out.split("item used, arm swings").length - 1, out);
    }

    @Test
    void radioPlaysWithinRangePlus16AndAnnouncesEachStartOnce() throws Exception {
        String broadcast = "payload createrp:radio int:0 int:1 int:7 str:u1 str:http://h/a.ogg str:Пісня long:1000"
                + " long:START float:1 bool:false";
        // Station 7 has speakers at x 60 and x 70 in the overworld and at x 1 in the nether; only
        // the one at 60 is heard, and the nether one is not, though it is nearest.
        String out = StandInClient.run(game, "join", "speaker 7 60 0 0", "speaker 7 70 0 0",
                "speaker 7 1 0 0 nether", broadcast.replace("START", "1"), "tick", "speaker 7 10 0 0", "tick 3",
                broadcast.replace("START", "2"), "tick");
        assertTrue(out.contains("sound start speaker@overworld(60.00"), out);
        assertFalse(out.contains("speaker@overworld(70.00") || out.contains("speaker@nether"), out);
        // The speaker at 60 is heard only by range + 16, so the first tick announces nothing.
        assertTrue(out.contains("> tick\nsound start speaker@overworld(60.00, 0.00, 0.00) http://h/a.ogg at"
                + " (60.00, 0.00, 0.00) spatial volume 1.0\n> speaker"), out);
        // Each broadcast start is announced once: the starts 1 and 2 give two announcements,
        // however many ticks pass.
        assertEquals(2, out.split("♫ 7 — Пісня").length - 1, out);
    }

    @Test
    void serverLoadNeedsThreeSecondsAndResetsWhenPaused() throws Exception {
        assertFalse(lag(20, "frame").contains("server-load"));
        // At 12 updates per second, the warning is absent at the 2.4 s frame and yellow after all
        // seven updates; pausing hides every gui line, and unpausing starts the wait over.
        String out = lag(12, "frame", "pause on", "frame", "pause off", "frame");
        assertFalse(frame(out, 1).contains("server-load"), out);
        assertTrue(frame(out, 2).contains("server-load-yellow"), out);
        assertFalse(frame(out, 3).contains("  gui "), out);
        assertFalse(frame(out, 4).contains("server-load"), out);
    }

    /** Time updates at about tps for 3.6 s, a frame after the fourth one, then the other commands. */
    private String lag(int tps, String... then) throws Exception {
        List<String> script = new ArrayList<>(List.of("join"));
        for (int i = 0; i < 7; i++) {
            // Integer division: with tps 12 the times are 0, 7, 14, 21, 28, 36, 43, so each 0.6 s
            // step gains 7 or 8 ticks.
            script.add("time " + i * tps * 6 / 10);
            script.add("sleep 600");
            if (i == 3) script.add("frame");
        }
        script.addAll(List.of(then));
        return StandInClient.run(game, script.toArray(String[]::new));
    }
}
