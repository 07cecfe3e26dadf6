// Stand-in for Minecraft 1.21.1: what caused an entity move.
package net.minecraft.world.entity;

public enum MoverType {
    SELF,
    PLAYER
}
