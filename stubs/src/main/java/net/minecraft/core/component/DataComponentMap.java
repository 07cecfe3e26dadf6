// Stand-in for Minecraft 1.21.1: an immutable map of data components (an item's defaults).
package net.minecraft.core.component;

import org.jetbrains.annotations.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Minecraft's DataComponentMap is an interface with several implementations; here it is one final
 * class over a copied map.
 */
public final class DataComponentMap {
    public static final DataComponentMap EMPTY = new DataComponentMap(Map.of());
    private final Map<DataComponentType<?>, Object> map;

    private DataComponentMap(Map<DataComponentType<?>, Object> map) {
        this.map = map;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) map.get(type);
    }

    public int size() {
        return map.size();
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final Map<DataComponentType<?>, Object> map = new LinkedHashMap<>();

        public <T> Builder set(DataComponentType<T> type, @Nullable T value) {
            if (value != null) map.put(type, value);
            else map.remove(type);
            return this;
        }

        public DataComponentMap build() {
            return map.isEmpty() ? EMPTY : new DataComponentMap(new LinkedHashMap<>(map));
        }
    }

    @Override
    public String toString() {
        return map.toString();
    }
}
