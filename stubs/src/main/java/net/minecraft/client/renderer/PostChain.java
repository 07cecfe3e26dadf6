// Stand-in for Minecraft 1.21.1: a post effect read from its JSON on the classpath (targets + passes), run once per frame.
package net.minecraft.client.renderer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.mojang.blaze3d.shaders.AbstractUniform;
import com.mojang.blaze3d.shaders.Uniform;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;

public class PostChain implements AutoCloseable {
    static final String MAIN_TARGET = "minecraft:main";

    private final List<PostPass> passes = new ArrayList<>();
    private final Set<String> targetNames = new LinkedHashSet<>();
    private final String name;
    private int screenWidth;
    private int screenHeight;
    private float time;
    private int processCount;

    public PostChain(ResourceLocation location) throws IOException {
        this.name = location.toString();
        JsonObject json = readJson(location);
        if (json.has("targets")) {
            for (JsonElement target : json.getAsJsonArray("targets")) {
                // Only names are kept; the game also allocates a render target for each entry,
                // using its width and height when given and the screen size otherwise.
                targetNames.add(target.isJsonObject() ? string(target.getAsJsonObject(), "name") : target.getAsString());
            }
        }
        JsonArray passArray = json.getAsJsonArray("passes");
        if (passArray != null) {
            for (JsonElement pass : passArray) {
                parsePass(pass.getAsJsonObject());
            }
        }
    }

    private void parsePass(JsonObject json) throws IOException {
        String program = string(json, "name");
        String in = string(json, "intarget");
        String out = string(json, "outtarget");
        if (!hasTarget(in)) {
            throw new IOException("Input target '" + in + "' does not exist");
        }
        if (!hasTarget(out)) {
            throw new IOException("Output target '" + out + "' does not exist");
        }
        EffectInstance effect = new EffectInstance(program);
        // The pass gets target names instead of render targets, and any auxtargets of the pass are
        // not read, unlike the game, which binds them as extra samplers.
        PostPass pass = new PostPass(program, effect, in, out);
        passes.add(pass);
        if (json.has("uniforms")) {
            for (JsonElement element : json.getAsJsonArray("uniforms")) {
                JsonObject uniformJson = element.getAsJsonObject();
                String uniformName = string(uniformJson, "name");
                AbstractUniform uniform = effect.safeGetUniform(uniformName);
                if (!(uniform instanceof Uniform)) {
                    throw new IOException("Uniform '" + uniformName + "' does not exist");
                }
                JsonArray values = uniformJson.getAsJsonArray("values");
                float[] floats = new float[values == null ? 0 : values.size()];
                for (int i = 0; i < floats.length; i++) {
                    floats[i] = values.get(i).getAsFloat();
                }
                switch (floats.length) {
                    case 0 -> {
                    }
                    case 1 -> uniform.set(floats[0]);
                    case 2 -> uniform.set(floats[0], floats[1]);
                    case 3 -> uniform.set(floats[0], floats[1], floats[2]);
                    default -> uniform.set(floats[0], floats[1], floats[2], floats[3]);
                }
            }
        }
    }

    private boolean hasTarget(String target) {
        return MAIN_TARGET.equals(target) || targetNames.contains(target);
    }

    /**
     * Only stores the size; the game also resizes the screen-sized targets and updates each pass's
     * orthographic projection.
     */
    public void resize(int width, int height) {
        this.screenWidth = width;
        this.screenHeight = height;
    }

    /** Runs every pass for one frame; ticksSinceLastFrame advances the chain's 0..20 tick clock as in the game. */
    public void process(float ticksSinceLastFrame) {
        time += ticksSinceLastFrame;
        while (time > 20.0F) {
            time -= 20.0F;
        }
        for (PostPass pass : passes) {
            pass.process(time / 20.0F, screenWidth, screenHeight);
        }
        processCount++;
    }

    public final String getName() {
        return name;
    }

    public PostPass getPass(int index) {
        return passes.get(index);
    }

    /**
     * Only passes are closed because this stub allocates no render targets; the game closes the
     * targets as well.
     */
    @Override
    public void close() {
        for (PostPass pass : passes) {
            pass.close();
        }
    }

    /**
     * Reads from the classpath under assets/<namespace>/<path>; the game reads through its
     * resource manager, so resource packs and other mods can supply or override the file.
     */
    static JsonObject readJson(ResourceLocation location) throws IOException {
        try (InputStream stream = open(location); Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            JsonElement element = JsonParser.parseReader(reader);
            if (!element.isJsonObject()) {
                throw new JsonSyntaxException("Expected a JSON object in " + location);
            }
            return element.getAsJsonObject();
        }
    }

    static void requireResource(ResourceLocation location) throws IOException {
        open(location).close();
    }

    static String string(JsonObject json, String member) {
        JsonElement element = json.get(member);
        if (element == null || !element.isJsonPrimitive()) {
            throw new JsonSyntaxException("Missing " + member + ", expected to find a string");
        }
        return element.getAsString();
    }

    private static InputStream open(ResourceLocation location) throws IOException {
        String path = "assets/" + location.getNamespace() + "/" + location.getPath();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        InputStream stream = loader == null ? null : loader.getResourceAsStream(path);
        if (stream == null) {
            stream = PostChain.class.getClassLoader().getResourceAsStream(path);
        }
        if (stream == null) {
            throw new FileNotFoundException(location.toString());
        }
        return stream;
    }
}
