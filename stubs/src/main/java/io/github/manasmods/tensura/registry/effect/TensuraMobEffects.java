// Stand-in for Tensura: Tensura's mob effects, registered as tensura:<name> in the mob effect registry.
package io.github.manasmods.tensura.registry.effect;

import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public final class TensuraMobEffects {
    private static final DeferredRegister<MobEffect> EFFECTS = DeferredRegister.create("tensura", Registries.MOB_EFFECT);

    public static final RegistrySupplier<MobEffect> ALLY_BOOST = register("ally_boost", MobEffectCategory.BENEFICIAL, 0xE8C547);
    public static final RegistrySupplier<MobEffect> BURDEN = register("burden", MobEffectCategory.HARMFUL, 0x5A4A3A);
    public static final RegistrySupplier<MobEffect> CURSE = register("curse", MobEffectCategory.HARMFUL, 0x3B0A45);
    public static final RegistrySupplier<MobEffect> DISINTEGRATING = register("disintegrating", MobEffectCategory.HARMFUL, 0x8A8A8A);
    public static final RegistrySupplier<MobEffect> ENERGY_BLOCKADE = register("energy_blockade", MobEffectCategory.HARMFUL, 0x2A6FDB);
    public static final RegistrySupplier<MobEffect> FATAL_POISON = register("fatal_poison", MobEffectCategory.HARMFUL, 0x2E5E1E);
    public static final RegistrySupplier<MobEffect> FEAR = register("fear", MobEffectCategory.HARMFUL, 0x1C1C1C);
    public static final RegistrySupplier<MobEffect> FRAGILITY = register("fragility", MobEffectCategory.HARMFUL, 0xC9B79C);
    public static final RegistrySupplier<MobEffect> INSPIRATION = register("inspiration", MobEffectCategory.BENEFICIAL, 0x7FDBFF);
    public static final RegistrySupplier<MobEffect> INSTANT_REGENERATION = register("instant_regeneration", MobEffectCategory.BENEFICIAL, 0xFF6F91);
    public static final RegistrySupplier<MobEffect> MAGIC_AURA = register("magic_aura", MobEffectCategory.BENEFICIAL, 0x6A5ACD);
    public static final RegistrySupplier<MobEffect> MAGIC_BARRIER = register("magic_barrier", MobEffectCategory.BENEFICIAL, 0x4169E1);
    public static final RegistrySupplier<MobEffect> MAGIC_INTERFERENCE = register("magic_interference", MobEffectCategory.HARMFUL, 0x8B008B);
    public static final RegistrySupplier<MobEffect> MOVEMENT_INTERFERENCE = register("movement_interference", MobEffectCategory.HARMFUL, 0x556B2F);
    public static final RegistrySupplier<MobEffect> PARALYSIS = register("paralysis", MobEffectCategory.HARMFUL, 0xF0E68C);
    public static final RegistrySupplier<MobEffect> PHYSICAL_BARRIER = register("physical_barrier", MobEffectCategory.BENEFICIAL, 0xB0C4DE);
    public static final RegistrySupplier<MobEffect> PRESENCE_CONCEALMENT = register("presence_concealment", MobEffectCategory.BENEFICIAL, 0x708090);
    public static final RegistrySupplier<MobEffect> PRESENCE_SENSE = register("presence_sense", MobEffectCategory.BENEFICIAL, 0xADD8E6);
    public static final RegistrySupplier<MobEffect> RAMPAGE = register("rampage", MobEffectCategory.NEUTRAL, 0xB22222);
    public static final RegistrySupplier<MobEffect> REINFORCEMENT = register("reinforcement", MobEffectCategory.BENEFICIAL, 0xCD853F);
    public static final RegistrySupplier<MobEffect> SILENCE = register("silence", MobEffectCategory.HARMFUL, 0x696969);
    public static final RegistrySupplier<MobEffect> SOUL_DRAIN = register("soul_drain", MobEffectCategory.HARMFUL, 0x40E0D0);
    public static final RegistrySupplier<MobEffect> SPATIAL_BLOCKADE = register("spatial_blockade", MobEffectCategory.HARMFUL, 0x9370DB);
    public static final RegistrySupplier<MobEffect> WARPING = register("warping", MobEffectCategory.NEUTRAL, 0xDA70D6);
    public static final RegistrySupplier<MobEffect> WIND_PROTECTION = register("wind_protection", MobEffectCategory.BENEFICIAL, 0x98FB98);

    public static void init() {
        EFFECTS.register();
    }

    private static RegistrySupplier<MobEffect> register(String name, MobEffectCategory category, int color) {
        return EFFECTS.register(name, () -> new TensuraMobEffect(category, color));
    }

    public static Holder<MobEffect> getReference(RegistrySupplier<MobEffect> effect) {
        return BuiltInRegistries.MOB_EFFECT.wrapAsHolder(effect.get());
    }

    public static class TensuraMobEffect extends MobEffect {
        public TensuraMobEffect(MobEffectCategory category, int color) {
            super(category, color);
        }
    }
}
