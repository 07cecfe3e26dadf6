// Stand-in for blaze3d: base of shader uniforms; the plain one (returned for unknown names) ignores writes.
package com.mojang.blaze3d.shaders;

public class AbstractUniform {
    public void set(float x) {
    }

    public void set(float x, float y) {
    }

    public void set(float x, float y, float z) {
    }

    public void set(float x, float y, float z, float w) {
    }

    public void set(float[] values) {
    }
}
