// Stand-in for Minecraft 1.21.1: a clock; the nano source behind Util.getNanos.
package net.minecraft.util;

import java.util.function.LongSupplier;

public interface TimeSource {
    @FunctionalInterface
    interface NanoTimeSource extends TimeSource, LongSupplier {
    }
}
