// Stand-in for ManasCore: registered JSON configs, loaded from and saved to the config folder with gson.
package io.github.manasmods.manascore.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.JsonParseException;
import io.github.manasmods.manascore.config.api.ManasConfig;
import net.neoforged.fml.loading.FMLPaths;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ConfigRegistry {
    private static final Logger LOGGER = LoggerFactory.getLogger("ManasCore Config");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    private static final Map<Class<? extends ManasConfig>, ManasConfig> CONFIGS = new LinkedHashMap<>();

    public static Path getPath(ManasConfig config) {
        return FMLPaths.CONFIGDIR.get().resolve(config.getFileName() + ".json");
    }

    /** Registers the config, then fills it from its file, or writes the file with its defaults when missing. */
    public static synchronized <T extends ManasConfig> T registerConfig(T config) {
        CONFIGS.put(config.getClass(), config);
        Path path = getPath(config);
        if (Files.exists(path)) loadConfig(config);
        else saveConfig(config);
        return config;
    }

    @Nullable
    public static synchronized <T extends ManasConfig> T getConfig(Class<T> type) {
        return type.cast(CONFIGS.get(type));
    }

    public static synchronized void loadConfig(ManasConfig config) {
        Path path = getPath(config);
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(config.getClass(), (InstanceCreator<ManasConfig>) type -> config)
                .create();
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            gson.fromJson(reader, config.getClass());
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read config " + path, e);
        } catch (JsonParseException e) {
            LOGGER.warn("Config {} is not valid JSON, keeping the defaults: {}", path, e.getMessage());
        }
    }

    public static synchronized void saveConfig(ManasConfig config) {
        Path path = getPath(config);
        try {
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                GSON.toJson(config, writer);
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Could not write config " + path, e);
        }
    }

    public static synchronized void saveAllConfigs() {
        List<ManasConfig> configs = new ArrayList<>(CONFIGS.values());
        for (ManasConfig config : configs) saveConfig(config);
    }
}
