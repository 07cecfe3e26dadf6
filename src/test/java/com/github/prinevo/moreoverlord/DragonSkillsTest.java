/*
 * Drives the dragon race skills through SkillActivation press, hold, release and toggle calls. It
 * checks their effects on nearby mobs, on the player's attributes and abilities, on stored souls,
 * on OverlordDragonData counters, and on the cooldown left on each mode. Each test gives the
 * fixture's main player a race and a skill through become, which also holds the player floating at
 * the origin facing +z. Gravity-free mobs are placed at set distances, so range and direction can
 * be read off their health, velocity and effects. Refused or failed uses are checked to set no
 * cooldown and take no souls.
 */
package com.github.prinevo.moreoverlord;

import static com.github.prinevo.moreoverlord.ModFixture.lastMessage;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.prinevo.moreoverlord.handler.OverlordDragonData;
import com.github.prinevo.moreoverlord.registry.races.OverlordDragonRaces;
import com.github.prinevo.moreoverlord.registry.races.OverlordRaces;
import com.github.prinevo.moreoverlord.registry.skills.OverlordDragonSkills;

import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.impl.SkillActivation;
import io.github.manasmods.tensura.entity.magic.MagicCircle;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class DragonSkillsTest {
    /**
     * Floats the player at the origin with yaw and pitch 0, so "ahead" is +z in every test, and
     * returns the learned skill instance. Calling it again on the same player swaps its race.
     */
    private static ManasSkillInstance become(ServerPlayer p, RegistrySupplier<ManasRace> race, RegistrySupplier<? extends ManasSkill> skill) {
        ModFixture.race(p, race.get());
        p.setNoGravity(true);
        p.moveTo(0, 0, 0, 0, 0);
        return ModFixture.skill(p, skill);
    }

    private static Mob mob(ModFixture.World w, EntityType<Mob> type, double x, double y, double z) {
        Mob mob = new Mob(type, w.level());
        mob.setPos(x, y, z);
        // Without gravity the mob stays where placed, keeping the distances exact and its velocity
        // zero until something pushes it.
        mob.setNoGravity(true);
        w.level().addFreshEntity(mob);
        return mob;
    }

    private static boolean speedBoost(ServerPlayer p) {
        // Looks for the speed modifier by its id, which the dragon body adds only while it is on.
        return p.getAttribute(Attributes.MOVEMENT_SPEED).hasModifier(
                ResourceLocation.fromNamespaceAndPath("tensuramoreoverlord", "dragon_body_physiology_speed"));
    }

    @Test
    void dragonBodyTogglesBreathesHoardsAndRefusesThePoorRite() throws Exception {
        ModFixture.World w = ModFixture.world();
        ServerPlayer p = w.player();
        ManasSkillInstance body = become(p, OverlordDragonRaces.ANCIENT_DRAGON, OverlordDragonSkills.DRAGON_BODY);
        // Baseline step height, taken before any toggle adds to it.
        double step = p.getAttribute(Attributes.STEP_HEIGHT).getValue();

        // Toggling on adds the speed modifier, 1.25 step height, flight, and a flying speed of
        // 0.22.
        assertTrue(SkillActivation.toggle(p, body));
        assertTrue(speedBoost(p));
        assertEquals(step + 1.25, p.getAttribute(Attributes.STEP_HEIGHT).getValue(), 1e-9);
        assertTrue(p.getAbilities().mayfly);
        assertEquals(0.22F, p.getAbilities().getFlyingSpeed(), 1e-6);
        // A second toggle takes all of it back off.
        assertTrue(SkillActivation.toggle(p, body));
        assertFalse(speedBoost(p));
        assertEquals(step, p.getAttribute(Attributes.STEP_HEIGHT).getValue(), 1e-9);
        assertFalse(p.getAbilities().mayfly);
        // Edited on disk and reloaded, as a user would.
        ModFixture.withConfig("tensuramoreoverlord-dragon-races.toml",
                t -> t.replaceFirst("grantDragonFlight = \\S+", "grantDragonFlight = false"), () -> {
            // With flight disabled in the reloaded config, the body still gives its speed but no
            // flight, even after 40 ticks.
            SkillActivation.toggle(p, body);
            w.tick(40);
            assertTrue(speedBoost(p));
            assertFalse(p.getAbilities().mayfly);
            // Toggled off again inside the override, so the modes below start with the body off.
            SkillActivation.toggle(p, body);
        });

        // Mode 0: holding charges (one circle, renewed), then breathes on the zombie in front; the cow behind is spared.
        Mob zombie = mob(w, EntityType.ZOMBIE, 0, 0, 8);
        Mob cow = mob(w, EntityType.COW, 0, 0, -8);
        assertTrue(SkillActivation.press(p, body, 0, 0));
        // 31 holds, from 0 through 30. At hold 28 the charge has not yet hurt the zombie, and it
        // has left just one magic circle near the player.
        for (int held = 0; held <= 30; held++) {
            if (held == 28) {
                assertEquals(zombie.getMaxHealth(), zombie.getHealth());
                assertEquals(1, w.level().getEntitiesOfClass(MagicCircle.class, new AABB(-5, -5, -5, 5, 5, 5), c -> true).size());
            }
            assertTrue(SkillActivation.hold(p, body, held, 0));
            w.tick(1);
        }
        // Releasing after the full charge breathes: the zombie's kill is counted and mode 0 is
        // left with a cooldown of 20.
        SkillActivation.release(p, body, 31, 0, 0);
        assertEquals(1, OverlordDragonData.getBreathKills(p));
        assertEquals(cow.getMaxHealth(), cow.getHealth());
        assertEquals(20, body.getCoolDown(0));

        // Mode 1: an empty hand fails; gold ingots are consumed (at most 16) for souls.
        IExistence existence = TensuraStorages.getExistenceFrom(p);
        existence.setSoulPoints(0);
        // The empty-hand failure leaves mode 1 without a cooldown.
        SkillActivation.press(p, body, 0, 1);
        assertEquals("tensuramoreoverlord.message.dragon.hoard_mainhand_fail", lastMessage(p));
        assertEquals(0, body.getCoolDown(1));
        // Of 20 ingots, 16 are taken and 4 left. The 1600 souls are 100 per ingot, and mode 1's
        // cooldown is 5.
        ItemStack gold = new ItemStack(Items.GOLD_INGOT, 20);
        p.setItemInHand(InteractionHand.MAIN_HAND, gold);
        SkillActivation.press(p, body, 0, 1);
        assertEquals(4, gold.getCount());
        assertEquals(1600, existence.getSoulPoints());
        assertEquals(16, OverlordDragonData.getTreasureAbsorbed(p));
        assertEquals(5, body.getCoolDown(1));

        // Mode 2: 1600 stored souls are below the rite's 5000, so nothing happens.
        SkillActivation.press(p, body, 0, 2);
        assertEquals("tensuramoreoverlord.message.dragon.trial_souls", lastMessage(p));
        assertEquals(1600, existence.getSoulPoints());
        assertEquals(0, OverlordDragonData.getDominionTrials(p));
        assertEquals(0, body.getCoolDown(2));
    }

    @Test
    void dragonLordAuthorityPushesNearbyTargetsAway() {
        ModFixture.World w = ModFixture.world();
        ServerPlayer p = w.player();
        ManasSkillInstance skill = become(p, OverlordDragonRaces.PLATINUM_DRAGON_LORD, OverlordDragonSkills.DRAGON_LORD_AUTHORITY);
        // Along +x, the zombie at 10 blocks is in range and the one at 40 is not.
        Mob near = mob(w, EntityType.ZOMBIE, 10, 0, 0);
        Mob far = mob(w, EntityType.ZOMBIE, 40, 0, 0);

        assertTrue(SkillActivation.press(p, skill, 0, 0));
        // The near zombie is thrown 2.6 away from the player along +x and 0.35 up, and held by a
        // spatial blockade; the far one is untouched.
        assertEquals(2.6, near.getDeltaMovement().x, 1e-6);
        assertEquals(0.35, near.getDeltaMovement().y, 1e-6);
        assertTrue(near.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.SPATIAL_BLOCKADE)));
        assertEquals(Vec3.ZERO, far.getDeltaMovement());
        assertFalse(far.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.SPATIAL_BLOCKADE)));
        // The user gains a magic barrier, and mode 0 is left with a cooldown of 50.
        assertTrue(p.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.MAGIC_BARRIER)));
        assertEquals(50, skill.getCoolDown(0));
    }

    @Test
    void vampiricDragonLordDrainsSoulsFromTargetsInRange() {
        ModFixture.World w = ModFixture.world();
        ServerPlayer p = w.player();
        ManasSkillInstance skill = become(p, OverlordDragonRaces.VAMPIRIC_DRAGON_LORD, OverlordDragonSkills.VAMPIRIC_DRAGON_LORD);
        // The ender dragon 10 blocks away holds 100000 max magicule; the cow at 40 is out of
        // range.
        Mob near = mob(w, EntityType.ENDER_DRAGON, 10, 0, 0);
        EnergyHelper.setMaxMagicule(near, 100_000);
        Mob far = mob(w, EntityType.COW, 40, 0, 0);
        IExistence existence = TensuraStorages.getExistenceFrom(p);
        existence.setSoulPoints(0);

        assertTrue(SkillActivation.press(p, skill, 0, 2));
        // Max EP 100000 / 25 souls; 540 damage kills the 200-health dragon.
        assertEquals(4000, existence.getSoulPoints());
        assertFalse(near.isAlive());
        assertTrue(near.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.SOUL_DRAIN)));
        assertEquals(far.getMaxHealth(), far.getHealth());
        assertFalse(far.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.SOUL_DRAIN)));
        // The drain leaves mode 2 a cooldown of 30.
        assertEquals(30, skill.getCoolDown(2));
    }

    @Test
    void catastropheDragonLordCollapsesRealityAhead() {
        ModFixture.World w = ModFixture.world();
        ServerPlayer p = w.player();
        ManasSkillInstance skill = become(p, OverlordDragonRaces.CATASTROPHE_DRAGON_LORD, OverlordDragonSkills.CATASTROPHE_DRAGON_LORD);
        // Looking along +z, the collapse centres 34 blocks ahead of the eyes.
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-3, -2, 31), new BlockPos(3, 4, 37))) {
            // The block runs from x -3 to 3, y -2 to 4 and z 31 to 37, centred on z 34. A bedrock
            // floor at y -2 sits under six layers of stone, 7 * 7 * 6 = 294 stone blocks in all.
            w.level().setBlock(pos.immutable(), (pos.getY() == -2 ? Blocks.BEDROCK : Blocks.STONE).defaultBlockState(), 3);
        }
        // The zombie at z 34 stands at the centre of the collapse; the one at z 60 is outside it.
        Mob near = mob(w, EntityType.ZOMBIE, 0, 0, 34);
        Mob far = mob(w, EntityType.ZOMBIE, 0, 0, 60);

        assertTrue(SkillActivation.press(p, skill, 0, 1));
        long stone = 0;
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-3, -2, 31), new BlockPos(3, 4, 37))) {
            // The bedrock layer must come through intact, while the stone is only counted.
            if (pos.getY() == -2) assertEquals(Blocks.BEDROCK, w.level().getBlockState(pos).getBlock());
            else if (w.level().getBlockState(pos).is(Blocks.STONE)) stone++;
        }
        assertTrue(stone < 7 * 7 * 6, "some stone is carved away");
        assertFalse(near.isAlive());
        assertEquals(far.getMaxHealth(), far.getHealth());
        // One rupture is counted, and mode 1 is left with a cooldown of 100.
        assertEquals(1, OverlordDragonData.getCalamityRuptures(p));
        assertEquals(100, skill.getCoolDown(1));
    }

    @Test
    void heavenlyDragonLordCommandsTheEcosystem() {
        ModFixture.World w = ModFixture.world();
        ServerPlayer p = w.player();
        ManasSkillInstance skill = become(p, OverlordDragonRaces.HEAVENLY_DRAGON_LORD, OverlordDragonSkills.HEAVENLY_DRAGON_LORD);
        // Zombies at 20 and 90 blocks ahead; only the near one is reached.
        Mob near = mob(w, EntityType.ZOMBIE, 0, 0, 20);
        Mob far = mob(w, EntityType.ZOMBIE, 0, 0, 90);
        // Low health makes the heal below visible.
        p.setHealth(5);

        assertTrue(SkillActivation.press(p, skill, 0, 2));
        // The near zombie is pushed 1.8 forward along +z and 1.2 down, and given Burden.
        assertEquals(new Vec3(0, -1.2, 1.8), near.getDeltaMovement());
        assertTrue(near.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.BURDEN)));
        assertEquals(Vec3.ZERO, far.getDeltaMovement());
        assertFalse(far.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.BURDEN)));
        // The user is healed to 125 or to its maximum health, whichever is lower, and gains
        // Inspiration.
        assertEquals(Math.min(p.getMaxHealth(), 125F), p.getHealth());
        assertTrue(p.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.INSPIRATION)));
        assertEquals(1, OverlordDragonData.getHeavenlyDominions(p));
        assertEquals(110, skill.getCoolDown(2));
    }

    @Test
    void theRiteChoosesItsOfferingInOrderAndPaysEachTime() {
        ModFixture.World w = ModFixture.world();
        ServerPlayer p = w.player();
        ManasSkillInstance body = become(p, OverlordDragonRaces.ANCIENT_DRAGON, OverlordDragonSkills.DRAGON_BODY);
        IExistence existence = TensuraStorages.getExistenceFrom(p);
        // 20000 souls pay for the four rites below at 5000 each, leaving 0 at the end.
        existence.setSoulPoints(20_000);

        // A bone in hand is a catalyst: the vampiric offering wins and takes one bone.
        ItemStack bones = new ItemStack(Items.BONE, 3);
        // A bone in hand is checked before any other offering.
        p.setItemInHand(InteractionHand.MAIN_HAND, bones);
        SkillActivation.press(p, body, 0, 2);
        assertEquals(2, bones.getCount());
        assertEquals(1, OverlordDragonData.getBloodRites(p));
        // Each rite leaves mode 2 a cooldown of 240, so the test ticks 240 before the next one.
        assertEquals(240, body.getCoolDown(2));
        w.tick(240);

        // Two undead are struck but fall short of three; sneaking then picks the catastrophe.
        p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // A zombie and a skeleton stand 5 blocks to either side, and a cow 5 blocks ahead.
        Mob z1 = mob(w, EntityType.ZOMBIE, 5, 0, 0);
        mob(w, EntityType.SKELETON, -5, 0, 0);
        Mob cow = mob(w, EntityType.COW, 0, 0, 5);
        p.setShiftKeyDown(true);
        SkillActivation.press(p, body, 0, 2);
        // The catastrophe kills the living cow as well as the undead zombie.
        assertFalse(z1.isAlive());
        assertFalse(cow.isAlive());
        assertEquals(1, OverlordDragonData.getBloodRites(p));
        assertEquals(1, OverlordDragonData.getCalamityRuptures(p));
        assertEquals("tensuramoreoverlord.message.dragon.catastrophe_offering", lastMessage(p));
        w.tick(240);

        // Standing at heavenlySkyY picks the heavenly offering, lower down the platinum trial.
        p.setShiftKeyDown(false);
        // y 180 is the heavenly sky height; at 179, one block lower, the rite becomes the platinum
        // trial.
        p.moveTo(0, 180, 0, 0, 0);
        SkillActivation.press(p, body, 0, 2);
        assertEquals(1, OverlordDragonData.getHeavenlyDominions(p));
        w.tick(240);
        p.moveTo(0, 179, 0, 0, 0);
        SkillActivation.press(p, body, 0, 2);
        assertEquals(1, OverlordDragonData.getDominionTrials(p));
        assertEquals(1, OverlordDragonData.getHeavenlyDominions(p));
        // The four rites have used all 20000 souls.
        assertEquals(0, existence.getSoulPoints());
    }

    @Test
    void breathReleasedEarlyIsFreeAndTheFocusedBeamStopsAtAWall() {
        ModFixture.World w = ModFixture.world();
        ServerPlayer p = w.player();
        ManasSkillInstance body = become(p, OverlordDragonRaces.ANCIENT_DRAGON, OverlordDragonSkills.DRAGON_BODY);
        // A stone wall across z 5, from x -3 to 3 and y -2 to 4.
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-3, -2, 5), new BlockPos(3, 4, 5))) {
            w.level().setBlock(pos.immutable(), Blocks.STONE.defaultBlockState(), 3);
        }
        // One cow stands before the wall at z 3, another behind it at z 9.
        Mob cow = mob(w, EntityType.COW, 0, 0, 3);
        Mob behind = mob(w, EntityType.COW, 0, 0, 9);

        SkillActivation.press(p, body, 0, 0);
        // Released after 20 holds, short of the 31 of a full charge: no breath, no cooldown, and
        // the cow is unhurt.
        for (int held = 0; held < 20; held++) SkillActivation.hold(p, body, held, 0);
        SkillActivation.release(p, body, 20, 0, 0);
        assertEquals(0, body.getCoolDown(0));
        assertEquals(cow.getMaxHealth(), cow.getHealth());

        // While sneaking, a full charge fires the focused beam, which kills the near cow but stops
        // at the wall, sparing the one behind.
        p.setShiftKeyDown(true);
        SkillActivation.press(p, body, 0, 0);
        for (int held = 0; held <= 30; held++) SkillActivation.hold(p, body, held, 0);
        SkillActivation.release(p, body, 31, 0, 0);
        assertFalse(cow.isAlive());
        assertEquals(behind.getMaxHealth(), behind.getHealth());
        // Mode 0 is left with its usual cooldown of 20.
        assertEquals(20, body.getCoolDown(0));
    }

    @Test
    void dragonSkillsAnswerOnlyToTheirRaces() {
        ModFixture.World w = ModFixture.world();
        ServerPlayer p = w.player();
        // Two become calls: the player learns the lord skill as a vampiric lord, then is made a
        // plain dragon and learns the body.
        ManasSkillInstance lord = become(p, OverlordDragonRaces.VAMPIRIC_DRAGON_LORD, OverlordDragonSkills.VAMPIRIC_DRAGON_LORD);
        ManasSkillInstance body = become(p, OverlordDragonRaces.DRAGON, OverlordDragonSkills.DRAGON_BODY);
        // 10000 souls is more than the rite's 5000, so only the race check can refuse it.
        TensuraStorages.getExistenceFrom(p).setSoulPoints(10_000);

        // No longer a lord: the learned lord skill does nothing and sets no cooldown.
        SkillActivation.press(p, lord, 0, 0);
        assertFalse(p.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.MAGIC_BARRIER)));
        assertEquals(0, lord.getCoolDown(0));
        // A young dragon line may not hold the rite, whatever its souls.
        SkillActivation.press(p, body, 0, 2);
        assertEquals("tensuramoreoverlord.message.dragon.ancient_only", lastMessage(p));
        // The refused rite takes no souls.
        assertEquals(10_000, TensuraStorages.getExistenceFrom(p).getSoulPoints());
        // Not a dragon at all: the body cannot be toggled.
        ModFixture.race(p, OverlordRaces.UNDEAD.get());
        // As undead, the body cannot be toggled and no speed modifier is applied.
        assertFalse(SkillActivation.toggle(p, body));
        assertFalse(speedBoost(p));
    }
}
