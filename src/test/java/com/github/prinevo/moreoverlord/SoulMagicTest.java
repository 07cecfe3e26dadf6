/*
 * Drives the five soul magic spells through the hold-then-release key cycle against a high-health
 * villager. For each spell it checks the soul cost, damage, effect, cooldown and mastery, and that
 * the charge modifiers are added during the hold and removed on release. It also checks that
 * failed casts take nothing, and that Fallen Down breaks ground only under mobGriefing. setUp
 * builds a new world and villager and stores them in fields that hold, release and souls read, so
 * setUp must run before those helpers. Costs are in visible souls, and setUp stores soul points at
 * 1000 per visible soul.
 */
package com.github.prinevo.moreoverlord;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.prinevo.moreoverlord.ability.magic.soul.SoulMagic;
import com.github.prinevo.moreoverlord.ability.magic.soul.SoulSpell;
import com.github.prinevo.moreoverlord.registry.magic.OverlordSoulMagics;

import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.impl.SkillActivation;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.storage.TensuraStorages;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class SoulMagicTest {
    /**
     * These fields are reassigned by every setUp call, and the helpers act on whichever world and
     * target are current.
     */
    private ModFixture.World world;
    private Mob target;

    /** The caster at the origin looking south (+z), a villager of 1024 health 5 blocks ahead. */
    private ManasSkillInstance setUp(RegistrySupplier<SoulMagic> magic, int souls) {
        world = ModFixture.world();
        ServerPlayer caster = world.player();
        // Yaw 0 faces +z, so the villager at z 5.5 stands five blocks straight ahead on the same
        // x.
        caster.moveTo(0.5, 64, 0.5, 0, 0);
        target = EntityType.VILLAGER.create(world.level());
        // Yaw 180 turns the villager to face the caster.
        target.moveTo(0.5, 64, 5.5, 180, 0);
        // The base max health is raised before setHealth, because setHealth is clamped to the
        // current max health.
        target.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1024);
        target.setHealth(1024);
        world.level().addFreshEntity(target);
        ManasSkillInstance instance = ModFixture.learn(caster, magic);
        // Souls are set after learning the magic, so the amount a test chooses is what the cast
        // sees.
        TensuraStorages.getExistenceFrom(caster).setSoulPoints(souls);
        return instance;
    }

    private void hold(ManasSkillInstance instance, int ticks) {
        for (int t = 0; t < ticks; t++) {
            // One hold call per tick, passing the running tick count t. Holding for n ticks makes
            // calls with t from 0 to n minus 1.
            SkillActivation.hold(world.player(), instance, t, 0);
        }
    }

    private void release(ManasSkillInstance instance, int ticks) {
        // Release is passed the total number of ticks held.
        SkillActivation.release(world.player(), instance, ticks, 0, 0);
    }

    private int souls() {
        return TensuraStorages.getExistenceFrom(world.player()).getSoulPoints();
    }

    private static ResourceLocation degradation(SoulSpell spell) {
        // The id of the resistance degradation modifier a spell adds while charging, built from
        // the spell id, for example soul_magic_black_hole_resistance_degradation.
        return ResourceLocation.fromNamespaceAndPath("tensuramoreoverlord", "soul_magic_" + spell.id() + "_resistance_degradation");
    }

    record Case(RegistrySupplier<SoulMagic> magic, SoulSpell spell, double damage, RegistrySupplier<MobEffect> effect) {
    }

    @Test
    void chargedReleaseCastsEachSpell() {
        // The mod must be loaded before cfg() values are read in the loop.
        ModFixture.mod();
        for (Case c : List.of(
                new Case(OverlordSoulMagics.GRASP_HEART, SoulSpell.GRASP_HEART, 520, TensuraMobEffects.PARALYSIS),
                // 360 x (1 - 5 / 18) + 140 at five blocks.
                new Case(OverlordSoulMagics.CRY_OF_THE_BANSHEE, SoulSpell.CRY_OF_THE_BANSHEE, 400, TensuraMobEffects.FEAR),
                // Centred on the target: 260 x (1 - 1 / 13).
                new Case(OverlordSoulMagics.BLACK_HOLE, SoulSpell.BLACK_HOLE, 240, TensuraMobEffects.MOVEMENT_INTERFERENCE),
                // Far more than the target's health.
                new Case(OverlordSoulMagics.FALLEN_DOWN, SoulSpell.FALLEN_DOWN, 1024, TensuraMobEffects.FRAGILITY),
                new Case(OverlordSoulMagics.REALITY_SLASH, SoulSpell.REALITY_SLASH, 340 * 0.82, TensuraMobEffects.SPATIAL_BLOCKADE))) {
            int cost = c.spell().cfg().soulCost.get();
            int castTicks = c.spell().cfg().castTicks.get();
            // Points are set to the cost times 1000 plus 5, so a correctly paid cast leaves
            // exactly 5. For a cost of 3 that is 3005 points before the cast and 5 after.
            ManasSkillInstance instance = setUp(c.magic(), cost * 1000 + 5);
            // The charge slow is a movement speed modifier in the tensura namespace, named after
            // the spell id plus "_casting".
            ResourceLocation casting = ResourceLocation.fromNamespaceAndPath("tensura", c.spell().id() + "_casting");
            hold(instance, castTicks);
            // The charge slows the caster and degrades its resistance until the key is released.
            assertTrue(world.player().getAttribute(Attributes.MOVEMENT_SPEED).hasModifier(casting), c.spell().id());
            assertTrue(world.player().getAttribute(TensuraAttributes.RESISTANCE_DEGRADATION).hasModifier(degradation(c.spell())));
            release(instance, castTicks);

            assertEquals(5, souls(), c.spell().id());
            // A tolerance of 0.01 is used because expected damage such as 340 × 0.82 = 278.8 is a
            // double, while health is a float.
            assertEquals(1024 - c.damage(), target.getHealth(), 0.01, c.spell().id());
            assertTrue(target.hasEffect(TensuraMobEffects.getReference(c.effect())), c.spell().id());
            // Mode 0's cooldown must equal the configured cooldownTicks for the spell.
            assertEquals((int) c.spell().cfg().cooldownTicks.get(), instance.getCoolDown(0), c.spell().id());
            // A single successful cast raises mastery from 0 to 1.
            assertEquals(1, instance.getMastery());
            assertFalse(world.player().getAttribute(Attributes.MOVEMENT_SPEED).hasModifier(casting));
            assertFalse(world.player().getAttribute(TensuraAttributes.RESISTANCE_DEGRADATION).hasModifier(degradation(c.spell())));
        }
    }

    /**
     * A failed cast must leave souls, target health, cooldown and mastery all at their starting
     * values.
     */
    private void assertNothingTaken(ManasSkillInstance instance, int souls) {
        assertEquals(souls, souls());
        assertEquals(1024, target.getHealth());
        assertEquals(0, instance.getCoolDown(0));
        assertEquals(0, instance.getMastery());
    }

    @Test
    void failedCastsTakeNothing() {
        ModFixture.mod();
        // Released one tick before the cast time.
        int castTicks = SoulSpell.BLACK_HOLE.cfg().castTicks.get();
        ManasSkillInstance blackHole = setUp(OverlordSoulMagics.BLACK_HOLE, 1_000_000);
        // Holding and releasing one tick short of castTicks must not cast.
        hold(blackHole, castTicks - 1);
        release(blackHole, castTicks - 1);
        assertNothingTaken(blackHole, 1_000_000);

        // One soul point short of the cost.
        int short1 = SoulSpell.BLACK_HOLE.cfg().soulCost.get() * 1000 - 1;
        // The same world and instance are reused here, since the short release left no cooldown to
        // block the next cast.
        TensuraStorages.getExistenceFrom(world.player()).setSoulPoints(short1);
        hold(blackHole, castTicks);
        release(blackHole, castTicks);
        assertNothingTaken(blackHole, short1);
        // The level records the sounds it plays, so this checks that the cost failure played the
        // generic cast-fail sound.
        assertTrue(world.level().playedSounds.stream().anyMatch(s -> s.sound() == TensuraSoundEvents.GENERIC_CAST_FAIL.get()));

        // Grasp Heart looking away from every target.
        ManasSkillInstance grasp = setUp(OverlordSoulMagics.GRASP_HEART, 100_000);
        // Yaw 180 faces -z, away from the villager standing at +z.
        world.player().setYRot(180);
        hold(grasp, castTicks);
        release(grasp, castTicks);
        assertNothingTaken(grasp, 100_000);

        // Reality Slash against a block half a block from the eye fails after paying and is refunded.
        ManasSkillInstance slash = setUp(OverlordSoulMagics.REALITY_SLASH, 100_000);
        // Flag 3 updates neighbours and sends the change to clients. From the caster at z 0.5, the
        // stone block starting at z 1 is half a block ahead at eye height.
        world.level().setBlock(new BlockPos(0, 65, 1), Blocks.STONE.defaultBlockState(), 3);
        hold(slash, castTicks);
        release(slash, castTicks);
        // Souls end back at 100 000 because the failed slash refunds what it took.
        assertNothingTaken(slash, 100_000);
    }

    @Test
    void fallenDownBreaksBlocksOnlyUnderMobGriefing() throws Exception {
        ModFixture.withConfig("tensuramoreoverlord-soul-magic.toml", original -> {
            // Only the Fallen Down section is edited, from its header to the next '[', so other
            // spells with the same grief lines keep their values. A chance of 1.0 and a radius of
            // 2.0 make the break certain within range.
            int at = original.indexOf("[soul_magic.fallen_down]");
            int end = original.indexOf('[', at + 1);
            return original.substring(0, at) + original.substring(at, end)
                    .replace("griefChance = 0.0", "griefChance = 1.0").replace("griefRadius = 0.0", "griefRadius = 2.0")
                    + original.substring(end);
        }, () -> {
            int castTicks = SoulSpell.FALLEN_DOWN.cfg().castTicks.get();
            // Each rule value gets a fresh world from setUp, so the stone and target from the
            // first run do not carry over.
            for (boolean griefing : new boolean[] {false, true}) {
                ManasSkillInstance instance = setUp(OverlordSoulMagics.FALLEN_DOWN, 1_000_000);
                // The server is passed so that the rule change is applied through the server.
                world.level().getGameRules().getRule(GameRules.RULE_MOBGRIEFING).set(griefing, world.server());
                // The ground under the target, one block from the blast centre.
                BlockPos ground = new BlockPos(0, 63, 5);
                world.level().setBlock(ground, Blocks.STONE.defaultBlockState(), 3);
                hold(instance, castTicks);
                release(instance, castTicks);
                // The stone turns to air only in the run with mobGriefing on.
                assertEquals(griefing, world.level().getBlockState(ground).isAir());
                // The target is set on fire whether or not griefing is on.
                assertTrue(target.getRemainingFireTicks() > 0);
            }
        });
    }
}
