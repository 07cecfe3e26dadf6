/*
 * Plays through dragon race progress on the fixture's server. It covers time spent high in the
 * air; kills of dragons, high-EP mobs and undead; damage taken through dragon scales; flight
 * ending on a race change; weak mobs losing their hold on a dragon; and the one-time grant of wild
 * magic to dragon lords. Counters are read back through OverlordDragonData after the ticks, kills
 * or hits that drive them.
 */
package com.github.prinevo.moreoverlord;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.prinevo.moreoverlord.handler.OverlordDragonData;
import com.github.prinevo.moreoverlord.registry.magic.OverlordWildMagics;
import com.github.prinevo.moreoverlord.registry.races.OverlordDragonRaces;
import com.github.prinevo.moreoverlord.registry.races.OverlordRaces;
import com.github.prinevo.moreoverlord.registry.skills.OverlordDragonSkills;

import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillActivation;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

import org.junit.jupiter.api.Test;

class DragonPlayTest {
    /**
     * Changes the race of the fixture's one main player and returns that player, so a second call
     * re-races the same player.
     */
    private static ServerPlayer dragon(ModFixture.World world, RegistrySupplier<ManasRace> race) {
        ModFixture.race(world.player(), race.get());
        return world.player();
    }

    /**
     * Places the mob 2 blocks along +x of the player and sets its maximum magicule after it has
     * joined the level.
     */
    private static Mob mob(ModFixture.World world, EntityType<Mob> type, double maxMagicule) {
        Mob mob = new Mob(type, world.level());
        ServerPlayer player = world.player();
        mob.setPos(player.getX() + 2, player.getY(), player.getZ());
        world.level().addFreshEntity(mob);
        EnergyHelper.setMaxMagicule(mob, maxMagicule);
        return mob;
    }

    private static long unlockMessages(ServerPlayer player) {
        // Counts only chat components whose translation key is the wild magic unlock message.
        return player.receivedMessages.stream().filter(m -> m instanceof MutableComponent c
                && "tensuramoreoverlord.message.wild_magic.unlock".equals(c.getKey())).count();
    }

    @Test
    void skyTicksAndKillsRaiseDragonProgress() {
        ModFixture.World world = ModFixture.world();
        ServerPlayer player = dragon(world, OverlordDragonRaces.DRAGON);
        // At y 240 with nothing below, all 20 ticks count toward both sky ticks and heavenly
        // ascent.
        player.setPos(0.5, 240, 0.5);
        world.tick(20);
        assertEquals(20, OverlordDragonData.getSkyTicks(player));
        assertEquals(20, OverlordDragonData.getHeavenlyAscent(player));
        world.level().setBlockAndUpdate(new BlockPos(0, 150, 0), Blocks.STONE.defaultBlockState());
        player.setPos(0.5, 151, 0.5);
        player.setDeltaMovement(Vec3.ZERO);
        // While the player stands on the stone at y 150, 20 more ticks leave sky ticks at 20, so
        // time on the ground is not counted.
        world.tick(20);
        assertTrue(player.onGround());
        assertEquals(20, OverlordDragonData.getSkyTicks(player));

        // One kill of each kind: an ender dragon, a cow holding 600000 magicule, and a zombie.
        Mob wyrm = mob(world, EntityType.ENDER_DRAGON, 0);
        Mob giant = mob(world, EntityType.COW, 600_000);
        Mob zombie = mob(world, EntityType.ZOMBIE, 0);
        assertTrue(wyrm.hurt(player.damageSources().playerAttack(player), 1000));
        assertTrue(giant.hurt(player.damageSources().playerAttack(player), 1000));
        // No attacker in the killing blow: the zombie's revenge memory names the killer.
        zombie.hurt(player.damageSources().playerAttack(player), 1);
        zombie.hurt(player.damageSources().generic(), 1000);
        // The ender dragon's death is posted to the event bus directly, with the player's attack
        // as its source.
        NeoForge.EVENT_BUS.post(new LivingDeathEvent(wyrm, player.damageSources().playerAttack(player)));
        assertFalse(wyrm.isAlive());
        assertEquals(1, OverlordDragonData.getDragonKills(player));
        assertEquals(1, OverlordDragonData.getHighEpKills(player));
        assertEquals(1, OverlordDragonData.getUndeadKills(player));
        // 1 + 600000 / 18000 + 1
        assertEquals(35, OverlordDragonData.getSoulsDevoured(player));
    }

    @Test
    void dragonScalesCutIncomingDamage() {
        ModFixture.World world = ModFixture.world();
        ServerPlayer player = dragon(world, OverlordDragonRaces.DRAGON);
        Mob zombie = mob(world, EntityType.ZOMBIE, 0);
        // Each entry is the health lost to one 20-point hit: a mob attack, then magic, then a mob
        // attack again as a platinum dragon lord.
        float[] taken = new float[3];
        for (int i = 0; i < 3; i++) {
            if (i == 2) {
                dragon(world, OverlordDragonRaces.PLATINUM_DRAGON_LORD);
            }
            float before = player.getHealth();
            player.hurt(i == 1 ? player.damageSources().magic() : player.damageSources().mobAttack(zombie), 20);
            taken[i] = before - player.getHealth();
            // Vanilla blocks fresh damage during the first half of the 20-tick invulnerability
            // after a hit, so waiting 10 ticks lets the next hit land in full.
            world.tick(10);
        }
        // 20 becomes 15, 17 and 12.6: cuts of 25% for a mob attack, 15% for magic and 37% for the
        // platinum lord.
        assertEquals(15F, taken[0], 1e-4);
        assertEquals(17F, taken[1], 1e-4);
        assertEquals(12.6F, taken[2], 1e-4);
        // Endured damage counts the raw 20 of each hit, 60 in all, not the 44.6 actually lost.
        assertEquals(60, OverlordDragonData.getDamageEndured(player));
    }

