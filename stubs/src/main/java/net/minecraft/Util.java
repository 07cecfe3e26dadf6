// Stand-in for Minecraft 1.21.1: miscellaneous helpers (monotonic millisecond clock).
package net.minecraft;

public final class Util {
    private Util() {
    }

    public static long getMillis() {
        return getNanos() / 1_000_000L;
    }

    public static long getNanos() {
        return System.nanoTime();
    }

    public static long getEpochMillis() {
        return System.currentTimeMillis();
    }
}
