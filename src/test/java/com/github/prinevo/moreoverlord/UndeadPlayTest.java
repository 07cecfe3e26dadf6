/*
 * Drives the undead races' gameplay hooks through real game calls in a ModFixture world: kill
 * counters, soul and relic drops, damage immunity and scaling, per-tick effects, inverted instant
 * potions, respawn carry-over and soul-magic grants at login. Each test builds a fresh world and
 * sets the player's race with ModFixture.race. It then acts through hurt, addEffect, tick or
 * posted events and reads the results back through the OverlordUndeadData getters. spawn and kill
 * are package-visible so UndeadRaceTest can reuse them for real kills. drops is never reset, so
 * each drop assertion lists everything dropped so far in that test.
 */
package com.github.prinevo.moreoverlord;

import static com.github.prinevo.moreoverlord.ModFixture.race;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.prinevo.moreoverlord.client.OverlordClientData;
import com.github.prinevo.moreoverlord.handler.OverlordUndeadData;
import com.github.prinevo.moreoverlord.registry.items.OverlordItems;
import com.github.prinevo.moreoverlord.registry.magic.OverlordSoulMagics;
import com.github.prinevo.moreoverlord.registry.races.OverlordRaces;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.List;
import java.util.stream.StreamSupport;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.junit.jupiter.api.Test;

class UndeadPlayTest {
    /**
     * Every call passes the same fixed arguments to ModFixture.spawn, so mobs spawned in one test
     * appear at the same spot.
     */
    static Mob spawn(ModFixture.World w, EntityType<Mob> type) {
        return ModFixture.spawn(type, w.level(), 2, 64, 0);
    }

    /**
     * The 10,000 damage is attributed to the killer through mobAttack, so death handlers see the
     * killer. assertFalse(isAlive) makes sure later counter checks follow a real death and not a
     * survived hit. The dead mob is returned so a test can post extra events for it.
     */
    static Mob kill(ModFixture.World w, LivingEntity killer, EntityType<Mob> type) {
        Mob mob = spawn(w, type);
        mob.hurt(w.level().damageSources().mobAttack(killer), 10_000.0F);
        assertFalse(mob.isAlive());
        return mob;
    }

    /**
     * Reads the item type of every ItemEntity in the level, in the level's iteration order. Stack
     * sizes are dropped, so two identical drops in one stack would show as one entry.
     */
    private static List<Item> drops(ModFixture.World w) {
        return StreamSupport.stream(w.level().getAllEntities().spliterator(), false)
                .filter(e -> e instanceof ItemEntity).map(e -> ((ItemEntity) e).getItem().getItem()).toList();
    }

    @Test
    void killsRaiseCountersOncePerVictimAndDropSoulsAndRelics() throws Exception {
        ModFixture.World w = ModFixture.world();
        ServerPlayer p = w.player();
        race(p, OverlordRaces.SKELETON.get());
        Mob zombie = kill(w, p, EntityType.ZOMBIE);
        // Posting a second death event for the already-dead zombie checks that a victim is counted
        // once: the zombie counter stays at 1.
        NeoForge.EVENT_BUS.post(new LivingDeathEvent(zombie, w.level().damageSources().mobAttack(p)));
        kill(w, p, EntityType.COW);
        assertEquals(1, OverlordUndeadData.getZombieKills(p));
        assertEquals(1, OverlordUndeadData.getPreyKills(p));
        assertEquals(0, OverlordUndeadData.getSkeletonKills(p));
        // With the default config, ordinary kills leave nothing on the ground.
        assertEquals(List.of(), drops(w));

        Mob strong = spawn(w, EntityType.PIG);
        // Raising the pig's max magicule to 600,000 turns it into a high-EP victim. Its death adds
        // exactly one condensed death soul and one high-EP kill.
        EnergyHelper.setMaxMagicule(strong, 600_000);
        strong.hurt(w.level().damageSources().mobAttack(p), 10_000.0F);
        assertEquals(List.of(OverlordItems.CONDENSED_DEATH_SOUL.get()), drops(w));
        assertEquals(1, OverlordUndeadData.getHighEpKills(p));

        // withConfig rewrites the races TOML text only for the duration of the runnable. The regex
        // forces ancientBoneRelicDropChance to 1.0 so the relic roll cannot miss.
        ModFixture.withConfig("tensuramoreoverlord-races.toml",
                s -> s.replaceFirst("ancientBoneRelicDropChance = [0-9.]+", "ancientBoneRelicDropChance = 1.0"), () -> {
            kill(w, p, EntityType.WITHER_SKELETON);
            kill(w, p, EntityType.HUSK);
        });
        // Across both kills exactly one relic is added after the earlier soul.
        assertEquals(List.of(OverlordItems.CONDENSED_DEATH_SOUL.get(), OverlordItems.ANCIENT_BONE_RELIC.get()), drops(w));
        assertEquals(1, OverlordUndeadData.getSkeletonKills(p));
        // The wither skeleton raises the skeleton counter, while the husk leaves the zombie
        // counter at 1.
        assertEquals(1, OverlordUndeadData.getZombieKills(p));
    }

