/*
 * Static hooks for the world law. A thread-local active user, set and cleared around an ability
 * use, lets the cooldown hook decide whose cost to rewrite. The magic and mode-change checks
 * refuse casters under an ability lock or inside a foreign domain, with exemptions for dragon
 * lords and entities holding a nether star. Soulbreaker locks the target, strips its barriers,
 * stacks debuffs, moves stored souls to the caster, and uses reflection to force off and cool down
 * its skills. enterAbilityUse must be paired with exitAbilityUse, or the entity stays set on that
 * thread and later cooldowns are rewritten for it.
 */
package com.github.prinevo.moreoverlord.handler;

import com.github.prinevo.moreoverlord.config.OverlordWildMagicConfig;
import com.github.prinevo.moreoverlord.registry.skills.OverlordDragonSkills;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

public final class OverlordDragonWorldLawHooks {
    // Entity currently using an ability, so cooldown hooks know whose cost to rewrite
    private static final ThreadLocal<LivingEntity> ACTIVE_USER = new ThreadLocal<>();

    private OverlordDragonWorldLawHooks() {}

    /**
     * exitAbilityUse removes the value rather than setting it to null, clearing the thread's slot.
     */
    public static void enterAbilityUse(LivingEntity entity) { ACTIVE_USER.set(entity); }
    public static void exitAbilityUse() { ACTIVE_USER.remove(); }
    public static LivingEntity activeAbilityUser() { return ACTIVE_USER.get(); }

    /**
     * Returns false without consulting the data when no user is active on this thread or the
     * cooldown is zero or less. Otherwise the answer comes from rewriteCooldownCost.
     */
    public static boolean rewriteCooldown(int cooldown, int mode) {
        LivingEntity entity = ACTIVE_USER.get();
        return entity != null && cooldown > 0 && OverlordDragonWorldLawData.rewriteCooldownCost(entity, cooldown);
    }

    /**
     * A caster is blocked by its own ability lock, or by standing inside any non-allied player's
     * domain in the dimension it was cast in. On the client this always returns false.
     */
    public static boolean blocksMagic(LivingEntity caster) {
        if (!(caster.level() instanceof ServerLevel level)) return false;
        if (OverlordDragonWorldLawData.hasAbilityLock(caster)) return true;
        for (ServerPlayer owner : level.players()) {
            if (!OverlordDragonWorldLawData.hasDomain(owner) || owner == caster || caster.isAlliedTo(owner)) continue;
            // Dragon lords and entities holding a nether star in either hand are exempt from every
            // domain.
            if (OverlordDragonHandler.isDragonLord(caster) || hasWorldProtection(caster)) continue;
            if (!sameDimension(owner, caster)) continue;
            Vec3 center = OverlordDragonWorldLawData.getDomainCenter(owner);
            double radius = OverlordDragonWorldLawData.getDomainRadius(owner);
            // The distance is Euclidean in three dimensions, so a domain is a sphere.
            if (caster.position().distanceTo(center) <= radius) return true;
        }
        return false;
    }

