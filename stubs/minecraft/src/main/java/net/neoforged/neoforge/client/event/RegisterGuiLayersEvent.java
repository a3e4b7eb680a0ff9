package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;

/** Stand-in of NeoForge's mod bus event for adding GUI layers; later layers draw on top. */
public class RegisterGuiLayersEvent extends Event {

    private final List<LayeredDraw.Layer> layers = new ArrayList<>();

    public void registerAboveAll(ResourceLocation id, LayeredDraw.Layer layer) {
        layers.add(layer);
    }

    public List<LayeredDraw.Layer> layers() {
        return layers;
    }
}
