/*
 * Registers an effect-added listener that inverts instant potions for entities that
 * OverlordUndeadHandler reports as overlord undead. Instant Health deals magic damage and Instant
 * Damage heals, each scaled by amplifier, shown with particles and ended with an interrupting
 * false result. Other effects, other entities and null effects pass through.
 */
package com.github.prinevo.moreoverlord.handler;

import dev.architectury.event.EventResult;

import io.github.manasmods.manascore.skill.api.EntityEvents;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

public final class OverlordUndeadEffectEvents {
    private OverlordUndeadEffectEvents() {
    }

    public static void init() {
        EntityEvents.LIVING_EFFECT_ADDED
                .register((entity, source, changeableInstance) -> {
                    if (!(entity instanceof LivingEntity living) || !OverlordUndeadHandler.isOverlordUndead(living)) {
                        return EventResult.pass();
                    }
                    MobEffectInstance effect = changeableInstance.get();
                    if (effect == null)
                        return EventResult.pass();
                    // Negative amplifiers count as 0, and the shift is capped at 9 so it cannot
                    // overflow: amplifier 0 gives 6, 1 gives 12, 8 gives 1536, and 9 or more gives
                    // 3072, clamped to 2048.
                    int amplifier = Math.max(0, effect.getAmplifier());
                    float amount = Math.min(2048.0F, 6 << Math.min(amplifier, 9));
                    // Both branches use the same amount and return interruptFalse, which stops
                    // later listeners and gives the event a false result instead of passing.
                    if (effect.getEffect().equals(MobEffects.HEAL)) {
                        living.hurt(living.damageSources().source(DamageTypes.MAGIC), amount);
                        spawnPotionInvertParticles(living, false);
                        return EventResult.interruptFalse();
                    }
                    if (effect.getEffect().equals(MobEffects.HARM)) {
                        living.heal(amount);
                        spawnPotionInvertParticles(living, true);
                        return EventResult.interruptFalse();
                    }
                    return EventResult.pass();
                });
    }

    /**
     * Does nothing off the server level; otherwise it sends 14 soul fire flames for healing or 14
     * smoke particles for harm, at 55% of body height, spread by 35% of width and 25% of height.
     */
    private static void spawnPotionInvertParticles(LivingEntity entity, boolean healing) {
        if (!(entity.level() instanceof ServerLevel level))
            return;
        level.sendParticles(healing ? ParticleTypes.SOUL_FIRE_FLAME : ParticleTypes.SMOKE, entity.getX(),
                entity.getY() + entity.getBbHeight() * 0.55D, entity.getZ(), 14, entity.getBbWidth() * 0.35D,
                entity.getBbHeight() * 0.25D, entity.getBbWidth() * 0.35D, 0.025D);
    }
}