    @Test
    void scalesAlwaysLetFivePercentThroughAndSmallHitsStillCount() throws Exception {
        // Sets the magic reduction in the dragon_system section to 0.95 for this test only.
        ModFixture.withConfig("tensuramoreoverlord-dragon-races.toml",
                t -> DragonRaceTest.set(t, "dragon_system", "scaleMagicReduction", "0.95"), () -> {
            ModFixture.World world = ModFixture.world();
            ServerPlayer player = dragon(world, OverlordDragonRaces.HEAVENLY_DRAGON_LORD);
            float before = player.getHealth();
            player.hurt(player.damageSources().magic(), 100);
            // At 0.95 reduction, a 100-point magic hit costs exactly 5 health.
            assertEquals(5F, before - player.getHealth(), 1e-3);
            world.tick(10);
            // A 0.3 hit still adds 1, taking the 100 endured from the first hit to 101.
            player.hurt(player.damageSources().magic(), 0.3F);
            assertEquals(101, OverlordDragonData.getDamageEndured(player));
        });
    }

    @Test
    void raceChangeEndsDragonFlightAndWeakMobsDropTheirTarget() {
        ModFixture.World world = ModFixture.world();
        ServerPlayer player = dragon(world, OverlordDragonRaces.DRAGON);
        assertTrue(SkillActivation.toggle(player, ModFixture.skill(player, OverlordDragonSkills.DRAGON_BODY)));
        // Toggling the dragon body on grants flight, which the race change below must take away.
        assertTrue(player.getAbilities().mayfly);
        // The dragon's EP is 55000: a mob under 13750 drops it, one above keeps it.
        Mob weak = mob(world, EntityType.ZOMBIE, 13_000);
        Mob strong = mob(world, EntityType.ZOMBIE, 14_000);
        weak.setTarget(player);
        weak.setLastHurtByMob(player);
        strong.setTarget(player);
        // 60 ticks give the threat check time to run against both mobs.
        world.tick(60);
        assertNull(weak.getTarget());
        // The weak mob forgets its last attacker as well as its target.
        assertNull(weak.getLastHurtByMob());
        assertSame(player, strong.getTarget());

        ModFixture.race(player, OverlordRaces.UNDEAD.get());
        world.tick(1);
        assertFalse(player.getAbilities().mayfly);
        // Flying speed goes back to 0.05, the vanilla player default.
        assertEquals(0.05F, player.getAbilities().getFlyingSpeed());
        // Progress is kept after the change by default.
        assertTrue(OverlordDragonData.wasDragon(player));
    }

    @Test
    void dragonLordsLearnWildMagicOnLoginOnce() {
        ModFixture.World world = ModFixture.world();
        // Races are set before the players join, so the login handling already sees the vampiric
        // lord race.
        ServerPlayer lord = new ServerPlayer(world.server(), world.level(), "Lord");
        ServerPlayer plain = new ServerPlayer(world.server(), world.level(), "Plain");
        ModFixture.race(lord, OverlordDragonRaces.VAMPIRIC_DRAGON_LORD.get());
        ModFixture.race(plain, OverlordDragonRaces.DRAGON.get());
        world.server().placeNewPlayer(lord);
        world.server().placeNewPlayer(plain);
        world.tick(1);
        List<ManasSkill> wild = List.of(OverlordWildMagics.WORLD_ISOLATING_BARRIER.get(), OverlordWildMagics.OLD_WORLD_COOLDOWNS.get(),
                OverlordWildMagics.SOULBREAKER.get(), OverlordWildMagics.DRAGON_EMPEROR_DISPLACEMENT.get());
        for (ManasSkill skill : wild) {
            assertTrue(SkillAPI.getSkillsFrom(lord).getSkill(skill).isPresent());
            assertFalse(SkillAPI.getSkillsFrom(plain).getSkill(skill).isPresent());
        }
        // The plain dragon becomes a lord: the periodic recheck grants quietly; nothing is sent twice.
        RaceAPI.getRaceFrom(plain).setRace(OverlordDragonRaces.PLATINUM_DRAGON_LORD.get(), true);
        // The race is changed after login, so only the recheck within these 500 ticks can grant
        // the wild magic.
        world.tick(500);
        assertTrue(SkillAPI.getSkillsFrom(plain).getSkill(wild.get(3)).isPresent());
        // The lord received one unlock message from its login grant, and the plain player none
        // from its later grant.
        assertEquals(1, unlockMessages(lord));
        assertEquals(0, unlockMessages(plain));
    }
}
