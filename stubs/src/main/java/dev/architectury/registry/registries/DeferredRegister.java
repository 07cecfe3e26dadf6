// Stand-in for Architectury: a mod's deferred entries for one registry; vanilla registries also get each created value.
package dev.architectury.registry.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

public final class DeferredRegister<T> implements Iterable<RegistrySupplier<T>> {
    private final String modId;
    private final ResourceKey<Registry<T>> key;
    private final Registrar<T> registrar;
    private final List<RegistrySupplier<T>> entries = new ArrayList<>();
    private boolean registered;

    private DeferredRegister(String modId, ResourceKey<Registry<T>> key) {
        this.modId = modId;
        this.key = key;
        this.registrar = Registrar.create(key.location());
        Registry<?> vanilla = vanillaRegistry(key.location());
        if (vanilla != null) {
            registrar.setOnCreate((id, value) -> registerVanilla(vanilla, id, value));
        }
    }

    public static <T> DeferredRegister<T> create(String modId, ResourceKey<Registry<T>> key) {
        return new DeferredRegister<>(modId, key);
    }

    @Nullable
    private static Registry<?> vanillaRegistry(ResourceLocation registryName) {
        // Only these six vanilla registries get created values mirrored into them in this stub;
        // Architectury registers a deferred register's entries into whatever registry its key
        // names.
        if (!registryName.getNamespace().equals("minecraft")) return null;
        return switch (registryName.getPath()) {
            case "mob_effect" -> BuiltInRegistries.MOB_EFFECT;
            case "attribute" -> BuiltInRegistries.ATTRIBUTE;
            case "particle_type" -> BuiltInRegistries.PARTICLE_TYPE;
            case "sound_event" -> BuiltInRegistries.SOUND_EVENT;
            case "item" -> BuiltInRegistries.ITEM;
            case "data_component_type" -> BuiltInRegistries.DATA_COMPONENT_TYPE;
            default -> null;
        };
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void registerVanilla(Registry<?> registry, ResourceLocation id, Object value) {
        Registry.register((Registry) registry, id, value);
    }

    @SuppressWarnings("unchecked")
    public <E extends T> RegistrySupplier<E> register(String name, Supplier<E> supplier) {
        RegistrySupplier<E> entry = registrar.register(ResourceLocation.fromNamespaceAndPath(modId, name), supplier);
        entries.add((RegistrySupplier<T>) entry);
        return entry;
    }

    /** Hands the entries to the registry build (Registrar.resolveAllRegistrars, run by the loader). */
    public void register() {
        // The flag only guards against a second call. Registrar.resolveAllRegistrars creates these
        // entries whether or not register() was called, while in Architectury a deferred register
        // that is never registered adds nothing.
        if (registered) throw new IllegalStateException("Cannot register a deferred register twice: " + modId + " " + key.location());
        registered = true;
    }

    @Override
    public java.util.Iterator<RegistrySupplier<T>> iterator() {
        return Collections.unmodifiableList(entries).iterator();
    }
}
