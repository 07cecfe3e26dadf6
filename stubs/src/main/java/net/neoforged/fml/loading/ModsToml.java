// Stand-in for NeoForge/FML: reads the mod's META-INF/neoforge.mods.toml from the class path.
package net.neoforged.fml.loading;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public record ModsToml(String modId, String version, List<String> mixinConfigs) {
    public static ModsToml read() throws IOException {
        try (InputStream in = ClassLoader.getSystemResourceAsStream("META-INF/neoforge.mods.toml")) {
            if (in == null) {
                throw new IOException("META-INF/neoforge.mods.toml is not on the class path");
            }
            Config toml = new TomlParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8));
            List<Config> mods = toml.get("mods");
            // Only the first [[mods]] entry is used, whereas NeoForge loads every mod the file
            // lists.
            Config mod = mods.getFirst();
            List<String> mixins = new ArrayList<>();
            List<Config> entries = toml.getOrElse("mixins", List.of());
            for (Config entry : entries) {
                mixins.add(entry.get("config"));
            }
            return new ModsToml(mod.get("modId"), mod.get("version"), mixins);
        }
    }
}
