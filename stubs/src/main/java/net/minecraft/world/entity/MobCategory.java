// Stand-in for Minecraft 1.21.1: the spawn category of an entity type.
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER("monster", false),
    CREATURE("creature", true),
    AMBIENT("ambient", true),
    WATER_CREATURE("water_creature", true),
    MISC("misc", true);

    private final String name;

    MobCategory(String name, boolean isFriendly) {
        this.name = name;
    }
}
