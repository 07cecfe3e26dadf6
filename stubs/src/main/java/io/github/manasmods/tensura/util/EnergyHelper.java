// Stand-in for Tensura: reads and sets an entity's energy maxima (EP = max magicule + max aura).
package io.github.manasmods.tensura.util;

import io.github.manasmods.tensura.storage.TensuraStorages;
import net.minecraft.world.entity.LivingEntity;

public final class EnergyHelper {

    public static double getMaxEP(LivingEntity entity) {
        return getMaxMagicule(entity) + getMaxAura(entity);
    }

    public static double getMaxMagicule(LivingEntity entity) {
        return TensuraStorages.getExistenceFrom(entity).getMaxMagicule();
    }

    public static double getMaxAura(LivingEntity entity) {
        return TensuraStorages.getExistenceFrom(entity).getMaxAura();
    }

    public static void setMaxMagicule(LivingEntity entity, double value) {
        TensuraStorages.getExistenceFrom(entity).setMaxMagicule(value);
        TensuraStorages.getExistenceFrom(entity).markDirty();
    }

    public static void setMaxAura(LivingEntity entity, double value) {
        TensuraStorages.getExistenceFrom(entity).setMaxAura(value);
        TensuraStorages.getExistenceFrom(entity).markDirty();
    }
}
