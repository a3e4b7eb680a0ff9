/*
 * Takes the place of the game's launch and loop: main loads mods, posts the payload and GUI layer
 * registration events and opens the title screen, then reads standard input a line at a time and
 * hands each line's tokens to run, whereas the game loads mods through FML and advances by its own
 * frames and ticks.
 */
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.PlayerTabOverlay;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetTimePacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import stubclient.Launcher;

/**
 * Stand-in of the game client and of NeoForge's mod loading: loads every mod on the class path,
 * then takes console commands, one a line, that play the player's and the server's part.
 * Start it through {@link Launcher}, which weaves the mixins in first.
 */
public final class Main {

    private static final String HELP = """
            join [players]            enter a world, with that many other players listed
            logout                    leave the world
            payload <id> <field>...   the server sends a payload; fields in wire order:
                                      int:<VarInt> long:<VarLong> str:"<text>" bool:<b> float:<f>
            time <gameTime>           the server's time update
            hold main|off <item>|none
            key alt|ctrl|shift down|up
            wheel <delta>             mouse wheel (+ up, - down)
            use                       right click
            stand <x> <y> <z>         where the player's feet are
            look <dx> <dy> <dz>       the view direction
            aim <x> <y> <z> <face>|none   the block and face the view ray ends on
            tick [n]                  client ticks (the open screen updates on them)
            sleep <ms>                wait in real time
            pause on|off | f1 | f3 | fps <n> | ping <ms>
            frame                     render one frame: world, GUI layers, the open screen
            tab                       show the tab list
            tooltip                   show the main hand item's tooltip
            click <label>             click a button of the open screen
            esc                       press Escape
            quit
            (with AnalogAudio) speaker <freq> <x> <y> <z> [level]; tune <freq> (the main hand's walkie)""";
    private static final Pattern TOKEN = Pattern.compile("[^\\s\"]*\"[^\"]*\"\\S*|\\S+");

    private static final Minecraft MC = Minecraft.getInstance();
    /** Made at start, as the game's GUI makes it, so its mixins are woven (or fail) at start. */
    private static final PlayerTabOverlay TAB_LIST = new PlayerTabOverlay();
    /** Levels by name; the player's is "overworld". */
    public static final Map<String, Level> LEVELS = new ConcurrentHashMap<>();
    /** Console commands that other stand-in mods add. */
    public static final Map<String, Consumer<List<String>>> COMMANDS = new ConcurrentHashMap<>();
    private static List<LayeredDraw.Layer> layers = List.of();

    private Main() {}

    public static void main(String[] args) throws Exception {
        int dir = Arrays.asList(args).indexOf("--gameDir");
        FMLPaths.setGameDir(Path.of(dir >= 0 ? args[dir + 1] : "."));
        Files.createDirectories(FMLPaths.GAMEDIR.get());
        IEventBus modBus = BusBuilder.builder().build();
        loadMods(modBus);
        modBus.post(new RegisterPayloadHandlersEvent());
        layers = modBus.post(new RegisterGuiLayersEvent()).layers();
        MC.setScreen(new TitleScreen());

        boolean echo = System.console() == null;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            // Queued client work runs only here and in tick, so work that a payload handler queues
            // lands before the next command; the game drains its queue every frame.
            MC.runTasks();
            if (line.isBlank() || line.startsWith("#")) continue;
            if (echo) System.out.println("> " + line);
            try {
                run(tokens(line));
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
            System.out.flush();
        }
        MC.runTasks();
        MC.stop();
    }

