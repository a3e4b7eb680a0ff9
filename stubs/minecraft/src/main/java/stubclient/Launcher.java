package stubclient;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.llamalad7.mixinextras.MixinExtrasBootstrap;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

/**
 * Stand-in of NeoForge's launcher: boots the real Mixin with every mixin config that a
 * META-INF/neoforge.mods.toml on the class path names, then starts the game stand-in
 * (net.minecraft.client.main.Main) through a class loader that weaves the mixins in.
 */
public final class Launcher {

    private static final Pattern ENTRY = Pattern.compile("(?m)^\\s*(\\[.*]|(\\w+)\\s*=\\s*\"([^\"]*)\")");

    private Launcher() {}

    public static void main(String[] args) throws Throwable {
        // The event bus logs through Log4j's API; without this it complains that Log4j has no backend.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        MixinBootstrap.init();
        // Mixins listed under "client" are skipped unless the side is known first.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        ClassLoader parent = Launcher.class.getClassLoader();
        for (URL toml : modFiles(parent)) {
            for (String config : values(toml, "[[mixins]]", "config")) Mixins.addConfiguration(config);
        }
        StandInMixinService service = (StandInMixinService) MixinService.getService();
        // Configs are only read once the environment reaches the DEFAULT phase.
        service.enterDefaultPhase();
        IMixinTransformer transformer = service.createTransformer();
        // @WrapOperation and friends only work once this runs after the transformer exists.
        MixinExtrasBootstrap.init();
        WeavingClassLoader loader = new WeavingClassLoader(parent, service, transformer);
        service.loader = loader;
        Thread.currentThread().setContextClassLoader(loader);
        Class.forName("net.minecraft.client.main.Main", true, loader)
                .getMethod("main", String[].class).invoke(null, (Object) args);
    }

    /** Every mod's metadata file on the class path. */
    public static List<URL> modFiles(ClassLoader loader) throws IOException {
        return Collections.list(loader.getResources("META-INF/neoforge.mods.toml"));
    }

    /** The values of every key = "value" line with that key, in sections headed by section, of a mods.toml. */
    public static List<String> values(URL toml, String section, String key) throws IOException {
        List<String> out = new ArrayList<>();
        String current = "";
        try (InputStream in = toml.openStream()) {
            Matcher m = ENTRY.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            while (m.find()) {
                if (m.group(2) == null) {
                    current = m.group(1);
                } else if (current.equals(section) && m.group(2).equals(key)) {
                    out.add(m.group(3));
                }
            }
        }
        return out;
    }
}
