// Stand-in for Minecraft 1.21.1: the game modes and the abilities each one gives.
package net.minecraft.world.level;

import net.minecraft.world.entity.player.Abilities;

/**
 * Adventure mode (id 2) is missing, and the instant-build and may-build flags are never set,
 * unlike the game.
 */
public enum GameType {
    SURVIVAL(0, "survival"),
    CREATIVE(1, "creative"),
    SPECTATOR(3, "spectator");

    private final int id;
    private final String name;

    GameType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void updatePlayerAbilities(Abilities abilities) {
        if (this == CREATIVE) {
            abilities.mayfly = true;
            abilities.invulnerable = true;
        } else if (this == SPECTATOR) {
            abilities.mayfly = true;
            abilities.invulnerable = true;
            abilities.flying = true;
        } else {
            abilities.mayfly = false;
            abilities.invulnerable = false;
            abilities.flying = false;
        }
    }
}
