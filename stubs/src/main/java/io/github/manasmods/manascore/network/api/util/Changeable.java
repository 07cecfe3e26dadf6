// Stand-in for ManasCore: a value that event listeners may read and replace.
package io.github.manasmods.manascore.network.api.util;

import org.jetbrains.annotations.Nullable;

public class Changeable<T> {
    @Nullable
    private T value;

    protected Changeable(@Nullable T value) {
        this.value = value;
    }

    public static <T> Changeable<T> of(@Nullable T value) {
        return new Changeable<>(value);
    }

    @Nullable
    public T get() {
        return value;
    }

    public void set(@Nullable T value) {
        this.value = value;
    }
}
