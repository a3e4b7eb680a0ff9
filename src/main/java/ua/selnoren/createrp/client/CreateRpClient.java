package ua.selnoren.createrp.client;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;

import ua.selnoren.createrp.client.build.BuilderFrame;
import ua.selnoren.createrp.client.hud.BridgeMonitor;
import ua.selnoren.createrp.client.menu.ToolMenu;
import ua.selnoren.createrp.client.radio.RadioReceiver;

/** Client-only entry point: registers the tool menu, the builder frame and
 *  the bridge monitor; the radio receiver only when AnalogAudio is loaded. */
@Mod(value = "createrp_client", dist = Dist.CLIENT)
public final class CreateRpClient {

    /**
     * Each register call adds its own listeners to the mod bus or the game bus.
     */
    public CreateRpClient(IEventBus modBus) {
        ToolMenu.register(modBus);
        BuilderFrame.register(modBus);
        BridgeMonitor.register(modBus);
        // RadioReceiver gets its listeners only when the analogaudio mod is loaded; otherwise the
        // client runs without it.
        if (ModList.get().isLoaded("analogaudio")) RadioReceiver.register(modBus);
    }
}
