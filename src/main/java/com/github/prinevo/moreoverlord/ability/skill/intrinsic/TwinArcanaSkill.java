/*
 * Grants overlord undead a chant-speed toggle and two pressed modes. Toggling on adds a flat
 * chant-speed modifier under CHANT and toggling off removes it, and while the skill is toggled,
 * onTick awards mastery once every 20 ticks. Pressing on the server in mode 0 runs soulLedger,
 * which turns up to 10,000 base max EP into soul points. Mode 1 runs darknessEcho, a targeted
 * darkness hit with splash damage. Both presses add necromantic authority, a mastery point and a
 * per-mode cooldown, then syncAll pushes undead data and ManasCore state to a server player.
 */
package com.github.prinevo.moreoverlord.ability.skill.intrinsic;

import com.github.prinevo.moreoverlord.handler.OverlordUndeadData;
import com.github.prinevo.moreoverlord.handler.OverlordUndeadHandler;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.particle.TensuraParticleTypes;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.ObjectSelectionHelper;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

import org.jetbrains.annotations.NotNull;

public class TwinArcanaSkill extends OverlordIntrinsicSkillBase {

    /**
     * Toggle on and toggle off share this id, so removal finds exactly the modifier that was
     * added.
     */
    private static final ResourceLocation CHANT = id("twin_arcana_chant");

