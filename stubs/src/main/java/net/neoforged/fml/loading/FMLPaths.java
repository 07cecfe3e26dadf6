// Stand-in for NeoForge/FML: the game folders; the config folder is the setting fml.configDir (default run/config).
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR;

    public Path get() {
        return Path.of(System.getProperty("fml.configDir", "run/config"));
    }
}
