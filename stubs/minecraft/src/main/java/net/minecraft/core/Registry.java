package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/** Stand-in of a game registry: ids to values and back. */
public class Registry<T> {

    private final Map<ResourceLocation, T> byKey = new HashMap<>();
    private final Map<T, ResourceLocation> keys = new HashMap<>();

    public synchronized <V extends T> V register(ResourceLocation id, V value) {
        // An unregistered value gives null here; the game's item registry answers with its default
        // id instead.
        byKey.put(id, value);
        keys.put(value, id);
        return value;
    }

    public synchronized ResourceLocation getKey(T value) {
        return keys.get(value);
    }

    public synchronized Optional<T> getOptional(ResourceLocation id) {
        return Optional.ofNullable(byKey.get(id));
    }
}
