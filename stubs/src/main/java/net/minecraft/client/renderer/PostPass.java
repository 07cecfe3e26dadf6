// Stand-in for Minecraft 1.21.1: one pass of a post chain (program + in/out targets); process() sets the frame uniforms.
package net.minecraft.client.renderer;

import org.joml.Matrix4f;

public class PostPass implements AutoCloseable {
    private final String name;
    private final EffectInstance effect;
    private int processCount;

    public PostPass(String name, EffectInstance effect, String inTarget, String outTarget) {
        this.name = name;
        this.effect = effect;
    }

    /**
     * Only sets uniforms, with InSize and OutSize both taken from width and height; Minecraft
     * reads the sizes of its in and out targets, binds them and draws.
     */
    public void process(float time, int width, int height) {
        float[] projection = new float[16];
        new Matrix4f().setOrtho(0.0F, width, 0.0F, height, 0.1F, 1000.0F).get(projection);
        effect.safeGetUniform("ProjMat").set(projection);
        effect.safeGetUniform("InSize").set((float) width, (float) height);
        effect.safeGetUniform("OutSize").set((float) width, (float) height);
        effect.safeGetUniform("Time").set(time);
        effect.safeGetUniform("ScreenSize").set((float) width, (float) height);
        processCount++;
    }

    public EffectInstance getEffect() {
        return effect;
    }

    @Override
    public void close() {
        effect.close();
    }
}
