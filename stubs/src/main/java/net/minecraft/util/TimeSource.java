// Stand-in for Minecraft 1.21.1: a clock read in a given unit; the nano source behind Util.getNanos.
package net.minecraft.util;

import java.util.concurrent.TimeUnit;
import java.util.function.LongSupplier;

@FunctionalInterface
public interface TimeSource {
    long get(TimeUnit unit);

    @FunctionalInterface
    interface NanoTimeSource extends TimeSource, LongSupplier {
        @Override
        default long get(TimeUnit unit) {
            return unit.convert(getAsLong(), TimeUnit.NANOSECONDS);
        }
    }
}
