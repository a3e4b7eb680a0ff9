/*
 * One static instance keeps client state in public fields that the console sets; work given to
 * execute waits until runTasks drains it.
 */
package net.minecraft.client;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.DebugScreenOverlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.world.level.Level;

/** Stand-in of the game client: its state is set by the stand-in client's console. */
public class Minecraft {

    public static final int GUI_WIDTH = 427;
    public static final int GUI_HEIGHT = 240;

    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer player;
    public Level level;
    public Screen screen;
    public final Options options = new Options();
    public final Font font = new Font();
    public int fps = 60;
    public boolean paused;
    private final Window window = new Window();
    private final DebugScreenOverlay debugOverlay = new DebugScreenOverlay();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public Window getWindow() {
        return window;
    }

    public int getFps() {
        return fps;
    }

    public boolean isPaused() {
        return paused;
    }

    public ClientPacketListener getConnection() {
        return player == null ? null : player.connection;
    }

    public DebugScreenOverlay getDebugOverlay() {
        return debugOverlay;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    /** Queues work for the client thread; the console runs it before each command. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void runTasks() {
        for (Runnable r; (r = tasks.poll()) != null; ) r.run();
    }

    public void setScreen(Screen next) {
        screen = next;
        System.out.println("screen: " + (next == null ? "none" : next.getTitle().getString()));
        if (next != null) next.init(this, GUI_WIDTH, GUI_HEIGHT);
    }

    /** Quits the game; the process ends, so shutdown hooks run. */
    public void stop() {
        System.out.println("game stopping");
        // Exits at once, unlike Minecraft, whose stop only clears a running flag so its main loop
        // ends later.
        System.exit(0);
    }
}
