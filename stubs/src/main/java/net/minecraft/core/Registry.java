// Stand-in for Minecraft 1.21.1: a registry keeping id <-> value maps and one Holder.Reference per value.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * A concrete class here that never freezes; in Minecraft Registry is an interface, and writing to
 * a frozen registry throws.
 */
public class Registry<T> implements Iterable<T> {
    public static final ResourceLocation ROOT_REGISTRY_NAME = ResourceLocation.withDefaultNamespace("root");
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final List<T> byId = new ArrayList<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        registry.registerMapping(id, value);
        return value;
    }

    public static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        return register(registry, key.location(), value);
    }

    public static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceLocation id, T value) {
        return registry.registerMapping(id, value);
    }

    public static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceKey<T> key, T value) {
        return registry.registerMapping(key.location(), value);
    }

    public synchronized Holder.Reference<T> registerMapping(ResourceLocation id, T value) {
        if (byLocation.containsKey(id)) throw new IllegalStateException("Adding duplicate key '" + id + "' to registry " + key.location());
        if (byValue.containsKey(value)) throw new IllegalStateException("Adding duplicate value '" + value + "' to registry " + key.location());
        Holder.Reference<T> ref = new Holder.Reference<>(ResourceKey.create(key, id), value);
        byLocation.put(id, ref);
        byValue.put(value, ref);
        byId.add(value);
        return ref;
    }

    @Nullable
    public ResourceLocation getKey(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref == null ? null : ref.key().location();
    }

    public int getId(@Nullable T value) {
        // Scans the list with equals; Minecraft looks ids up by identity in a map, and also gives
        // -1 when the value is absent.
        return byId.indexOf(value);
    }

    @Nullable
    public T get(@Nullable ResourceLocation id) {
        Holder.Reference<T> ref = id == null ? null : byLocation.get(id);
        return ref == null ? null : ref.value();
    }

    @Nullable
    public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) {
        return Optional.ofNullable(byLocation.get(id));
    }

    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key) {
        return getHolder(key.location());
    }

    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref : Holder.direct(value);
    }

    public Set<ResourceLocation> keySet() {
        return Collections.unmodifiableSet(byLocation.keySet());
    }

    public int size() {
        return byId.size();
    }

    @Override
    public Iterator<T> iterator() {
        return Collections.unmodifiableList(byId).iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + key.location() + "]";
    }
}