    @Override
    public @NotNull ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("tensuramoreoverlord", "textures/skill/intrinsic/e.png");
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        return 2;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        // Every mode other than 1, including out-of-range values, maps to the soul ledger id.
        return mode == 1 ? "twin_arcana.darkness_echo" : "twin_arcana.soul_ledger";
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity living) {
        return OverlordUndeadHandler.isOverlord(living);
    }

    @Override
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return instance.isToggled() && OverlordUndeadHandler.isOverlord(entity);
    }

    @Override
    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        if (!instance.isToggled() || !OverlordUndeadHandler.isOverlord(entity)) {
            return;
        }

        // At 20 ticks per second this awards one mastery point per second of toggled time.
        if (entity.tickCount % 20 == 0) {
            instance.addMasteryPoint(entity);
        }
    }

    @Override
    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {
        // Only toggling on checks for overlord status; toggling off removes the modifier whatever
        // the entity now is.
        if (!OverlordUndeadHandler.isOverlord(entity)) {
            return;
        }

        // Adds 8.75 to chant speed. Because add skips an existing id, toggling on twice does not
        // stack.
        add(entity.getAttribute(TensuraAttributes.CHANT_SPEED), CHANT, 8.75D, AttributeModifier.Operation.ADD_VALUE);
    }

    @Override
    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
        remove(entity.getAttribute(TensuraAttributes.CHANT_SPEED), CHANT);
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Presses do nothing on the client, for non-overlords, or while the pressed mode's
        // cooldown runs.
        if (entity.level().isClientSide() || !OverlordUndeadHandler.isOverlord(entity) || instance.onCoolDown(mode)) {
            return;
        }

        if (mode == 1) {
            darknessEcho(instance, entity, mode);
            return;
        }

        soulLedger(instance, entity, mode);
    }

    private static void soulLedger(ManasSkillInstance instance, LivingEntity entity, int mode) {
        AttributeInstance magicule = entity.getAttribute(TensuraAttributes.MAX_MAGICULE);
        AttributeInstance aura = entity.getAttribute(TensuraAttributes.MAX_AURA);

        if (magicule == null || aura == null) {
            return;
        }

        // Negative base values count as zero, so the EP sum cannot be pulled down by a negative
        // pool.
        double baseMagicule = Math.max(0.0D, magicule.getBaseValue());
        double baseAura = Math.max(0.0D, aura.getBaseValue());
        double baseEp = baseMagicule + baseAura;
        double minimumLeft = 1_000.0D;

        // At least 1,000 EP must remain, and one 500-EP soul must fit on top, so the base EP must
        // exceed 1,500 and be finite.
        if (!Double.isFinite(baseEp) || baseEp <= minimumLeft + 500.0D) {
            return;
        }

        double available = Math.max(0.0D, baseEp - minimumLeft);
        double drainLimit = Math.min(10_000.0D, available);
        // The drain is floored to whole 500-EP souls and capped at 20 souls by the 10,000 limit.
        // For example, 5,250 magicule and 0 aura leave 4,250 available, giving 8 souls and a 4,000
        // drain.
        int visibleSouls = (int) Math.floor(drainLimit / 500.0D);

        if (visibleSouls <= 0) {
            return;
        }

        double drain = visibleSouls * 500.0D;
        // Each visible soul becomes 1,000 internal soul points, so 8 souls give 8,000.
        int internalSoulGain = safeSoulGain(visibleSouls);

        if (drain <= 0.0D || internalSoulGain <= 0) {
            return;
        }

        double magiculeDrain;
        double auraDrain;

        // The drain is split in proportion to the pools. With 3,000 magicule and 1,000 aura, 3,000
        // is available, so 6 souls drain 3,000: 2,250 from magicule and 750 from aura. That leaves
        // 750 and 250, and each result is floored at 1.
        if (baseMagicule <= 0.0D) {
            magiculeDrain = 0.0D;
            auraDrain = drain;
        } else if (baseAura <= 0.0D) {
            magiculeDrain = drain;
            auraDrain = 0.0D;
        } else {
            magiculeDrain = drain * (baseMagicule / baseEp);
            auraDrain = drain - magiculeDrain;
        }

        double newMagicule = Math.max(1.0D, baseMagicule - magiculeDrain);
        double newAura = Math.max(1.0D, baseAura - auraDrain);

        // The new maxima go both through EnergyHelper and onto the attribute base values.
        EnergyHelper.setMaxMagicule(entity, newMagicule);
        EnergyHelper.setMaxAura(entity, newAura);
        magicule.setBaseValue(newMagicule);
        aura.setBaseValue(newAura);

        IExistence existence = TensuraStorages.getExistenceFrom(entity);

        if (!existence.isDemonLordSeed()) {
            existence.setDemonLordSeed(true);
        }

        int oldSouls = existence.getSoulPoints();

        // The sum is done in double and capped at Integer.MAX_VALUE, so a large existing soul
        // count cannot overflow.
        int newSouls = (int) Math.min(
                Integer.MAX_VALUE,
                (double) oldSouls + internalSoulGain
        );

        // Current magicule and aura are lowered to the new maxima read back through EnergyHelper,
        // and markDirty follows every setter.
        existence.setMagicule(Math.min(existence.getMagicule(), EnergyHelper.getMaxMagicule(entity)));
        existence.setAura(Math.min(existence.getAura(), EnergyHelper.getMaxAura(entity)));
        existence.setSoulPoints(newSouls);
        existence.markDirty();

        // Authority is at least 7: 8 souls add 8, while 3 souls add 7.
        OverlordUndeadData.addNecromanticAuthority(entity, Math.max(7, visibleSouls));
        instance.addMasteryPoint(entity);
        instance.setCoolDown(2, mode);

        if (entity.level() instanceof ServerLevel level) {
            level.sendParticles(
                    TensuraParticleTypes.SOUL.get(),
                    entity.getX(),
                    entity.getY() + entity.getBbHeight() * 0.65,
                    entity.getZ(),
                    80,
                    1.2,
                    1.0,
                    1.2,
                    0.08
            );

            level.sendParticles(
                    TensuraParticleTypes.DARK_PURPLE_LIGHTNING_SPARK.get(),
                    entity.getX(),
                    entity.getY() + entity.getBbHeight() * 0.55,
                    entity.getZ(),
                    70,
                    0.9,
                    0.9,
                    0.9,
                    0.12
            );

            entity.level().playSound(
                    null,
                    entity.getX(),
                    entity.getY(),
                    entity.getZ(),
                    TensuraSoundEvents.ENERGY_DRAIN.get(),
                    SoundSource.PLAYERS,
                    1.0F,
                    0.55F
            );
        }

        // The message reports visible souls, not the 1,000-times internal points.
        if (entity instanceof ServerPlayer player) {
            player.displayClientMessage(Component.literal(
                    "Soul Ledger: -" + (int) drain + " Max EP, +" + visibleSouls + " souls"
            ), true);
        }

        // Syncing runs last, after every pool, soul and authority change.
        syncAll(entity);
    }
    /**
     * Above Integer.MAX_VALUE / 1000 (2,147,483), the product would overflow int, so the maximum
     * is returned instead; soulLedger itself passes at most 20.
     */
    private static int safeSoulGain(int visibleSouls) {
        if (visibleSouls <= 0) {
            return 0;
        }

        if (visibleSouls >= Integer.MAX_VALUE / 1000) {
            return Integer.MAX_VALUE;
        }

        return visibleSouls * 1000;
    }

    private static void darknessEcho(ManasSkillInstance instance, LivingEntity entity, int mode) {
        // Picks the targeted entity within 42 blocks; no target, the caster itself or a dead
        // target ends the press with no cooldown set.
        LivingEntity target = ObjectSelectionHelper.getTargetingEntity(entity, 42.0D, false, true);

        if (target == null || target == entity || !target.isAlive()) {
            return;
        }

        // The main target takes 126 darkness damage. The splash below deals 42 to each other
        // living non-ally within 7 blocks of the target's box, never to the caster.
        target.hurt(
                TensuraDamageTypes.getEntityDamageSource(
                        entity.level(),
                        TensuraDamageTypes.DARKNESS_ELEMENTAL,
                        entity
                ),
                126.0F
        );

        if (entity.level() instanceof ServerLevel level) {
            level.sendParticles(
                    ParticleTypes.SOUL_FIRE_FLAME,
                    target.getX(),
                    target.getY() + target.getBbHeight() * 0.5,
                    target.getZ(),
                    180,
                    1.4,
                    1.4,
                    1.4,
                    0.18
            );

            level.sendParticles(
                    TensuraParticleTypes.DARK_PURPLE_LIGHTNING_SPARK.get(),
                    target.getX(),
                    target.getY() + target.getBbHeight() * 0.5,
                    target.getZ(),
                    90,
                    1.2,
                    1.2,
                    1.2,
                    0.16
            );

            level.sendParticles(
                    TensuraParticleTypes.BLACK_LIGHTNING_SPARK.get(),
                    target.getX(),
                    target.getY() + target.getBbHeight() * 0.5,
                    target.getZ(),
                    55,
                    0.9,
                    0.9,
                    0.9,
                    0.1
            );

            for (LivingEntity near : level.getEntitiesOfClass(
                    LivingEntity.class,
                    target.getBoundingBox().inflate(7.0),
                    candidate -> candidate != entity && candidate != target && candidate.isAlive() && !candidate.isAlliedTo(entity)
            )) {
                near.hurt(
                        TensuraDamageTypes.getEntityDamageSource(entity.level(), TensuraDamageTypes.DARKNESS_ELEMENTAL, entity),
                        42.0F
                );
            }
        }

        OverlordUndeadData.addNecromanticAuthority(entity, 7);
        instance.addMasteryPoint(entity);
        // A hit sets a 25-tick cooldown on this mode and adds a flat 7 authority, whatever the
        // splash count.
        instance.setCoolDown(25, mode);

        syncAll(entity);
    }

    /**
     * Only server players are synced; other entities keep their changes without any sync call.
     */
    private static void syncAll(LivingEntity entity) {
        if (entity instanceof ServerPlayer player) {
            OverlordUndeadHandler.syncUndeadData(player);
            syncManasCore(player);
        }
    }

    /**
     * Tries the one-argument manasCore$sync first and returns on success. If the lookup or call
     * throws, it tries the no-argument form, and a failure there is swallowed too.
     */
    private static void syncManasCore(ServerPlayer player) {
        try {
            player.getClass().getMethod("manasCore$sync", ServerPlayer.class).invoke(player, player);
            return;
        } catch (Throwable ignored) {
        }

        try {
            player.getClass().getMethod("manasCore$sync").invoke(player);
        } catch (Throwable ignored) {
        }
    }
}
