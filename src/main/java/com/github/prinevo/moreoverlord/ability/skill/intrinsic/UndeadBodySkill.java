/*
 * Runs an undead-only intrinsic skill with two parts: a toggled passive and a pressed action that
 * consumes the held item. While toggled on, each server tick strips poison, hunger, wither and
 * short weakness, and a low-health holder heals now and then. A press checks the server side,
 * undead status and the mode's cooldown, then devour matches the main-hand item against three
 * items. A matched item loses one from its stack, adds progress through OverlordUndeadData, runs
 * finish for cleanse, mastery, cooldown, sound and particles, then syncs the data to a server
 * player. Any other item changes nothing, so no cooldown or mastery is spent.
 */
package com.github.prinevo.moreoverlord.ability.skill.intrinsic;

import com.github.prinevo.moreoverlord.handler.OverlordUndeadData;
import com.github.prinevo.moreoverlord.handler.OverlordUndeadHandler;
import com.github.prinevo.moreoverlord.registry.items.OverlordItems;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.registry.particle.TensuraParticleTypes;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.NotNull;

public class UndeadBodySkill extends OverlordIntrinsicSkillBase {
    @Override
    public int getModes(ManasSkillInstance instance) {
        // With one mode, getModeId ignores its argument and every press uses the same cooldown
        // slot.
        return 1;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        return "undead_body.remnant_devour";
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return OverlordUndeadHandler.isOverlordUndead(entity);
    }

    @NotNull
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("tensuramoreoverlord", "textures/skill/intrinsic/e.png");
    }

    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        // Both must hold; toggling alone does not tick for a holder that is not undead.
        return instance.isToggled() && OverlordUndeadHandler.isOverlordUndead(entity);
    }

    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        if (entity.level().isClientSide() || !OverlordUndeadHandler.isOverlordUndead(entity)) return;
        stripBadBodyEffects(entity);
        // Periodic regeneration while at a quarter health or below
        if (entity.tickCount % 80 == 0 && entity.getHealth() <= entity.getMaxHealth() * 0.25F && OverlordUndeadHandler.isLowUndead(entity)) {
            entity.heal(7.0F);
        }
    }

    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {
        if (!OverlordUndeadHandler.isOverlordUndead(entity)) return;
        stripBadBodyEffects(entity);
    }

    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
    }

    /**
     * The mode doubles as the cooldown slot, so finish sets the cooldown on the same mode checked
     * here.
     */
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (entity.level().isClientSide() || !OverlordUndeadHandler.isOverlordUndead(entity)) return;
        // A press during cooldown returns silently, with no item consumed.
        if (instance.onCoolDown(mode)) return;
        devour(instance, entity, mode);
    }

    private static void devour(ManasSkillInstance instance, LivingEntity entity, int mode) {
        ItemStack held = entity.getMainHandItem();
        // The branches are exclusive and checked in this order, so one press consumes at most one
        // item.
        if (held.is(Items.ROTTEN_FLESH)) {
            held.shrink(1);
            OverlordUndeadData.addGraveFlesh(entity, 7);
            // The bonus needs 35% health or less: with 20 max health, 7 or lower gives the feasts
            // and a 14-point heal, on top of the grave flesh always added.
            if (entity.getHealth() <= entity.getMaxHealth() * 0.35F) {
                OverlordUndeadData.addRavenousFeasts(entity, 7);
                entity.heal(14.0F);
            }
            // Cooldowns grow 30, 60, 120 across the three items, and each one uses its own sound
            // pitch.
            finish(instance, entity, mode, 30, 0.55F);
            // Runs after the data changes so the synced values include this press.
            sync(entity);
        } else if (held.is(OverlordItems.ANCIENT_BONE_RELIC.get())) {
            held.shrink(1);
            OverlordUndeadData.addBoneRelics(entity, 1);
            finish(instance, entity, mode, 60, 0.75F);
            sync(entity);
        } else if (held.is(OverlordItems.CONDENSED_DEATH_SOUL.get())) {
            held.shrink(1);
            OverlordUndeadData.addCondensedSoul(entity);
            OverlordUndeadData.addNecromanticAuthority(entity, 7);
            finish(instance, entity, mode, 120, 0.35F);
            sync(entity);
        }
    }

    private static void finish(ManasSkillInstance instance, LivingEntity entity, int mode, int cooldown, float pitch) {
        stripBadBodyEffects(entity);
        instance.addMasteryPoint(entity);
        // Written to the slot onPressed checks, which keeps the cooldown gate in step.
        instance.setCoolDown(cooldown, mode);
        if (entity.level() instanceof ServerLevel level) {
            level.playSound(null, entity.getX(), entity.getY(), entity.getZ(), SoundEvents.SOUL_ESCAPE.value(), SoundSource.PLAYERS, 0.7F, pitch);
            // Soul particles rise from 60% of the bounding-box height and black fire from 45%,
            // spread by the given offsets.
            level.sendParticles(TensuraParticleTypes.SOUL.get(), entity.getX(), entity.getY() + entity.getBbHeight() * 0.60D, entity.getZ(), 45, 0.70D, 0.70D, 0.70D, 0.07D);
            level.sendParticles(TensuraParticleTypes.BLACK_FIRE.get(), entity.getX(), entity.getY() + entity.getBbHeight() * 0.45D, entity.getZ(), 28, 0.55D, 0.55D, 0.55D, 0.05D);
        }
    }

    private static void stripBadBodyEffects(LivingEntity entity) {
        entity.removeEffect(MobEffects.POISON);
        entity.removeEffect(MobEffects.HUNGER);
        entity.removeEffect(MobEffects.WITHER);
        MobEffectInstance weakness = entity.getEffect(MobEffects.WEAKNESS);
        // Weakness with 120 ticks or less left is removed; longer weakness stays.
        if (weakness != null && weakness.getDuration() <= 120) {
            entity.removeEffect(MobEffects.WEAKNESS);
        }
    }

    private static void sync(LivingEntity entity) {
        // Only server players are synced; other entities skip it.
        if (entity instanceof ServerPlayer player) OverlordUndeadHandler.syncUndeadData(player);
    }
}
