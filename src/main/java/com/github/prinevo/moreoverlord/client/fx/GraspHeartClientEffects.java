/*
 * Drives a timed client-side "grasp heart" effect made of a post-processing shader and camera
 * shake. enable starts the effect or extends a running one, registers the tick and camera-angle
 * listeners once, loads the post shader and pushes its first uniform values. Each client tick
 * counts down the remaining ticks, advances a shared time value, and derives a heartbeat pulse
 * from two sharpened sine waves scaled by fade-in, fade-out and strength. It then re-uploads the
 * uniforms and shuts the shader down when the countdown ends. The camera listener reads the same
 * static state to add yaw, pitch and roll offsets, while uniforms reach the shader by reflection.
 */
package com.github.prinevo.moreoverlord.client.fx;

import com.github.prinevo.moreoverlord.net.msg.GraspHeartEffectPayload;
import com.mojang.blaze3d.shaders.Uniform;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;

public final class GraspHeartClientEffects {
    private static final ResourceLocation POST_SHADER = ResourceLocation.fromNamespaceAndPath("tensuramoreoverlord", "shaders/post/grasp_heart_post.json");

    private static boolean initialized;
    /**
     * True only while the load left a current effect; cleared on shutdown, on load failure and
     * when the world or player is gone.
     */
    private static boolean postActive;
    /**
     * Remaining ticks; maxTicks holds the longest duration since the last reset, so maxTicks -
     * ticks gives the effect's age.
     */
    private static int ticks;
    private static int maxTicks;
    private static float strength;
    /**
     * Advanced by 0.115 every tick and never reset; it is the phase for the beats, the shake and
     * the Time uniform.
     */
    private static float time;
    private static float pulse;

    private GraspHeartClientEffects() {
    }

    /**
     * Merges with a running effect by taking the maximum of each value. Example: with ticks 10,
     * maxTicks 40 and strength 0.5, enable(30, 2.0) gives ticks 30, maxTicks 40 and strength 1.85
     * after the clamp. A duration of zero or less counts as 1.
     */
    public static void enable(final int duration, final float amount) {
        init();
        final int safeDuration = Math.max(1, duration);
        ticks = Math.max(ticks, safeDuration);
        maxTicks = Math.max(maxTicks, safeDuration);
        strength = Math.max(strength, Mth.clamp(amount, 0.0F, 1.85F));
        // The shader is reloaded on every call, and any current effect is shut down first.
        enablePostShader();
        uploadPostUniforms();
    }

    public static void enable(final GraspHeartEffectPayload payload) {
        enable(payload.duration(), payload.strength());
    }

