/*
 * Runs a three-mode intrinsic skill usable only by entities that OverlordDragonHandler accepts as
 * dragon lords. onPressed checks that gate and the current mode's cooldown, which
 * canIgnoreCoolDown can bypass, then dispatches on the mode. Mode 0 clears three Tensura debuffs
 * and grants four 340-tick buffs. Mode 1 rallies undead-named mobs and frightens the rest in a
 * radius. Mode 2 damages, curses and pulls enemies, turning their max EP into soul points and
 * healing. Each mode ends with a mastery point and a cooldown on its own slot, and mastery raises
 * ranges, amplifiers or damage; a mode outside 0 to 2 does nothing.
 */
package com.github.prinevo.moreoverlord.ability.skill.intrinsic;

import com.github.prinevo.moreoverlord.handler.OverlordDragonData;
import com.github.prinevo.moreoverlord.handler.OverlordDragonHandler;
import com.github.prinevo.moreoverlord.util.DragonPowerHelper;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;

public class VampiricDragonLordSkill extends Skill {
    public VampiricDragonLordSkill() {
        super(SkillType.INTRINSIC);
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        return 3;
    }

    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int currentMode, boolean backward) {
        int modes = getModes(instance);
        if (backward) {
            // Adding modes before subtracting keeps the remainder non-negative: backward from 0
            // gives (0+3-1)%3 = 2, and forward from 2 gives 0.
            return (currentMode + modes - 1) % modes;
        }
        return (currentMode + 1) % modes;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        return switch (mode) {
            case 0 -> "vampiric_dragon_lord.coffin_body";
            case 1 -> "vampiric_dragon_lord.country_of_zombies";
            case 2 -> "vampiric_dragon_lord.soul_hoard_predation";
            // Modes outside 0 to 2 fall back to the parent's id.
            default -> super.getModeId(instance, mode);
        };
    }

    @NotNull
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("tensuramoreoverlord", "textures/skill/intrinsic/e2.png");
    }

    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (!OverlordDragonHandler.isDragonLord(entity)) return;
        // A mode on cooldown still runs when canIgnoreCoolDown allows it for this entity.
        if (instance.onCoolDown(mode) && !instance.canIgnoreCoolDown(entity, mode)) return;

        switch (mode) {
            case 0 -> coffinBody(instance, entity);
            case 1 -> countryOfZombies(instance, entity);
            case 2 -> soulHoardPredation(instance, entity);
        }
    }

    private void coffinBody(ManasSkillInstance instance, LivingEntity entity) {
        // The debuffs are cleared before the buffs, so the cast both cleanses and protects.
        entity.removeEffect(TensuraMobEffects.getReference(TensuraMobEffects.SOUL_DRAIN));
        entity.removeEffect(TensuraMobEffects.getReference(TensuraMobEffects.CURSE));
        entity.removeEffect(TensuraMobEffects.getReference(TensuraMobEffects.DISINTEGRATING));

        // Arguments are duration, amplifier, ambient, visible particles and icon: the buffs show
        // only an icon, and mastery raises each amplifier, here 5 to 8.
        entity.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.INSTANT_REGENERATION), 340, instance.isMastered(entity) ? 8 : 5, false, false, true));
        entity.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.PRESENCE_CONCEALMENT), 340, instance.isMastered(entity) ? 5 : 3, false, false, true));
        entity.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.MAGIC_BARRIER), 340, instance.isMastered(entity) ? 8 : 5, false, false, true));
        entity.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.PHYSICAL_BARRIER), 340, instance.isMastered(entity) ? 7 : 4, false, false, true));

        if (entity.level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.SCULK_SOUL, entity.getX(), entity.getY() + 1.0D, entity.getZ(), 160, 2.0D, 1.4D, 2.0D, 0.10D);
            level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, entity.getX(), entity.getY() + 1.2D, entity.getZ(), 120, 1.5D, 1.0D, 1.5D, 0.08D);
        }
        play(entity, TensuraSoundEvents.BUFF_ACTIVATE.get(), 1.0F, 0.42F);
        instance.addMasteryPoint(entity);
        // The slot is hard-coded to 0, matching this mode's index.
        instance.setCoolDown(20, 0);
    }

    private void countryOfZombies(ManasSkillInstance instance, LivingEntity entity) {
        // On the client side the mode returns before any cooldown or mastery change.
        if (!(entity.level() instanceof ServerLevel level)) return;
        double range = instance.isMastered(entity) ? 46.0D : 32.0D;
        int affected = 0;
        // Undead mobs are rallied and buffed, everything else is frightened
        for (Mob mob : level.getEntitiesOfClass(Mob.class, entity.getBoundingBox().inflate(range), mob -> mob.isAlive() && !mob.isAlliedTo(entity))) {
            // The entity type's registry path is matched by substring, so a "zombie_villager"
            // counts as undead while a "drowned" is frightened.
            if (isUndeadPath(BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType()).getPath().toLowerCase())) {
                // Clearing the target makes a rallied mob drop its current attack target.
                mob.setTarget(null);
                mob.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.ALLY_BOOST), 500, instance.isMastered(entity) ? 7 : 5, false, false, true));
                mob.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.MAGIC_BARRIER), 500, 3, false, false, true));
                affected++;
            } else {
                // Non-undead mobs get 180 ticks of fear with no icon shown.
                mob.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.FEAR), 180, 2, false, false, false));
            }
        }
        // Blood rite is added once per cast, however many undead were affected, and not at all
        // when none were.
        if (affected > 0) OverlordDragonData.addBloodRite(entity);

        // Particle spread scales with range: 32 × 0.28 gives about 9 blocks each way unmastered.
        level.sendParticles(ParticleTypes.SCULK_SOUL, entity.getX(), entity.getY() + 1.0D, entity.getZ(), 260, range * 0.28D, 1.8D, range * 0.28D, 0.12D);
        play(entity, TensuraSoundEvents.CAST_DARK.get(), 1.15F, 0.32F);
        instance.addMasteryPoint(entity);
        instance.setCoolDown(40, 1);
    }

    private void soulHoardPredation(ManasSkillInstance instance, LivingEntity entity) {
        if (!(entity.level() instanceof ServerLevel level)) return;
        double range = instance.isMastered(entity) ? 34.0D : 24.0D;
        // Damage is attributed to the caster.
        DamageSource source = entity.damageSources().source(TensuraDamageTypes.MAGIC_GENERIC, entity);
        // Array holder so the lambda below can accumulate the soul total
        final int[] total = new int[]{0};

        DragonPowerHelper.withDragonDegradation(entity, 6.0D, 3.0D, 5.0D, () -> {
            // The search box starts from the caster's block, not its bounding box, and the filter
            // excludes the caster, dead targets and allies.
            List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, new AABB(entity.blockPosition()).inflate(range), other -> other != entity && other.isAlive() && !other.isAlliedTo(entity));
            for (LivingEntity target : targets) {
                double maxEp = EnergyHelper.getMaxEP(target);
                // A fixed share of max EP, clamped to 250 to 250000: 100000 EP gives 4000, 1000 EP
                // is raised to 250, and the cap is reached at 6,250,000 EP.
                int soulGain = (int) Math.min(250000.0D, Math.max(250.0D, maxEp / 25.0D));
                total[0] += soulGain;
                target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.SOUL_DRAIN), 280, 7, false, false, false));
                target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.CURSE), 240, 4, false, false, false));
                target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.ENERGY_BLOCKADE), 180, 3, false, false, false));
                // Damage is 540, or 920 once mastered, passed through safeFloat.
                target.hurt(source, DragonPowerHelper.safeFloat(instance.isMastered(entity) ? 920.0D : 540.0D));
                // The pull points from the target toward the caster with length 1.6, plus a small
                // 0.18 lift.
                Vec3 pull = entity.position().subtract(target.position()).normalize().scale(1.6D).add(0.0D, 0.18D, 0.0D);
                target.setDeltaMovement(target.getDeltaMovement().add(pull));
                // Setting hurtMarked makes the server send the changed velocity to clients.
                target.hurtMarked = true;
            }
        });
        // total is read right after the helper returns, so only gains added before that return
        // count.
        int harvested = total[0];
        if (harvested > 0) {
            IExistence existence = TensuraStorages.getExistenceFrom(entity);
            // The sum is done in double and clamped, so the stored int cannot pass
            // Integer.MAX_VALUE.
            existence.setSoulPoints((int) Math.min(Integer.MAX_VALUE, (double) existence.getSoulPoints() + harvested));
            existence.markDirty();
            // One health per 250 souls, capped at max health: 4000 harvested heals 16, and each
            // target adds at least 1.
            entity.heal(Math.min(entity.getMaxHealth(), harvested / 250.0F));
        }
        level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, entity.getX(), entity.getY() + 1.0D, entity.getZ(), 240, range * 0.25D, 1.6D, range * 0.25D, 0.14D);
        play(entity, TensuraSoundEvents.CAST_DARK.get(), 1.3F, 0.38F);
        instance.addMasteryPoint(entity);
        instance.setCoolDown(30, 2);
        // The swing is shown to other players as well as the caster.
        entity.swing(InteractionHand.MAIN_HAND, true);
    }

    private static boolean isUndeadPath(String path) {
        // Substrings are matched without word boundaries, so any path containing one of these
        // words counts, such as "wither_skeleton" or "phantom".
        return path.contains("zombie") || path.contains("skeleton") || path.contains("wight") || path.contains("lich") || path.contains("undead") || path.contains("phantom") || path.contains("vampire");
    }

    private static void play(LivingEntity entity, SoundEvent sound, float volume, float pitch) {
        // A null player sends the sound to everyone nearby, the caster included.
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(), sound, SoundSource.PLAYERS, volume, pitch);
    }
}
