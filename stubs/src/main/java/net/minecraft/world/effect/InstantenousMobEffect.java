// Stand-in for Minecraft 1.21.1: an effect applied at once instead of over time (instant health/damage).
package net.minecraft.world.effect;

public class InstantenousMobEffect extends MobEffect {
    public InstantenousMobEffect(MobEffectCategory category, int color) {
        super(category, color, true);
    }
}