    @Test
    void undeadTakeNoMonsterHitsScaledDarkDamageAndEndureTheRest() {
        ModFixture.World w = ModFixture.world();
        ServerPlayer p = w.player();
        race(p, OverlordRaces.ZOMBIE.get());
        float max = p.getMaxHealth();
        Mob zombie = spawn(w, EntityType.ZOMBIE);
        zombie.setTarget(p);
        // A monster's melee hit on an undead player is refused: hurt returns false, health is
        // unchanged and the zombie's target is cleared.
        assertFalse(p.hurt(w.level().damageSources().mobAttack(zombie), 8.0F));
        assertEquals(max, p.getHealth());
        assertNull(zombie.getTarget());

        assertTrue(p.hurt(w.level().damageSources().source(TensuraDamageTypes.DARKNESS_ELEMENTAL), 10.0F));
        // Darkness damage of 10 takes 5.5 health, a factor of 0.55 for this race. Elemental hits
        // like this one do not add to damage endured.
        assertEquals(max - 5.5F, p.getHealth(), 1e-4);
        assertEquals(0, OverlordUndeadData.getDamageEndured(p));

        // Resetting invulnerableTime before each hit stops vanilla's hurt cooldown from swallowing
        // or shrinking the second hit.
        p.invulnerableTime = 0;
        p.hurt(w.level().damageSources().generic(), 2.5F);
        p.invulnerableTime = 0;
        p.hurt(w.level().damageSources().generic(), 0.3F);
        // The 2.5 and 0.3 generic hits give 4, which fits rounding each hit up (3 + 1). Without a
        // head item the armored counter stays at 0.
        assertEquals(4, OverlordUndeadData.getDamageEndured(p));
        assertEquals(0, OverlordUndeadData.getArmoredDamageEndured(p));
    }

    /**
     * Health lost rather than the amount requested is returned, so race multipliers show directly.
     * For example, a 10 holy hit on a skeleton returns 16.
     */
    private static float hit(LivingEntity target, DamageSource source, float amount) {
        target.invulnerableTime = 0;
        float before = target.getHealth();
        target.hurt(source, amount);
        return before - target.getHealth();
    }