    /** What NeoForge does: list every mod first, then construct each @Mod class and register its subscribers. */
    private static void loadMods(IEventBus modBus) throws Exception {
        ClassLoader loader = Main.class.getClassLoader();
        List<Path> files = new ArrayList<>();
        for (URL toml : Launcher.modFiles(loader)) {
            String url = toml.toString();
            Path file = url.startsWith("jar:") ? Path.of(URI.create(url.substring(4, url.indexOf("!/"))))
                    : Path.of(toml.toURI()).getParent().getParent();
            files.add(file);
            for (String id : Launcher.values(toml, "[[mods]]", "modId")) ModList.get().add(id, file);
        }
        for (Path file : files) {
            try (FileSystem jar = Files.isDirectory(file) ? null : FileSystems.newFileSystem(file);
                 Stream<Path> walk = Files.walk(jar == null ? file : jar.getPath("/"))) {
                Path root = jar == null ? file : jar.getPath("/");
                for (Path p : walk.filter(p -> p.toString().endsWith(".class")).toList()) {
                    String bytes = new String(Files.readAllBytes(p), StandardCharsets.ISO_8859_1);
                    // Mod and subscriber classes are found by searching each class file's bytes
                    // for the annotation descriptors; NeoForge instead reads annotations from its
                    // scan of the mod files.
                    boolean mod = bytes.contains("Lnet/neoforged/fml/common/Mod;");
                    if (!mod && !bytes.contains("Lnet/neoforged/fml/common/EventBusSubscriber;")) continue;
                    String name = root.relativize(p).toString().replace('/', '.').replaceAll("\\.class$", "");
                    Class<?> c = Class.forName(name, true, loader);
                    Mod m = c.getAnnotation(Mod.class);
                    if (m != null && Arrays.asList(m.dist()).contains(Dist.CLIENT)) {
                        // Only a constructor taking just an IEventBus is tried, where NeoForge
                        // also accepts ones taking a ModContainer or Dist.
                        c.getConstructor(IEventBus.class).newInstance(modBus);
                    }
                    EventBusSubscriber s = c.getAnnotation(EventBusSubscriber.class);
                    if (s != null && Arrays.asList(s.value()).contains(Dist.CLIENT)) {
                        (s.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(c);
                    }
                }
            }
        }
        System.out.println("mods loaded: " + String.join(", ", ModList.get().ids()));
    }

    private static List<String> tokens(String line) {
        List<String> out = new ArrayList<>();
        Matcher m = TOKEN.matcher(line);
        while (m.find()) out.add(m.group());
        return out;
    }

    private static void run(List<String> t) throws Exception {
        String a = t.size() > 1 ? t.get(1) : "";
        switch (t.get(0)) {
            case "join" -> join(a.isEmpty() ? 0 : Integer.parseInt(a));
            case "logout" -> {
                NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
                MC.player = null;
                MC.level = null;
                System.out.println("left the world");
            }
            case "payload" -> payload(t);
            case "time" -> MC.getConnection().handleSetTime(new ClientboundSetTimePacket(Long.parseLong(a)));
            case "hold" -> hold(a, t.get(2));
            case "key" -> {
                boolean down = t.get(2).equals("down");
                switch (a) {
                    case "alt" -> InputConstants.setKeyDown(342, down);
                    case "ctrl" -> InputConstants.setKeyDown(341, down);
                    case "shift" -> MC.player.shiftDown = down;
                    default -> throw new IllegalArgumentException("key " + a);
                }
            }
            case "wheel" -> {
                double delta = Double.parseDouble(a);
                if (MC.screen == null && !NeoForge.EVENT_BUS.post(
                        new InputEvent.MouseScrollingEvent(delta)).isCanceled() && delta != 0) {
                    System.out.println("hotbar slot changes");
                }
            }
            case "use" -> {
                if (MC.screen != null) return;
                InputEvent.InteractionKeyMappingTriggered e =
                        NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(true));
                System.out.println(e.isCanceled() ? "use consumed" + (e.shouldSwingHand() ? ", arm swings" : "")
                        : "item used, arm swings");
            }
            case "stand" -> MC.player.feet = vec(t, 1);
            case "look" -> {
                Vec3 v = vec(t, 1);
                MC.player.look = v.scale(1 / Math.sqrt(v.distanceToSqr(Vec3.ZERO)));
            }
            case "aim" -> MC.player.aimed = a.equals("none") ? null : aim(t);
            case "tick" -> {
                // Each tick bumps tickCount, ticks the open screen, posts ClientTickEvent.Post and
                // drains tasks; the game also posts ClientTickEvent.Pre and ticks the level.
                for (int i = a.isEmpty() ? 1 : Integer.parseInt(a); i > 0; i--) {
                    if (MC.player != null) MC.player.tickCount++;
                    if (MC.screen != null) MC.screen.tick();
                    NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
                    MC.runTasks();
                }
            }
            case "sleep" -> Thread.sleep(Long.parseLong(a));
            case "pause" -> MC.paused = a.equals("on");
            case "f1" -> MC.options.hideGui = !MC.options.hideGui;
            case "f3" -> MC.getDebugOverlay().toggleOverlay();
            case "fps" -> MC.fps = Integer.parseInt(a);
            case "ping" -> MC.getConnection().getPlayerInfo(MC.player.getUUID()).setLatency(Integer.parseInt(a));
            case "frame" -> frame();
            case "tab" -> {
                System.out.println("-- tab list");
                // Drawn on command with an empty scoreboard and no objective; the game draws it
                // while the player list key is held.
                TAB_LIST.render(new GuiGraphics(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT),
                        Minecraft.GUI_WIDTH, new Scoreboard(), null);
            }
            case "tooltip" -> {
                ItemStack stack = MC.player.getMainHandItem();
                List<Component> lines = new ArrayList<>(List.of(
                        Component.literal(String.valueOf(BuiltInRegistries.ITEM.getKey(stack.getItem())))));
                for (Component c : NeoForge.EVENT_BUS.post(new ItemTooltipEvent(stack, lines)).getToolTip()) {
                    System.out.println("tooltip: " + c);
                }
            }
            case "click" -> {
                String label = String.join(" ", t.subList(1, t.size()));
                MC.screen.buttons().stream().filter(b -> b.getMessage().getString().equals(label)).findFirst()
                        .orElseThrow(() -> new IllegalArgumentException("no button " + label)).onPress();
            }
            case "esc" -> {
                if (MC.screen != null && MC.screen.shouldCloseOnEsc()) MC.screen.onClose();
            }
            case "quit" -> MC.stop();
            default -> COMMANDS.getOrDefault(t.get(0), x -> System.out.println(HELP)).accept(t);
        }
    }

