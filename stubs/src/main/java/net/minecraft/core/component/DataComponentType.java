// Stand-in for Minecraft 1.21.1: the type (key) of a data component stored on items.
package net.minecraft.core.component;

import net.minecraft.core.registries.BuiltInRegistries;

public interface DataComponentType<T> {
    static <T> Builder<T> builder() {
        return new Builder<>();
    }

    class Builder<T> {
        public DataComponentType<T> build() {
            return new Simple<>();
        }
    }

    class Simple<T> implements DataComponentType<T> {
        @Override
        public String toString() {
            Object key = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(this);
            return key != null ? key.toString() : super.toString();
        }
    }
}
