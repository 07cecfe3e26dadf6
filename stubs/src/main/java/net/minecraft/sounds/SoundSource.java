// Stand-in for Minecraft 1.21.1: sound categories.
package net.minecraft.sounds;

/**
 * Vanilla has more categories, such as MASTER, HOSTILE and BLOCKS.
 */
public enum SoundSource {
    NEUTRAL("neutral"),
    PLAYERS("player"),
    AMBIENT("ambient");

    private final String name;

    SoundSource(String name) {
        this.name = name;
    }
}
