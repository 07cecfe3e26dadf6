// Stand-in for Minecraft 1.21.1: the current translation table; the one place translation keys are resolved.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

public abstract class Language {
    private static volatile Language instance = fromMap(Map.of());

    public static Language getInstance() {
        return instance;
    }

    public static void inject(Language language) {
        instance = language;
    }

    /** A language backed by a copy of the given key -> text map. */
    public static Language fromMap(Map<String, String> entries) {
        Map<String, String> table = new ConcurrentHashMap<>(entries);
        return new Language() {
            @Override
            public String getOrDefault(String key, String fallback) {
                return table.getOrDefault(key, fallback);
            }

            @Override
            public boolean has(String key) {
                return table.containsKey(key);
            }
        };
    }

    /** Reads one lang/<code>.json file (a flat key -> text object) as the client's language loader does. */
    public static void loadFromJson(InputStream stream, BiConsumer<String, String> output) {
        for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
            output.accept(entry.getKey(), entry.getValue().getAsString());
        }
    }

    public abstract String getOrDefault(String key, String fallback);

    public abstract boolean has(String key);

    public String getOrDefault(String key) {
        return getOrDefault(key, key);
    }
}
