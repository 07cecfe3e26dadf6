/*
 * Tests each undead race's signature skill through SkillActivation toggle, press, hold and
 * release. The checks cover attribute modifiers, area damage, cooldowns, mastery, EP and
 * soul-point changes, and OverlordUndeadData counters. world builds a fixture with the player's
 * gravity off and a race set. mob places a 1024-health cow relative to the player, so damage reads
 * as health lost through lost. press asserts that a press works and sets the expected cooldown for
 * its mode. Toggle-on effects are also checked to stop once toggled off.
 */
package com.github.prinevo.moreoverlord;

import static com.github.prinevo.moreoverlord.ModFixture.skill;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.prinevo.moreoverlord.handler.OverlordUndeadData;
import com.github.prinevo.moreoverlord.registry.items.OverlordItems;
import com.github.prinevo.moreoverlord.registry.magic.OverlordSoulMagics;
import com.github.prinevo.moreoverlord.registry.races.OverlordRaces;
import com.github.prinevo.moreoverlord.registry.skills.Allskills;

import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.impl.SkillActivation;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.magic.SpiritualMagics;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class UndeadSkillsTest {
    /**
     * With gravity off the player keeps its height, so positions such as the charge's z offset
     * stay exact.
     */
    private static ModFixture.World world(RegistrySupplier<ManasRace> race) {
        ModFixture.World w = ModFixture.world();
        w.player().setNoGravity(true);
        ModFixture.race(w.player(), race.get());
        return w;
    }

    /** A sturdy cow dx/dz blocks from the player (the player looks along +z). */
    private static Mob mob(ModFixture.World w, double dx, double dz) {
        // 1024 health lets hits of several hundred points be measured without the cow dying.
        // addFreshEntity puts it in the level where area skills can find it.
        Mob m = new Mob(EntityType.COW, w.level());
        m.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1024.0D);
        m.setHealth(1024.0F);
        m.setNoGravity(true);
        m.moveTo(w.player().getX() + dx, w.player().getY(), w.player().getZ() + dz);
        w.level().addFreshEntity(m);
        return m;
    }

    /**
     * Only meaningful for a mob that started at full health.
     */
    private static float lost(LivingEntity e) {
        return e.getMaxHealth() - e.getHealth();
    }

    /** A press that succeeds and sets the mode's cooldown. */
    private static void press(ServerPlayer p, ManasSkillInstance s, int mode, int cooldown) {
        assertTrue(SkillActivation.press(p, s, 0, mode));
        assertEquals(cooldown, s.getCoolDown(mode));
    }

    @Test
    void undeadBodyCleansesWhileToggledAndDevours() {
        ModFixture.World w = world(OverlordRaces.DEATH_WARRIOR);
        ServerPlayer p = w.player();
        ManasSkillInstance s = skill(p, Allskills.UNDEAD_BODY);
        // Poison present before the toggle is removed when the toggle turns on. Wither added while
        // on is gone by the next tick, and after toggling off it stays.
        p.addEffect(new MobEffectInstance(MobEffects.POISON, 200));
        assertTrue(SkillActivation.toggle(p, s));
        assertFalse(p.hasEffect(MobEffects.POISON));
        p.addEffect(new MobEffectInstance(MobEffects.WITHER, 200));
        w.tick(1);
        assertFalse(p.hasEffect(MobEffects.WITHER));
        assertTrue(SkillActivation.toggle(p, s));
        p.addEffect(new MobEffectInstance(MobEffects.WITHER, 200));
        w.tick(1);
        assertTrue(p.hasEffect(MobEffects.WITHER));

        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(OverlordItems.ANCIENT_BONE_RELIC.get(), 2));
        // Pressing mode 0 with two relics in hand eats one, raises the relic counter, gives
        // mastery 1.0 and sets a 60-tick cooldown.
        press(p, s, 0, 60);
        assertEquals(1, p.getMainHandItem().getCount());
        assertEquals(1, OverlordUndeadData.getBoneRelics(p));
        assertEquals(1.0D, s.getMastery());
        // Waiting out the 60 ticks lets the second press eat the other relic.
        w.tick(60);
        assertTrue(SkillActivation.press(p, s, 0, 0));
        assertEquals(2, OverlordUndeadData.getBoneRelics(p));
    }

    @Test
    void doomedVanguardBoostsPulsesAndBreaksBones() {
        ModFixture.World w = world(OverlordRaces.DOOM_WARRIOR);
        ServerPlayer p = w.player();
        ManasSkillInstance s = skill(p, Allskills.DOOMED_VANGUARD);
        double attack = p.getAttributeValue(Attributes.ATTACK_DAMAGE);
        Mob near = mob(w, 0.0D, 4.0D);
        assertTrue(SkillActivation.toggle(p, s));
        // Toggling on multiplies attack damage by 4.15.
        assertEquals(attack * 4.15D, p.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-6);
        w.tick(20);
        // After 20 ticks the cow 4 blocks ahead has lost 42 health and carries Fragility. The
        // unchanged 42 after toggling off shows the pulses stop.
        assertEquals(42.0F, lost(near), 1e-3);
        assertTrue(near.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.FRAGILITY)));
        assertTrue(SkillActivation.toggle(p, s));
        assertEquals(attack, p.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-6);
        w.tick(20);
        assertEquals(42.0F, lost(near), 1e-3);

        near.setHealth(1024.0F);
        // The press uses the restored base attack: 70 + attack × 9.45. One press leaves the
        // vanguard mark counter at 7.
        press(p, s, 0, 17);
        assertEquals(70.0D + attack * 9.45D, lost(near), 1e-2);
        assertEquals(7, OverlordUndeadData.getVanguardMarks(p));
    }

    @Test
    void doomKnightAuthorityGuardsTauntsAndHoldsTheLastWall() {
        ModFixture.World w = world(OverlordRaces.DOOM_KNIGHT);
        ServerPlayer p = w.player();
        ManasSkillInstance s = skill(p, Allskills.DOOM_KNIGHT_AUTHORITY);
        ResourceLocation armor = ResourceLocation.fromNamespaceAndPath(TensuraMoreOverlord.MOD_ID, "doom_knight_armor");
        Mob near = mob(w, 6.0D, 0.0D);
        assertTrue(SkillActivation.toggle(p, s));
        // 196 armor is more than vanilla's cap of 30: the value ends at the cap.
        assertEquals(30.0D, p.getAttributeValue(Attributes.ARMOR), 1e-6);
        // After 20 ticks the cow 6 blocks to the side targets the player, and the player has Magic
        // Barrier.
        w.tick(20);
        assertEquals(p, near.getTarget());
        assertTrue(p.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.MAGIC_BARRIER)));
        assertTrue(SkillActivation.toggle(p, s));
        // Toggling off removes the doom_knight_armor modifier by id.
        assertFalse(p.getAttribute(Attributes.ARMOR).hasModifier(armor));

        // The press deals 56 to the cow, leaves the player 112 absorption and sets the fortress
        // guard counter to 7.
        press(p, s, 0, 85);
        assertEquals(56.0F, lost(near), 1e-3);
        assertEquals(112.0F, p.getAbsorptionAmount());
        assertEquals(7, OverlordUndeadData.getFortressGuards(p));
    }

    @Test
    void deathCavalierChargeSpeedsUpAndGallopsThroughFoes() {
        ModFixture.World w = world(OverlordRaces.DEATH_CAVALIER);
        ServerPlayer p = w.player();
        ManasSkillInstance s = skill(p, Allskills.DEATH_CAVALIER_CHARGE);
        double speed = p.getAttributeValue(Attributes.MOVEMENT_SPEED);
        assertTrue(SkillActivation.toggle(p, s));
        // Movement speed is ×4.15 while toggled and back to the base value after.
        assertEquals(speed * 4.15D, p.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-6);
        assertTrue(SkillActivation.toggle(p, s));
        assertEquals(speed, p.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-6);

        Mob inPath = mob(w, 0.0D, 10.0D);
        double z = p.getZ();
        // The charge carries the player 42 blocks along +z, through the cow at 10. The cow loses
        // 168.
        press(p, s, 0, 14);
        assertEquals(z + 42.0D, p.getZ(), 1e-6);
        assertEquals(168.0F, lost(inPath), 1e-3);
        // Knocked back once, though several steps' boxes hold it.
        assertEquals(1.4D, inPath.getDeltaMovement().y, 1e-6);
    }

    @Test
    void ghoulKingHungerFeedsAndGorges() {
        ModFixture.World w = world(OverlordRaces.GHOUL_KING);
        ServerPlayer p = w.player();
        ManasSkillInstance s = skill(p, Allskills.GHOUL_KING_HUNGER);
        double reach = p.getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE);
        p.getFoodData().setFoodLevel(6);
        assertTrue(SkillActivation.toggle(p, s));
        // Reach gains a flat 14 while toggled. Over 20 ticks food rises from 6 to 10.
        assertEquals(reach + 14.0D, p.getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE), 1e-6);
        w.tick(20);
        assertEquals(10, p.getFoodData().getFoodLevel());
        assertTrue(SkillActivation.toggle(p, s));
        assertEquals(reach, p.getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE), 1e-6);

        // At food level 5 the press eats one of three rotten flesh, sets the feast counter to 28
        // and grants Strength.
        p.getFoodData().setFoodLevel(5);
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.ROTTEN_FLESH, 3));
        press(p, s, 0, 7);
        assertEquals(2, p.getMainHandItem().getCount());
        assertEquals(28, OverlordUndeadData.getRavenousFeasts(p));
        assertTrue(p.hasEffect(MobEffects.DAMAGE_BOOST));
    }

    @Test
    void wightLordDominionAuraAndSoulSeizure() {
        ModFixture.World w = world(OverlordRaces.WIGHT_LORD);
        ServerPlayer p = w.player();
        ManasSkillInstance s = skill(p, Allskills.WIGHT_LORD_DOMINION);
        Mob near = mob(w, 0.0D, 10.0D);
        assertTrue(SkillActivation.toggle(p, s));
        w.tick(20);
        // The aura costs the cow 10 blocks ahead 49 health in 20 ticks and nothing more once
        // toggled off.
        assertEquals(49.0F, lost(near), 1e-3);
        assertTrue(SkillActivation.toggle(p, s));
        w.tick(20);
        assertEquals(49.0F, lost(near), 1e-3);

        // Puts the cow back 10 blocks ahead before the press.
        near.moveTo(p.getX(), p.getY(), p.getZ() + 10.0D);
        int souls = TensuraStorages.getExistenceFrom(p).getSoulPoints();
        // The press adds 322 damage on top of the aura's 49, 21 soul points and 7 soul seizures.
        press(p, s, 0, 17);
        assertEquals(49.0F + 322.0F, lost(near), 1e-3);
        assertEquals(souls + 21, TensuraStorages.getExistenceFrom(p).getSoulPoints());
        assertEquals(7, OverlordUndeadData.getSoulSeizures(p));
    }

    @Test
    void twinArcanaChantsAndKeepsTheSoulLedger() {
        ModFixture.World w = world(OverlordRaces.OVERLORD);
        ServerPlayer p = w.player();
        ManasSkillInstance s = skill(p, Allskills.TWIN_ARCANA);
        assertTrue(SkillActivation.toggle(p, s));
        // Chant speed is 8.75 while toggled and 0 after. The toggled ticks give mastery 1.0.
        assertEquals(8.75D, p.getAttributeValue(TensuraAttributes.CHANT_SPEED), 1e-6);
        w.tick(20);
        assertEquals(1.0D, s.getMastery());
        assertTrue(SkillActivation.toggle(p, s));
        assertEquals(0.0D, p.getAttributeValue(TensuraAttributes.CHANT_SPEED), 1e-6);

        IExistence existence = TensuraStorages.getExistenceFrom(p);
        double ep = existence.getMaxMagicule() + existence.getMaxAura();
        int souls = existence.getSoulPoints();
        // Mode 0 takes 10,000 from max magicule plus aura, adds 20,000 soul points (twice the EP
        // taken), sets the demon lord seed and sets necromantic authority to 20.
        press(p, s, 0, 2);
        assertEquals(ep - 10_000.0D, existence.getMaxMagicule() + existence.getMaxAura(), 1e-3);
        assertEquals(souls + 20_000, existence.getSoulPoints());
        assertTrue(existence.isDemonLordSeed());
        assertEquals(20, OverlordUndeadData.getNecromanticAuthority(p));
    }

    @Test
    void twinArcanaModesMissLedgerLimitsAndRaceGate() {
        ModFixture.World w = world(OverlordRaces.OVERLORD);
        ServerPlayer p = w.player();
        ManasSkillInstance s = skill(p, Allskills.TWIN_ARCANA);
        IExistence existence = TensuraStorages.getExistenceFrom(p);
        // Darkness Echo with nobody in sight spends nothing.
        assertTrue(SkillActivation.press(p, s, 0, 1));
        assertEquals(0, s.getCoolDown(1));
        assertEquals(0.0D, s.getMastery());
        Mob target = mob(w, 0.0D, 10.0D);
        Mob near = mob(w, 3.0D, 10.0D);
        // The target straight ahead loses 126 and the cow 3 blocks to its side loses 42. Mode 1
        // then cools for 25 ticks.
        assertTrue(SkillActivation.press(p, s, 0, 1));
        assertEquals(126.0F, lost(target), 1e-3);
        assertEquals(42.0F, lost(near), 1e-3);
        assertEquals(25, s.getCoolDown(1));

        // Mode 1 cooling down leaves mode 0 free. An empty aura pool puts the whole drain on
        // magicule, and 1000 base EP always stays.
        existence.setMaxMagicule(2000.0D);
        existence.setMaxAura(0.0D);
        int souls = existence.getSoulPoints();
        // Only the 1,000 magicule above the floor can go, giving 2,000 souls at the same
        // two-for-one rate. Aura ends at 1.0.
        assertTrue(SkillActivation.press(p, s, 0, 0));
        assertEquals(1000.0D, existence.getMaxMagicule(), 1e-6);
        assertEquals(1.0D, existence.getMaxAura(), 1e-6);
        assertEquals(souls + 2000, existence.getSoulPoints());
        // Two ticks clear mode 0's cooldown. Now there is nothing above the floor, so the press
        // still returns true but sets no cooldown and adds no souls.
        w.tick(2);
        assertTrue(SkillActivation.press(p, s, 0, 0));
        assertEquals(0, s.getCoolDown(0));
        assertEquals(souls + 2000, existence.getSoulPoints());

        // Another race neither toggles nor presses it.
        ModFixture.race(p, OverlordRaces.DOOM_WARRIOR.get());
        // 25 ticks let mode 1's cooldown run out, so the refusal below comes from the race gate.
        w.tick(25);
        assertFalse(SkillActivation.toggle(p, s));
        // The press returns true, but no cooldown is set and the target's loss stays at 126.
        assertTrue(SkillActivation.press(p, s, 0, 1));
        assertEquals(0, s.getCoolDown(1));
        assertEquals(126.0F, lost(target), 1e-3);
    }

    @Test
    void twinArcanaAllowsASecondCastInOneTickButNotAThird() {
        ModFixture.World w = world(OverlordRaces.OVERLORD);
        ServerPlayer p = w.player();
        ModFixture.learn(p, OverlordSoulMagics.CRY_OF_THE_BANSHEE);
        ManasSkillInstance curse = skill(p, SpiritualMagics.CURSE);
        ManasSkillInstance banshee = skill(p, OverlordSoulMagics.CRY_OF_THE_BANSHEE);
        ManasSkillInstance darkness = skill(p, SpiritualMagics.TRUE_DARKNESS);
        ManasSkillInstance bind = skill(p, SpiritualMagics.CURSE_BIND);
        // 100,000 soul points pay for the banshee release below.
        TensuraStorages.getExistenceFrom(p).setSoulPoints(100_000);
        assertTrue(SkillActivation.toggle(p, skill(p, Allskills.TWIN_ARCANA)));

        assertTrue(SkillActivation.hold(p, curse, 0, 0));
        assertTrue(casting(p, curse));
        // With Twin Arcana on, a second cast can start while Curse is still being held.
        assertTrue(SkillActivation.hold(p, banshee, 0, 0));
        assertTrue(casting(p, banshee));
        // Releasing the banshee leaves 30,000 of the 100,000 soul points and a 30-tick cooldown.
        SkillActivation.release(p, banshee, 1, 0, 0);
        assertEquals(30_000, TensuraStorages.getExistenceFrom(p).getSoulPoints());
        assertEquals(30, banshee.getCoolDown(0));

        assertTrue(SkillActivation.hold(p, darkness, 0, 0));
        // With Curse and True Darkness both casting, Curse Bind as a third cast is refused.
        assertFalse(SkillActivation.hold(p, bind, 0, 0));
        assertFalse(casting(p, bind));

        // Without the toggle the host's one-cast rule holds again.
        assertTrue(SkillActivation.toggle(p, skill(p, Allskills.TWIN_ARCANA)));
        SkillActivation.release(p, darkness, 1, 0, 0);
        // Curse is still casting, so with the toggle off True Darkness cannot start again.
        assertFalse(SkillActivation.hold(p, darkness, 0, 0));
        assertFalse(casting(p, darkness));
    }

    /**
     * A cast counts as in progress while movement speed carries the modifier named tensura:<skill
     * path>_casting.
     */
    private static boolean casting(LivingEntity e, ManasSkillInstance s) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("tensura", s.getSkillId().getPath() + "_casting");
        return e.getAttribute(Attributes.MOVEMENT_SPEED).hasModifier(id);
    }
}
