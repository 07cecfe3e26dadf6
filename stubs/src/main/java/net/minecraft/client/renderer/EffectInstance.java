// Stand-in for Minecraft 1.21.1: a post-pass shader program read from assets/<ns>/shaders/program/<name>.json, holding its uniforms.
package net.minecraft.client.renderer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.mojang.blaze3d.shaders.AbstractUniform;
import com.mojang.blaze3d.shaders.Uniform;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

public class EffectInstance implements AutoCloseable {
    private static final AbstractUniform DUMMY_UNIFORM = new AbstractUniform();
    private static final Set<String> UNIFORM_TYPES = Set.of("int", "float", "matrix2x2", "matrix3x3", "matrix4x4");

    private final String name;
    private final String vertexProgram;
    private final String fragmentProgram;
    private final Map<String, Uniform> uniformMap = new LinkedHashMap<>();

    public EffectInstance(String name) throws IOException {
        this.name = name;
        ResourceLocation id = ResourceLocation.parse(name);
        ResourceLocation jsonId = ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "shaders/program/" + id.getPath() + ".json");
        JsonObject json = PostChain.readJson(jsonId);
        this.vertexProgram = PostChain.string(json, "vertex");
        this.fragmentProgram = PostChain.string(json, "fragment");
        // Only checks that the .vsh and .fsh files exist; the game compiles and links them into a
        // shader program, which fails on bad source.
        requireProgram(vertexProgram, ".vsh");
        requireProgram(fragmentProgram, ".fsh");
        // Samplers and the blend mode in the JSON are not read here, while the game parses both.
        if (json.has("uniforms")) {
            for (JsonElement element : json.getAsJsonArray("uniforms")) {
                parseUniform(element.getAsJsonObject());
            }
        }
    }

    private static void requireProgram(String program, String extension) throws IOException {
        ResourceLocation id = ResourceLocation.parse(program);
        PostChain.requireResource(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "shaders/program/" + id.getPath() + extension));
    }

    private void parseUniform(JsonObject json) throws IOException {
        String uniformName = PostChain.string(json, "name");
        String type = PostChain.string(json, "type");
        if (!UNIFORM_TYPES.contains(type)) {
            throw new IOException("Invalid type '" + type + "' of uniform '" + uniformName + "' in " + name);
        }
        if (!json.has("count")) {
            throw new JsonSyntaxException("Missing count, expected to find an int");
        }
        int count = json.get("count").getAsInt();
        JsonArray values = json.getAsJsonArray("values");
        if (values == null) {
            throw new JsonSyntaxException("Missing values, expected to find a JsonArray");
        }
        if (values.size() != count && values.size() > 1) {
            throw new IOException("Invalid amount of values specified (expected " + count + ", found " + values.size() + ")");
        }
        float[] floats = new float[count];
        for (int i = 0; i < count; i++) {
            floats[i] = values.get(values.size() == 1 ? 0 : i).getAsFloat();
        }
        Uniform uniform = new Uniform(uniformName, count);
        uniform.set(floats);
        uniformMap.put(uniformName, uniform);
    }

    @Nullable
    public Uniform getUniform(String uniformName) {
        return uniformMap.get(uniformName);
    }

    public AbstractUniform safeGetUniform(String uniformName) {
        Uniform uniform = getUniform(uniformName);
        return uniform == null ? DUMMY_UNIFORM : uniform;
    }

    @Override
    public void close() {
    }
}
