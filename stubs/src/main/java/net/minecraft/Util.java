// Stand-in for Minecraft 1.21.1: miscellaneous helpers (monotonic millisecond clock).
package net.minecraft;

import net.minecraft.util.TimeSource;

public final class Util {
    public static TimeSource.NanoTimeSource timeSource = System::nanoTime;

    public static long getMillis() {
        return getNanos() / 1_000_000L;
    }

    public static long getNanos() {
        return timeSource.getAsLong();
    }
}
