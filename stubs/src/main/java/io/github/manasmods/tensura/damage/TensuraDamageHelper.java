// Stand-in for Tensura: classifies damage sources by their Tensura damage type.
package io.github.manasmods.tensura.damage;

import net.minecraft.world.damagesource.DamageSource;

public final class TensuraDamageHelper {

    public static boolean isDarkDamage(DamageSource source) {
        return source.is(TensuraDamageTypes.DARKNESS_ELEMENTAL);
    }

    public static boolean isHoly(DamageSource source) {
        return source.is(TensuraDamageTypes.HOLY);
    }

    public static boolean isLightDamage(DamageSource source) {
        return source.is(TensuraDamageTypes.LIGHT_ELEMENTAL);
    }
}
