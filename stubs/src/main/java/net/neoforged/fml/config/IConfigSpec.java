// Stand-in for NeoForge/FML: a config spec the loader can load from a file.
package net.neoforged.fml.config;

import java.nio.file.Path;

public interface IConfigSpec {
    void load(Path file);
}
