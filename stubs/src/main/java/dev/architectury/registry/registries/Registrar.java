// Stand-in for Architectury: a registry of lazily created entries, keyed by id, that knows each created value's id.
package dev.architectury.registry.registries;

import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

public final class Registrar<T> implements Iterable<T> {
    private static final Map<ResourceLocation, Registrar<?>> REGISTRARS = new LinkedHashMap<>();

    private final ResourceLocation registryName;
    private final Map<ResourceLocation, RegistrySupplier<? extends T>> entries = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> ids = new IdentityHashMap<>();
    @Nullable
    private BiConsumer<ResourceLocation, T> onCreate;

    private Registrar(ResourceLocation registryName) {
        this.registryName = registryName;
    }

    /** The registrar for this registry name; one registrar per name. */
    @SuppressWarnings("unchecked")
    public static synchronized <T> Registrar<T> create(ResourceLocation registryName) {
        return (Registrar<T>) REGISTRARS.computeIfAbsent(registryName, Registrar::new);
    }

    /** Creates every entry of every registrar, in creation then registration order (the loader's registry build). */
    public static void resolveAllRegistrars() {
        List<Registrar<?>> all;
        synchronized (Registrar.class) {
            all = new ArrayList<>(REGISTRARS.values());
        }
        for (Registrar<?> registrar : all) registrar.resolveAll();
    }

    /** Called with each value when its supplier creates it (used to mirror entries into vanilla registries). */
    void setOnCreate(@Nullable BiConsumer<ResourceLocation, T> onCreate) {
        this.onCreate = onCreate;
    }

    public ResourceLocation getRegistryName() {
        return registryName;
    }

    public synchronized <E extends T> RegistrySupplier<E> register(ResourceLocation id, Supplier<E> supplier) {
        if (entries.containsKey(id)) {
            throw new IllegalArgumentException("Duplicate registration " + id + " in registry " + registryName);
        }
        RegistrySupplier<E> registrySupplier = new RegistrySupplier<>(this, id, supplier);
        entries.put(id, registrySupplier);
        return registrySupplier;
    }

    synchronized void record(ResourceLocation id, T value) {
        ids.put(value, id);
        if (onCreate != null) onCreate.accept(id, value);
    }

    /** Creates every registered entry that has not been created yet. */
    public void resolveAll() {
        for (RegistrySupplier<? extends T> supplier : suppliers()) supplier.get();
    }

    private synchronized List<RegistrySupplier<? extends T>> suppliers() {
        return new ArrayList<>(entries.values());
    }

    @Nullable
    public T get(ResourceLocation id) {
        RegistrySupplier<? extends T> supplier;
        synchronized (this) {
            supplier = entries.get(id);
        }
        return supplier == null ? null : supplier.get();
    }

    @Nullable
    public synchronized ResourceLocation getId(T value) {
        return ids.get(value);
    }

    public synchronized Set<ResourceLocation> getIds() {
        return Collections.unmodifiableSet(new java.util.LinkedHashSet<>(entries.keySet()));
    }

    @Override
    public Iterator<T> iterator() {
        List<T> values = new ArrayList<>();
        for (RegistrySupplier<? extends T> supplier : suppliers()) values.add(supplier.get());
        return values.iterator();
    }
}
