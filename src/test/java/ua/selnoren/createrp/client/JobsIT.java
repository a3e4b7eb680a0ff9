/*
 * Runs the packaged mod through StandInClient, one test per feature. Each test feeds a console
 * script to a fresh temporary game folder and checks the printed output, often only the part after
 * a given "frame" command. The assertions pin exact draw positions, colours, sent commands and
 * sound events, so changing any of them breaks a test here.
 */
package ua.selnoren.createrp.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One test per in-game job, each through the stand-in client running the packaged mod. */
class JobsIT {

    /**
     * A tool menu for kubejs:wrench where int:2 is the option count and four strings follow for
     * each option; RulesIT raises the count and appends a third option to this text.
     */
    static final String MENU = "payload createrp:tool_menu str:kubejs:wrench str:\"\" str:\"\" int:2"
            + " str:A str:minecraft:paper str:\"\" str:\"/say a\" str:B str:nope str:\"\" str:\"say b\"";

    @TempDir
    Path game;

    /** What the client printed from the n-th "frame" command (1-based) to the next one. */
    static String frame(String out, int n) {
        // Piece 0 of the split is everything before the first frame command, so n = 1 is the first
        // frame's output; asking for a frame past the last one throws.
        return out.split("> frame")[n];
    }

    @Test
    void startRegistersTheRadioOnlyWithAnalogAudio() throws Exception {
        String radio = "payload createrp:radio int:0 int:0";
        // Without the analogaudio stub on the class path, the radio payload is dropped while the
        // monitor payload still gets through.
        String without = StandInClient.run(game, false, "join", radio, "payload createrp:monitor int:0");
        assertTrue(without.contains("mods loaded: createrp_client\n"), without);
        assertTrue(without.contains("payload createrp:radio dropped"), without);
        assertFalse(without.contains("createrp:monitor dropped"), without);
        String with = StandInClient.run(game, "join", radio);
        assertTrue(with.contains("mods loaded: createrp_client, analogaudio"), with);
        assertFalse(with.contains("dropped"), with);
    }

    @Test
    void toolMenuRunsTheChosenOptionAndCloses() throws Exception {
        // Starting from A, wheel -1 selects B, and use sends B's command; that command is written
        // without a slash, yet the server is expected to receive /say b.
        String out = StandInClient.run(game, "join", "hold off kubejs:wrench", MENU, "frame",
                "key alt down", "wheel -1", "use", "frame");
        assertTrue(frame(out, 1).contains("text @195,173 \"A\""), out);
        assertTrue(out.contains("-> server: /say b\nuse consumed\n"), out);
        // The second frame has no gui lines, which is how the test checks that the menu has
        // closed.
        assertFalse(frame(out, 2).contains("  gui "), out);
    }

    @Test
    void builderFrameSetsCornersAndAsksForTheMenu() throws Exception {
        // Corners 1 64 3 and 5 70 -2 give min 1 64 -2 and max 5 70 3, so the size is 5×7×6 = 210
        // blocks.
        String out = StandInClient.run(game, "join", "hold main kubejs:builder_frame", "stand 0 64 0", "aim 1 64 3 north", "use",
                "aim 5 70 -2 up", "use", "tick 10", "frame", "payload createrp:frame int:3 int:2 int:1",
                "key alt down", "frame", "key shift down", "use");
        assertTrue(out.contains("-> server: /createrp build menu 1 64 -2 5 70 3"), out);
        assertTrue(out.contains("[action bar] §f5×7×6 = 210 бл."), out);
        // The outline is orange before the server's frame payload arrives and green after it.
        assertTrue(frame(out, 1).contains("rgba 1.00 0.62 0.26"), out);
        assertTrue(frame(out, 2).contains("rgba 0.45 0.85 0.45"), out);
        assertTrue(out.contains("Рамку скинуто"), out);
    }