    @Test
    void damageRulesDependOnRaceTierAndArmor() {
        ModFixture.World w = ModFixture.world();
        ServerPlayer p = w.player();
        DamageSources sources = w.level().damageSources();
        Mob zombie = spawn(w, EntityType.ZOMBIE);
        // Without an undead race the zombie's hit lands in full and no undead data is created.
        assertEquals(5.0F, hit(p, sources.mobAttack(zombie), 5.0F));
        assertFalse(OverlordUndeadData.hasData(p));

        race(p, OverlordRaces.SKELETON.get());
        // The multipliers depend on tier: a skeleton takes holy ×1.6 and light ×1.45, and a death
        // knight takes holy ×1.8 and light ×1.6. None of these hits counts as damage endured.
        assertEquals(16.0F, hit(p, sources.source(TensuraDamageTypes.HOLY), 10.0F), 1e-4);
        assertEquals(14.5F, hit(p, sources.source(TensuraDamageTypes.LIGHT_ELEMENTAL), 10.0F), 1e-4);
        race(p, OverlordRaces.DEATH_KNIGHT.get());
        assertEquals(18.0F, hit(p, sources.source(TensuraDamageTypes.HOLY), 10.0F), 1e-4);
        assertEquals(16.0F, hit(p, sources.source(TensuraDamageTypes.LIGHT_ELEMENTAL), 10.0F), 1e-4);
        assertEquals(0, OverlordUndeadData.getDamageEndured(p));

        // A skeleton skull in the head slot counts as armor. The 3-point generic hit then adds 3
        // to both the armored and the general endured counters.
        p.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.SKELETON_SKULL));
        hit(p, sources.generic(), 3.0F);
        assertEquals(3, OverlordUndeadData.getArmoredDamageEndured(p));
        assertEquals(3, OverlordUndeadData.getDamageEndured(p));
    }

    @Test
    void onlyUndeadKillersCountAndHowTheyKillMatters() {
        ModFixture.World w = ModFixture.world();
        ServerPlayer p = w.player();
        kill(w, p, EntityType.ZOMBIE);
        // A raceless player's kill creates no undead data at all.
        assertFalse(OverlordUndeadData.hasData(p));

        race(p, OverlordRaces.GHOUL.get());
        // At the default full food level, and not sprinting, the ghoul's first sheep kill is
        // neither a momentum kill nor a feast.
        kill(w, p, EntityType.SHEEP);
        assertEquals(0, OverlordUndeadData.getMomentumKills(p) + OverlordUndeadData.getRavenousFeasts(p));
        // Sprinting and food level 6 together make the second kill count once for each. The prey
        // counter still includes both sheep.
        p.setSprinting(true);
        p.getFoodData().setFoodLevel(6);
        kill(w, p, EntityType.SHEEP);
        assertEquals(1, OverlordUndeadData.getMomentumKills(p));
        assertEquals(1, OverlordUndeadData.getRavenousFeasts(p));
        assertEquals(2, OverlordUndeadData.getPreyKills(p));
    }

    @Test
    void shadeNightForeignFlightAndTheVoidChangeTicking() {
        ModFixture.World w = ModFixture.world();
        ServerPlayer p = w.player();
        race(p, OverlordRaces.ZOMBIE.get());
        // Stone at y 63 is the floor and stone at y 70 a roof. At noon (6000) the roof gives
        // shade; it is then removed and time set to midnight (18000). Health at max after both
        // 80-tick spans shows that neither case burns the zombie-race player.
        w.level().setBlock(new BlockPos(0, 63, 0), Blocks.STONE.defaultBlockState(), 3);
        w.level().setBlock(new BlockPos(0, 70, 0), Blocks.STONE.defaultBlockState(), 3);
        w.level().setDayTime(6000);
        w.tick(80);
        w.level().setBlock(new BlockPos(0, 70, 0), Blocks.AIR.defaultBlockState(), 3);
        w.level().setDayTime(18000);
        w.tick(80);
        assertEquals(p.getMaxHealth(), p.getHealth());
        assertEquals(0, OverlordUndeadData.getVoidTicks(p));

        // Flight the wight branch did not grant is left alone.
        p.getAbilities().mayfly = true;
        w.tick(1);
        assertTrue(p.getAbilities().mayfly);

        // At y -80 the player is below the world. Each of the 5 ticks there adds one void tick.
        p.moveTo(0, -80, 0);
        w.tick(5);
        assertEquals(5, OverlordUndeadData.getVoidTicks(p));
    }

    @Test
    void tickingBurnsLowUndeadCalmsMonstersAndTogglesWightFlight() {
        ModFixture.World w = ModFixture.world();
        ServerPlayer p = w.player();
        // Floor without roof at noon leaves the zombie-race player exposed to the sun.
        w.level().setBlock(new BlockPos(0, 63, 0), Blocks.STONE.defaultBlockState(), 3);
        w.level().setDayTime(6000);
        race(p, OverlordRaces.ZOMBIE.get());
        Mob zombie = spawn(w, EntityType.ZOMBIE);
        Mob cow = spawn(w, EntityType.COW);
        zombie.setTarget(p);
        cow.setTarget(p);
        // After 80 exposed ticks the player is burning and has lost exactly 2 health. The hostile
        // zombie's target is cleared while the cow keeps the player as target.
        w.tick(80);
        assertTrue(p.isOnFire());
        assertEquals(p.getMaxHealth() - 2.0F, p.getHealth(), 1e-4);
        assertNull(zombie.getTarget());
        assertEquals(p, cow.getTarget());

        // A death warrior with the fire cleared does not ignite again and stays at full health
        // over the same 80 ticks.
        race(p, OverlordRaces.DEATH_WARRIOR.get());
        p.clearFire();
        w.tick(80);
        assertFalse(p.isOnFire());
        assertEquals(p.getMaxHealth(), p.getHealth());

        race(p, OverlordRaces.WIGHT.get());
        w.tick(1);
        assertTrue(p.getAbilities().mayfly);
        // An anonymous plain race is not undead. On the next tick the wight's flight is revoked
        // and undead data is gone from both the server and the client copy of the player.
        race(p, new ManasRace(ManasRace.Difficulty.EASY) {
        });
        w.tick(1);
        assertFalse(p.getAbilities().mayfly);
        assertFalse(OverlordUndeadData.hasData(p));
        assertFalse(OverlordUndeadData.hasData(w.clientPlayer()));
    }

    @Test
    void instantHealthHurtsUndeadAndInstantDamageHealsThem() {
        ModFixture.World w = ModFixture.world();
        ServerPlayer p = w.player();
        race(p, OverlordRaces.UNDEAD.get());
        p.setHealth(20.0F);
        // HEAL and HARM are swapped for undead, and addEffect returns false in these cases. Health
        // goes 20 to 14 under HEAL and 14 to 26 under HARM. Both amounts fit 6 shifted left by the
        // amplifier: 6 at amplifier 0, 12 at amplifier 1.
        assertFalse(p.addEffect(new MobEffectInstance(MobEffects.HEAL, 1, 0)));
        assertEquals(14.0F, p.getHealth());
        assertFalse(p.addEffect(new MobEffectInstance(MobEffects.HARM, 1, 1)));
        assertEquals(26.0F, p.getHealth());
        // From amplifier 9 on the amount stays at the 2048 cap, past the int shift's range too.
        assertFalse(p.addEffect(new MobEffectInstance(MobEffects.HARM, 1, 29)));
        // At amplifier 29 the heal is large enough to reach max health, and HEAL at amplifier 30
        // kills.
        assertEquals(p.getMaxHealth(), p.getHealth());
        assertFalse(p.addEffect(new MobEffectInstance(MobEffects.HEAL, 1, 30)));
        assertFalse(p.isAlive());

        Mob villager = spawn(w, EntityType.VILLAGER);
        villager.setHealth(10.0F);
        // A villager is not undead, so HEAL returns true and heals normally: 4 health, from 10 to
        // 14.
        assertTrue(villager.addEffect(new MobEffectInstance(MobEffects.HEAL, 1, 0)));
        assertEquals(14.0F, villager.getHealth());
    }

    @Test
    void respawnKeepsCountersAndSyncsTheClient() {
        ModFixture.World w = ModFixture.world();
        ServerPlayer p = w.player();
        race(p, OverlordRaces.GHOUL.get());
        // The chicken counts as prey and the zombie villager as a zombie kill before the ghoul is
        // killed.
        kill(w, p, EntityType.CHICKEN);
        kill(w, p, EntityType.ZOMBIE_VILLAGER);
        p.hurt(w.level().damageSources().generic(), 10_000.0F);
        // The client copy is cleared first, so the client values checked below must come from a
        // sync at respawn.
        OverlordUndeadData.clear(w.clientPlayer());

        // respawn returns a new ServerPlayer. Its counters and wasUndead flag must come over from
        // the dead one, and the client side must see them through both the client player and
        // OverlordClientData.
        ServerPlayer reborn = w.server().respawn(p);
        assertEquals(1, OverlordUndeadData.getPreyKills(reborn));
        assertEquals(1, OverlordUndeadData.getZombieKills(reborn));
        assertTrue(OverlordUndeadData.wasUndead(reborn));
        assertEquals(1, OverlordUndeadData.getZombieKills(w.clientPlayer()));
        assertEquals(1, OverlordClientData.getPreyKills());
        assertTrue(OverlordClientData.isUndead());
    }

    @Test
    void finalUndeadLearnSoulMagicOnLoginWithOneMessage() {
        ModFixture.World w = ModFixture.world();
        // The main player is an elder lich, a tier below overlord, and is expected to get none of
        // the soul magics.
        race(w.player(), OverlordRaces.ELDER_LICH.get());
        ServerPlayer ainz = new ServerPlayer(w.server(), w.level(), "Ainz");
        race(ainz, OverlordRaces.OVERLORD.get());
        // The dark-spirit route: no race, dark spirit (element 0) tier 5 qualifies, tier 4 does not.
        ServerPlayer spirit = new ServerPlayer(w.server(), w.level(), "Spirit");
        TensuraStorages.getAbilityFrom(spirit).setSpiritLevel(0, 5);
        ServerPlayer weak = new ServerPlayer(w.server(), w.level(), "Weak");
        TensuraStorages.getAbilityFrom(weak).setSpiritLevel(0, 4);
        // Each joiner is placed, ticked once and then sent an explicit login event.
        for (ServerPlayer joining : List.of(ainz, spirit, weak)) {
            w.server().placeNewPlayer(joining);
            w.tick(1);
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(joining));
        }
        // One more tick after the last join, before the checks run.
        w.tick(1);
        for (var magic : List.of(OverlordSoulMagics.GRASP_HEART, OverlordSoulMagics.CRY_OF_THE_BANSHEE, OverlordSoulMagics.BLACK_HOLE,
                OverlordSoulMagics.FALLEN_DOWN, OverlordSoulMagics.REALITY_SLASH)) {
            assertTrue(SkillAPI.getSkillsFrom(ainz).getSkill(magic.get()).isPresent());
            assertTrue(SkillAPI.getSkillsFrom(spirit).getSkill(magic.get()).isPresent());
            assertFalse(SkillAPI.getSkillsFrom(weak).getSkill(magic.get()).isPresent());
            assertFalse(SkillAPI.getSkillsFrom(w.player()).getSkill(magic.get()).isPresent());
        }
        // Exactly one awakening message reaches the overlord across placement, the posted login
        // event and all the ticks.
        assertEquals(1, ainz.receivedMessages.stream().filter(m -> m.getString().equals("Soul Magic awakened.")).count());
    }
}