    private static void join(int others) {
        ClientPacketListener connection = new ClientPacketListener();
        MC.level = LEVELS.computeIfAbsent("overworld", Level::new);
        MC.player = new LocalPlayer(connection);
        connection.addPlayer(MC.player.getUUID(), new PlayerInfo("Player", 0));
        for (int i = 1; i <= others; i++) connection.addPlayer(UUID.randomUUID(), new PlayerInfo("Player" + i, 0));
        MC.setScreen(null);
        System.out.println("joined the world with " + others + " other players");
    }

    private static void payload(List<String> t) {
        ResourceLocation id = ResourceLocation.tryParse(t.get(1));
        FriendlyByteBuf buf = new FriendlyByteBuf();
        for (String field : t.subList(2, t.size())) {
            String value = field.substring(field.indexOf(':') + 1).replace("\"", "");
            switch (field.substring(0, field.indexOf(':'))) {
                case "int" -> buf.writeVarInt(Integer.parseInt(value));
                case "long" -> buf.writeVarLong(Long.parseLong(value));
                case "str" -> buf.writeUtf(value);
                case "bool" -> buf.writeBoolean(Boolean.parseBoolean(value));
                case "float" -> buf.writeFloat(Float.parseFloat(value));
                default -> throw new IllegalArgumentException("field type of " + field);
            }
        }
        PayloadRegistrar.Registered<?> channel = PayloadRegistrar.registered(id);
        // The game drops a payload on a channel that no mod registered.
        if (channel == null) {
            System.out.println("payload " + id + " dropped: no handler registered");
        } else {
            // The handler gets MC::execute, so what it queues runs at the next runTasks.
            channel.receive(buf, MC::execute);
        }
    }

    private static void hold(String hand, String id) {
        ItemStack stack = ItemStack.EMPTY;
        if (!id.equals("none")) {
            // An unknown key is registered below even after start; the game's item registry is
            // frozen once loading ends and would refuse it.
            ResourceLocation key = ResourceLocation.tryParse(id);
            // Items of mods that are not loaded here (kubejs:…) are made up on the spot.
            Item item = BuiltInRegistries.ITEM.getOptional(key)
                    .orElseGet(() -> BuiltInRegistries.ITEM.register(key, new Item()));
            stack = new ItemStack(item);
        }
        if (hand.equals("main")) MC.player.mainHand = stack; else MC.player.offHand = stack;
    }

    private static BlockHitResult aim(List<String> t) {
        BlockPos pos = new BlockPos(Integer.parseInt(t.get(1)), Integer.parseInt(t.get(2)), Integer.parseInt(t.get(3)));
        Direction face = Direction.valueOf(t.get(4).toUpperCase());
        Vec3 at = new Vec3(pos.getX() + 0.5 + face.stepX * 0.5, pos.getY() + 0.5 + face.stepY * 0.5,
                pos.getZ() + 0.5 + face.stepZ * 0.5);
        return new BlockHitResult(at, face, pos, false);
    }

    public static Vec3 vec(List<String> t, int from) {
        return new Vec3(Double.parseDouble(t.get(from)), Double.parseDouble(t.get(from + 1)),
                Double.parseDouble(t.get(from + 2)));
    }

    private static void frame() {
        if (MC.level != null && MC.player != null) {
            System.out.println("-- world");
            // Only the AFTER_TRANSLUCENT_BLOCKS stage is posted, with the camera at the player's
            // eyes and a fresh pose stack; the game posts every stage each frame.
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS,
                    new Camera(MC.player.getEyePosition(1f)), new PoseStack()));
        }
        GuiGraphics g = new GuiGraphics(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT);
        if (MC.level != null) {
            System.out.println("-- gui");
            for (LayeredDraw.Layer layer : layers) layer.render(g, DeltaTracker.ONE);
        }
        if (MC.screen != null) {
            System.out.println("-- screen " + MC.screen.getTitle().getString());
            MC.screen.render(g, 0, 0, 0f);
        }
        System.out.println("-- end of frame");
    }
}
