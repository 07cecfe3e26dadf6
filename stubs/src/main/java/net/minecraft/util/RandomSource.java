// Stand-in for Minecraft 1.21.1: a source of random numbers (backed by java.util.Random).
package net.minecraft.util;

import java.util.Random;

/**
 * Vanilla's RandomSource also has nextInt, nextBoolean, nextGaussian and fork.
 */
public interface RandomSource {
    static RandomSource create(long seed) {
        return new Simple(new Random(seed));
    }

    long nextLong();

    float nextFloat();

    double nextDouble();

    final class Simple implements RandomSource {
        private final Random random;

        Simple(Random random) {
            this.random = random;
        }

        @Override
        public long nextLong() {
            return random.nextLong();
        }

        @Override
        public float nextFloat() {
            return random.nextFloat();
        }

        @Override
        public double nextDouble() {
            return random.nextDouble();
        }
    }
}
