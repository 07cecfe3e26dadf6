// Stand-in for blaze3d: a named shader uniform holding its float values instead of uploading them.
package com.mojang.blaze3d.shaders;

import java.util.Arrays;

public class Uniform extends AbstractUniform {
    private final String name;
    private final float[] values;

    public Uniform(String name, int count) {
        this.name = name;
        this.values = new float[Math.max(1, count)];
    }

    public float[] getValues() {
        return Arrays.copyOf(values, values.length);
    }

    @Override
    public void set(float x) {
        put(x);
    }

    @Override
    public void set(float x, float y) {
        put(x, y);
    }

    @Override
    public void set(float x, float y, float z) {
        put(x, y, z);
    }

    @Override
    public void set(float x, float y, float z, float w) {
        put(x, y, z, w);
    }

    @Override
    public void set(float[] newValues) {
        // A too-short array throws here, while Minecraft's Uniform logs a warning and ignores the
        // call.
        if (newValues.length < values.length) {
            throw new IllegalArgumentException("Uniform " + name + " needs " + values.length + " values, got " + newValues.length);
        }
        put(Arrays.copyOf(newValues, values.length));
    }

    private void put(float... newValues) {
        System.arraycopy(newValues, 0, values, 0, Math.min(newValues.length, values.length));
    }

    @Override
    public String toString() {
        return name + Arrays.toString(values);
    }
}
