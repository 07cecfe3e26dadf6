// Stand-in for Architectury: a registered entry; get() creates the value once and records it in its registrar.
package dev.architectury.registry.registries;

import net.minecraft.resources.ResourceLocation;

import java.util.Objects;
import java.util.function.Supplier;

public final class RegistrySupplier<T> implements Supplier<T> {
    private final Registrar<? super T> registrar;
    private final ResourceLocation id;
    private Supplier<T> factory;
    private T value;
    private boolean creating;

    RegistrySupplier(Registrar<? super T> registrar, ResourceLocation id, Supplier<T> factory) {
        this.registrar = registrar;
        this.id = id;
        this.factory = factory;
    }

    @Override
    public T get() {
        synchronized (registrar) {
            // The value is created on the first get(), whenever that comes. Architectury's
            // supplier is filled during registration and throws when read before then.
            if (value == null) {
                if (creating) throw new IllegalStateException("Registry entry " + id + " requested while it is being created");
                creating = true;
                try {
                    T created = Objects.requireNonNull(factory.get(), () -> "Registry entry " + id + " supplied null");
                    value = created;
                    factory = null;
                    recordIn(registrar, created);
                } finally {
                    creating = false;
                }
            }
            return value;
        }
    }

    @SuppressWarnings("unchecked")
    private <R> void recordIn(Registrar<R> target, T created) {
        target.record(id, (R) created);
    }

    public ResourceLocation getId() {
        return id;
    }

    @Override
    public String toString() {
        return "RegistrySupplier[" + registrar.getRegistryName() + " / " + id + "]";
    }
}