    @Test
    void bridgeMonitorShowsTheReportForThreeSeconds() throws Exception {
        // Frame 2 follows one f1; frame 3 follows a second f1 and 3.1 s, which is past the
        // three-second display time.
        String out = StandInClient.run(game, "join", "payload createrp:monitor int:1 str:\"Міст: OK\"", "frame",
                "f1", "frame", "f1", "sleep 3100", "frame");
        assertTrue(frame(out, 1).contains("gui text @5,5 \"Міст: OK\""), out);
        assertFalse(frame(out, 2).contains("Міст"), out);
        assertFalse(frame(out, 3).contains("Міст"), out);
    }

    @Test
    void lagWarningsShowServerClientAndConnectionIcons() throws Exception {
        // Each time packet advances 4 game ticks per 0.6 s, about 6.7 per second, while the client
        // runs at 20 fps with a 300 ms ping; the icons sit 18 px apart, at x 407, 389 and 371.
        String out = StandInClient.run(game, "join", "fps 20", "ping 300",
                "time 0", "sleep 600", "time 4", "sleep 600", "time 8", "sleep 600", "time 12", "sleep 600",
                "time 16", "sleep 600", "time 20", "sleep 600", "time 24", "frame", "fps 60", "ping 0",
                "sleep 5100", "frame");
        String hud = "assets/createrp_client/textures/hud/";
        assertTrue(frame(out, 1).contains("@407,220 16x16 " + hud + "server-load-red.png\n"
                + "  gui blit @389,220 16x16 " + hud + "client-load-yellow.png\n"
                + "  gui blit @371,220 16x16 " + hud + "connection-yellow.png"), out);
        // After fps and ping recover and no time packet arrives for 5.1 s, the connection icon is
        // red and drawn at x 389.
        assertTrue(frame(out, 2).contains("@389,220 16x16 " + hud + "connection-red.png"), out);
    }

    @Test
    void radioPlaysOnSpeakersAndWalkies() throws Exception {
        // The speaker belongs to station 100 and stands 10 blocks from the player; once the player
        // is 500 blocks away, the speaker stops and a walkie-talkie tuned to 100 plays flat at the
        // player instead.
        String out = StandInClient.run(game, "join", "stand 0 64 0", "speaker 100 10 64 0",
                "payload createrp:radio int:1 int:100 str:Хвиля bool:true int:1 int:100 str:u1 str:http://h/a.ogg"
                        + " str:Пісня long:1000 long:5 float:1 bool:false",
                "tick", "stand 0 64 500", "hold main analogaudio:walkie_talkie", "tune 100", "tick", "tooltip",
                "logout");
        assertTrue(out.contains("sound start speaker@overworld(10.00, 64.00, 0.00) http://h/a.ogg"), out);
        assertTrue(out.contains("[action bar] (aqua) ♫ 100 «Хвиля» — Пісня"), out);
        assertTrue(out.contains("sound start createrp_walkie_100 http://h/a.ogg at (0.00, 64.00, 500.00) flat volume 1.0\n"
                + "sound stop speaker@overworld(10.00, 64.00, 0.00)"), out);
        assertTrue(out.contains("tooltip: (aqua) Ефір: «Хвиля»"), out);
        // Logging out stops the walkie sound before the world is left.
        assertTrue(out.contains("sound stop createrp_walkie_100\nleft the world"), out);
    }

    @Test
    void tabListIsWoodenWithTenRowColumns() throws Exception {
        String out = StandInClient.run(game, "join 25", "tab");
        assertFalse(out.contains("MISSING"), out);
        // split gives one more piece than there are matches, hence the minus one; join 25 yields
        // 26 rows.
        assertEquals(26, out.split(" tab_row ").length - 1, out);
        assertTrue(out.contains(" tab_wood ") && out.contains(" tab_frame "), out);
        // 26 players make 3 columns of 9: Player9 starts the second column, level with the first row.
        String first = out.substring(out.indexOf("\"Player\"") - 12, out.indexOf("\"Player\""));
        // The 12 characters before a name hold its draw position; comparing from the comma on
        // leaves out the part before it.
        String tenth = out.substring(out.indexOf("\"Player9\"") - 12, out.indexOf("\"Player9\""));
        assertEquals(first.substring(first.indexOf(',')), tenth.substring(tenth.indexOf(',')), out);
    }
}
