package ua.selnoren.createrp.client.update;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ScreenEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Drives the whole thing: looks for a new version when the title screen opens,
 * shows a window for it while it downloads, and on exit launches the updater
 * that will replace the files once the game is gone.
 */
@EventBusSubscriber(modid = "createrp_client", value = Dist.CLIENT)
public final class UpdateEvents {

    private static final Logger LOG = LoggerFactory.getLogger("createrp_client");

    private static boolean checked;
    private static PackUpdate update;

    private UpdateEvents() {
    }

    @SubscribeEvent
    public static void onScreen(ScreenEvent.Init.Post event) {
        // The check runs once per game session, on the first title screen only.
        if (checked || !(event.getScreen() instanceof TitleScreen)) {
            return;
        }
        checked = true;
        PackUpdate u = new PackUpdate(FMLPaths.GAMEDIR.get());
        update = u;

        // On exit, start the updater if a staged version is ready.
        Runtime.getRuntime().addShutdownHook(new Thread(UpdateEvents::launchApply, "createrp-update-apply"));

        Thread t = new Thread(() -> {
            u.check();
            if (u.phase == PackUpdate.Phase.DOWNLOADING || u.phase == PackUpdate.Phase.READY) {
                Minecraft mc = Minecraft.getInstance();
                mc.execute(() -> {
                    // The player may have left the title screen by the time this runs, so it
                    // checks again.
                    if (mc.screen instanceof TitleScreen) {
                        mc.setScreen(new UpdateScreen(mc.screen, u));
                    }
                });
                if (u.phase == PackUpdate.Phase.DOWNLOADING) {
                    u.download();
                }
            }
        }, "createrp-update-check");
        // As a daemon it does not hold the JVM open on exit, and an unfinished download is simply
        // dropped.
        t.setDaemon(true);
        t.start();
    }

    /** Retry after a failure, from the same window. */
    static void start(PackUpdate u) {
        // The flag is cleared first, or a previous cancel would carry over into the retry.
        u.cancelled = false;
        Thread t = new Thread(u::download, "createrp-update-download");
        t.setDaemon(true);
        t.start();
    }

    /**
     * Copy the mod jar into the staging folder and start {@link Apply} from that
     * copy, passing the game folder and the id of this process.
     */
    private static void launchApply() {
        try {
            Path game = FMLPaths.GAMEDIR.get();
            Path dir = game.resolve(Staging.DIR);
            if (!"ready".equals(Staging.readState(dir))) {
                return;
            }
            // The jar that is running right now — it contains the updater itself.
            Path jar = ModList.get().getModFileById("createrp_client").getFile().getFilePath();
            // Apply runs from this copy, which leaves the installed jar free to be moved or
            // replaced.
            Path copy = dir.resolve("updater.jar");
            Files.copy(jar, copy, StandardCopyOption.REPLACE_EXISTING);

            // This reuses this process's own java executable and falls back to "java" on the PATH.
            String javaBin = ProcessHandle.current().info().command().orElse("java");
            List<String> cmd = new ArrayList<>(List.of(javaBin, "-cp", copy.toString(),
                    Apply.class.getName(), game.toString(), Long.toString(ProcessHandle.current().pid())));
            // The output goes to a file because this JVM is exiting and cannot hold the child's
            // streams.
            new ProcessBuilder(cmd)
                    .directory(game.toFile())
                    .redirectOutput(dir.resolve("apply.out").toFile())
                    .redirectErrorStream(true)
                    .start();
        } catch (Exception e) {
            LOG.error("Create RP: could not start the pack updater", e);
        }
    }
}