    /**
     * Unlike blocksMagic, the ability lock is checked before the server-side test, so a lock also
     * blocks when this runs on the client.
     */
    public static boolean blocksAbilityModeChange(Player player) {
        if (OverlordDragonWorldLawData.hasAbilityLock(player)) return true;
        if (!(player.level() instanceof ServerLevel level)) return false;
        for (ServerPlayer owner : level.players()) {
            if (!OverlordDragonWorldLawData.hasDomain(owner) || owner == player || player.isAlliedTo(owner)) continue;
            if (OverlordDragonHandler.isDragonLord(player) || hasWorldProtection(player)) continue;
            if (!sameDimension(owner, player)) continue;
            Vec3 center = OverlordDragonWorldLawData.getDomainCenter(owner);
            double radius = OverlordDragonWorldLawData.getDomainRadius(owner);
            if (player.position().distanceTo(center) <= radius) {
                // The refusal shows in the action bar for the first domain that contains the
                // player, and no others are checked.
                player.displayClientMessage(Component.translatable("tensuramoreoverlord.message.wild_magic.mode_locked").withStyle(ChatFormatting.RED), true);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false when the dragon body skill has not been learned.
     */
    public static boolean isDragonPhysiologyToggled(LivingEntity entity) {
        return SkillAPI.getSkillsFrom(entity).getSkill(OverlordDragonSkills.DRAGON_BODY.get())
            .map(ManasSkillInstance::isToggled).orElse(false);
    }

    /**
     * The lock is set first, then casting slowdowns and protective effects are removed, and four
     * debuffs at amplifier 8 last as long as the lock. The message shows whole seconds by integer
     * division: 100 ticks show 5, and 30 ticks show 1.
     */
    public static void applySoulbreaker(LivingEntity caster, LivingEntity target) {
        int lockTicks = OverlordWildMagicConfig.get().WorldLaw.soulbreakerLockTicks.get();
        OverlordDragonWorldLawData.lockAbilityState(target, lockTicks);
        removeCasting(target);
        target.removeEffect(TensuraMobEffects.getReference(TensuraMobEffects.WARPING));
        target.removeEffect(TensuraMobEffects.getReference(TensuraMobEffects.MAGIC_BARRIER));
        target.removeEffect(TensuraMobEffects.getReference(TensuraMobEffects.PHYSICAL_BARRIER));
        target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.SILENCE), lockTicks, 8, false, false, false));
        target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.SPATIAL_BLOCKADE), lockTicks, 8, false, false, false));
        target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.ENERGY_BLOCKADE), lockTicks, 8, false, false, false));
        target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.MAGIC_INTERFERENCE), lockTicks, 8, false, false, false));
        drainSouls(caster, target);
        breakActiveSkillState(target);
        if (target instanceof Player player) player.displayClientMessage(Component.translatable("tensuramoreoverlord.message.wild_magic.soulbreaker_locked", lockTicks / 20).withStyle(ChatFormatting.DARK_PURPLE), true);
        if (target.level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.REVERSE_PORTAL, target.getX(), target.getY() + target.getBbHeight() * 0.55D, target.getZ(), 120, target.getBbWidth(), target.getBbHeight() * 0.40D, target.getBbWidth(), 0.08D);
            level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, target.getX(), target.getY() + target.getBbHeight() * 0.55D, target.getZ(), 80, target.getBbWidth() * 0.65D, target.getBbHeight() * 0.35D, target.getBbWidth() * 0.65D, 0.05D);
        }
    }

    /**
     * The drain is capped at the target's stored souls: with 3 stored and a drain of 5, 3 are
     * moved.
     */
    private static void drainSouls(LivingEntity caster, LivingEntity target) {
        int drain = OverlordWildMagicConfig.get().WorldLaw.soulbreakerStoredSoulDrain.get();
        if (drain <= 0) return;
        IExistence targetExistence = TensuraStorages.getExistenceFrom(target);
        int taken = Math.min(targetExistence.getSoulPoints(), drain);
        if (taken <= 0) return;
        targetExistence.setSoulPoints(targetExistence.getSoulPoints() - taken);
        targetExistence.markDirty();
        IExistence casterExistence = TensuraStorages.getExistenceFrom(caster);
        // The sum is computed as a long and clamped, so a caster near Integer.MAX_VALUE does not
        // overflow.
        casterExistence.setSoulPoints((int) Math.min(Integer.MAX_VALUE, (long) casterExistence.getSoulPoints() + taken));
        casterExistence.markDirty();
    }

    /**
     * Toggled skills are switched off, and cooldowns for modes 0 to 15 are raised to at least the
     * configured value, never lowered. Temporary skills get mastery -1. If something outside the
     * inner try fails, the loop and markDirty stop, but the preset reset and sync still run.
     */
    private static void breakActiveSkillState(LivingEntity target) {
        try {
            for (ManasSkillInstance instance : SkillAPI.getSkillsFrom(target).getLearnedSkills()) {
                if (isToggled(instance)) tryInvoke(instance, "onToggleOff", target);
                for (int mode = 0; mode < 16; mode++) {
                    try { instance.setCoolDown(Math.max(instance.getCoolDown(mode), OverlordWildMagicConfig.get().WorldLaw.soulbreakerCooldownTicks.get()), mode); } catch (Throwable ignored) {}
                }
                if (isTemporary(instance)) tryInvoke(instance, "setMastery", -1.0D);
            }
            SkillAPI.getSkillsFrom(target).markDirty();
        } catch (Throwable ignored) {}
        if (target instanceof ServerPlayer player) {
            resetAbilityPresetByReflection(player);
            trySync(player);
        }
    }

    /**
     * Invokes the first public one-argument method named setActivePreset with 0; any failure
     * leaves the preset unchanged.
     */
    private static void resetAbilityPresetByReflection(ServerPlayer player) {
        try {
            Object ability = TensuraStorages.getAbilityFrom(player);
            for (Method method : ability.getClass().getMethods()) {
                if (method.getName().equals("setActivePreset") && method.getParameterCount() == 1) {
                    method.invoke(ability, 0);
                    return;
                }
            }
        } catch (Throwable ignored) {}
    }

    private static boolean isToggled(ManasSkillInstance instance) { try { return instance.isToggled(); } catch (Throwable ignored) { return false; } }
    private static boolean isTemporary(ManasSkillInstance instance) { try { return instance.isTemporarySkill(); } catch (Throwable ignored) { return false; } }
    /**
     * Tries each public method with the given name and arity until one succeeds. Parameter types
     * are not matched, so an overload with the wrong types throws and the next one is tried.
     * Primitive arguments arrive boxed.
     */
    private static void tryInvoke(Object object, String name, Object... args) {
        for (Method method : object.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                try { method.invoke(object, args); return; } catch (Throwable ignored) {}
            }
        }
    }

    // Strips Tensura's casting slowdown modifiers from movement speed
    private static void removeCasting(LivingEntity entity) {
        // Entities without a movement speed attribute have nothing to strip.
        AttributeInstance movement = entity.getAttribute(Attributes.MOVEMENT_SPEED);
        if (movement == null) return;
        // The ids are collected into a list before removal, so the modifier collection is not
        // changed while it is being streamed.
        List<ResourceLocation> remove = movement.getModifiers().stream()
            .map(modifier -> modifier.id())
            .filter(resource -> resource.getNamespace().equals("tensura") && resource.getPath().endsWith("casting"))
            .toList();
        for (ResourceLocation id : remove) movement.removeModifier(id);
    }

    private static boolean sameDimension(LivingEntity owner, LivingEntity target) { return target.level().dimension().location().toString().equals(OverlordDragonWorldLawData.getDomainDimension(owner)); }
    /**
     * A nether star in either hand grants protection from domains.
     */
    private static boolean hasWorldProtection(LivingEntity entity) { return entity.getMainHandItem().is(Items.NETHER_STAR) || entity.getOffhandItem().is(Items.NETHER_STAR); }

    // Calls the mixin-added sync method, with or without a player argument
    public static void trySync(ServerPlayer player) {
        // Tries the variant that takes a player, passing the player itself, and falls back to the
        // no-argument one. If both fail, nothing is synced and no error surfaces.
        try { player.getClass().getMethod("manasCore$sync", ServerPlayer.class).invoke(player, player); }
        catch (Throwable ignored) { try { player.getClass().getMethod("manasCore$sync").invoke(player); } catch (Throwable ignored2) {} }
    }
}
