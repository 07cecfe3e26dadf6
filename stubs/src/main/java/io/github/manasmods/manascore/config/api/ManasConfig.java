// Stand-in for ManasCore: base class of JSON configs; public fields are the settings.
package io.github.manasmods.manascore.config.api;

public abstract class ManasConfig {
    /** File name (without .json) under the config folder; may contain sub folders. */
    public abstract String getFileName();
}