    public static void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        NeoForge.EVENT_BUS.addListener(GraspHeartClientEffects::onClientTick);
        NeoForge.EVENT_BUS.addListener(GraspHeartClientEffects::onCameraAngles);
    }

    private static void onClientTick(final ClientTickEvent.Post event) {
        final Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || minecraft.player == null) {
            ticks = 0;
            maxTicks = 0;
            strength = 0.0F;
            pulse = 0.0F;
            postActive = false;
            return;
        }

        if (ticks > 0) {
            ticks--;
        }

        // Time advances even while no effect runs.
        time += 0.115F;

        if (maxTicks <= 0) {
            pulse = 0.0F;
            strength = 0.0F;
            return;
        }

        // Fade-in ramps over the first 5 ticks and fade-out over the last 20. Example: maxTicks 60
        // and ticks 10 give age 50, fadeIn 1 and fadeOut 0.5.
        final float age = maxTicks - ticks;
        final float fadeIn = Mth.clamp(age / 5.0F, 0.0F, 1.0F);
        final float fadeOut = Mth.clamp(ticks / 20.0F, 0.0F, 1.0F);

        // Violent heartbeat: quick pulse, sharp rest, then another panic pulse.
        final float beatA = (float) Math.pow(Math.max(0.0D, Math.sin(time * 5.8F)), 7.0D);
        // Negative half-waves are cut to zero before the power, and the high exponents leave only
        // short spikes near each peak. The second beat runs at twice the frequency and is scaled
        // to 0.56. At peak with strength 1.85 the sum 1.56 * 1.85 = 2.886 clamps to 2.
        final float beatB = (float) Math.pow(Math.max(0.0D, Math.sin(time * 11.6F + 0.74F)), 12.0D) * 0.56F;
        pulse = Mth.clamp((beatA + beatB) * fadeIn * fadeOut * strength, 0.0F, 2.0F);

        if (postActive) {
            uploadPostUniforms();
        }

        // Zeroing maxTicks makes later ticks take the early return above until enable is called
        // again.
        if (ticks <= 0) {
            if (postActive) {
                disablePostShader();
            }
            maxTicks = 0;
            strength = 0.0F;
            pulse = 0.0F;
        }
    }

    private static void onCameraAngles(final ViewportEvent.ComputeCameraAngles event) {
        // No shake while idle.
        if (ticks <= 0 || maxTicks <= 0) {
            return;
        }

        // The shake fades over the last 16 ticks, and the 0.34 base keeps the camera moving
        // between beats.
        final float life = Mth.clamp(ticks / 16.0F, 0.0F, 1.0F);
        final float kick = (0.34F + pulse * 1.85F) * life * strength;

        // Each axis uses its own frequency and phase so the axes do not move in step. With kick 1,
        // yaw peaks at 0.40, pitch at 0.28 and roll at 2.05 degrees.
        final float yaw = Mth.sin(time * 39.0F) * kick * 0.40F;
        final float pitch = Mth.sin(time * 47.0F + 1.6F) * kick * 0.28F;
        final float roll = Mth.sin(time * 33.0F + 0.35F) * kick * 2.05F;

        event.setYaw(event.getYaw() + yaw);
        event.setPitch(event.getPitch() + pitch);
        event.setRoll(event.getRoll() + roll);
    }

    private static void enablePostShader() {
        final Minecraft minecraft = Minecraft.getInstance();
        try {
            if (minecraft.gameRenderer.currentEffect() != null) {
                minecraft.gameRenderer.shutdownEffect();
            }
            minecraft.gameRenderer.loadEffect(POST_SHADER);
            // postActive follows whether an effect actually became current, not just whether
            // loadEffect returned.
            postActive = minecraft.gameRenderer.currentEffect() != null;
            uploadPostUniforms();
        } catch (Exception exception) {
            postActive = false;
            clientMessage("Grasp Heart shader failed to load. Check post json + program json paths.");
        }
    }

    private static void disablePostShader() {
        final Minecraft minecraft = Minecraft.getInstance();
        try {
            if (minecraft.gameRenderer.currentEffect() != null) {
                minecraft.gameRenderer.shutdownEffect();
            }
        } catch (Exception ignored) {
        }
        // The flag is cleared even if the shutdown threw.
        postActive = false;
    }

    private static void uploadPostUniforms() {
        final Object effect = Minecraft.getInstance().gameRenderer.currentEffect();
        if (effect == null) {
            return;
        }

        // Example: pulse 1, life 1 and strength 1 give (0.28 + 0.92) * 1 * 1 = 1.2 for the shader.
        final float life = maxTicks <= 0 ? 0.0F : Mth.clamp(ticks / 20.0F, 0.0F, 1.0F);
        final float shaderStrength = Mth.clamp((0.28F + pulse * 0.92F) * life * strength, 0.0F, 1.85F);

        // Reflection failures are swallowed, so a layout mismatch only leaves the uniforms
        // unchanged.
        try {
            for (final Object pass : getPasses(effect)) {
                final Object shader = getShader(pass);
                // The centre is fixed at the middle of the screen in normalized coordinates.
                setUniform2(shader, "Center", 0.5F, 0.5F);
                setUniform1(shader, "Strength", shaderStrength);
                setUniform1(shader, "Time", time);
                setUniform1(shader, "Pulse", pulse);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The first declared List field that is not empty is taken as the pass list; an empty list
     * makes the upload loop do nothing.
     */
    private static List<?> getPasses(final Object effect) throws IllegalAccessException {
        for (final Field field : effect.getClass().getDeclaredFields()) {
            if (List.class.isAssignableFrom(field.getType())) {
                field.setAccessible(true);
                final Object value = field.get(effect);
                if (value instanceof List<?> list && !list.isEmpty()) {
                    return list;
                }
            }
        }
        return List.of();
    }

    /**
     * A no-argument method returning a type named EffectInstance is tried before a field of that
     * type. Null means neither was found, and the setUniform methods then do nothing.
     */
    private static Object getShader(final Object pass) throws Exception {
        for (final Method method : pass.getClass().getDeclaredMethods()) {
            if (method.getParameterCount() == 0 && method.getReturnType().getSimpleName().equals("EffectInstance")) {
                method.setAccessible(true);
                return method.invoke(pass);
            }
        }

        for (final Field field : pass.getClass().getDeclaredFields()) {
            if (field.getType().getSimpleName().equals("EffectInstance")) {
                field.setAccessible(true);
                return field.get(pass);
            }
        }

        return null;
    }

    private static void setUniform1(final Object shader, final String name, final float value) throws Exception {
        if (shader == null) {
            return;
        }
        // The method is found by name among public methods, and a value is set only when the
        // result is a Uniform.
        final Method method = shader.getClass().getMethod("safeGetUniform", String.class);
        final Object uniformObject = method.invoke(shader, name);
        if (uniformObject instanceof Uniform uniform) {
            uniform.set(value);
        }
    }

    private static void setUniform2(final Object shader, final String name, final float x, final float y) throws Exception {
        if (shader == null) {
            return;
        }
        final Method method = shader.getClass().getMethod("safeGetUniform", String.class);
        final Object uniformObject = method.invoke(shader, name);
        if (uniformObject instanceof Uniform uniform) {
            uniform.set(x, y);
        }
    }

    /**
     * The message is red, goes to chat rather than the action bar, and is skipped when there is no
     * player.
     */
    private static void clientMessage(final String text) {
        final Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player != null) {
            minecraft.player.displayClientMessage(Component.literal(text).withStyle(ChatFormatting.RED), false);
        }
    }
}
