/*
 * Tests the four wild magics of the platinum dragon lord race, checking each cast's soul cost, its
 * effects on targets and the cooldown it leaves. The first test runs all four casts in one world,
 * so each soul check starts from what the previous cast left: 500,000, then 475,000, 435,000,
 * 420,000 and finally 333,050. The second test checks that refused casts take nothing and start no
 * cooldown. The static lord and souls helpers are also used by WorldLawTest.
 */
package com.github.prinevo.moreoverlord;

import static com.github.prinevo.moreoverlord.ModFixture.lastMessage;
import static com.github.prinevo.moreoverlord.ModFixture.learn;
import static com.github.prinevo.moreoverlord.ModFixture.spawn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.prinevo.moreoverlord.handler.OverlordDragonWorldLawData;
import com.github.prinevo.moreoverlord.registry.magic.OverlordWildMagics;
import com.github.prinevo.moreoverlord.registry.races.OverlordDragonRaces;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.impl.SkillActivation;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.storage.TensuraStorages;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class WildMagicTest {
    /**
     * Gives the entity the platinum dragon lord race first, then sets its stored souls.
     */
    static void lord(LivingEntity e, int souls) {
        ModFixture.race(e, OverlordDragonRaces.PLATINUM_DRAGON_LORD.get());
        souls(e, souls);
    }

    /**
     * Soul counts are raw stored values; the comments price spells in visible souls, where 1
     * visible is 1,000 stored.
     */
    static void souls(LivingEntity e, int souls) {
        TensuraStorages.getExistenceFrom(e).setSoulPoints(souls);
    }

    static int souls(LivingEntity e) {
        return TensuraStorages.getExistenceFrom(e).getSoulPoints();
    }

    @Test
    void dragonLordCastsTheFourWildMagicsForVisibleSouls() {
        ServerPlayer p = ModFixture.world().player();
        lord(p, 500_000);
        p.setTeam("dragons");
        // The ally is on the caster's team, which keeps it out of the blockade below and carries
        // it along with the displacement.
        Mob ally = spawn(EntityType.COW, p, 3, 0);
        ally.setTeam("dragons");
        Mob zombie = spawn(EntityType.ZOMBIE, p, 0, 5);
        souls(zombie, 10_000);

        // Soulbreaker (35 visible = 35,000 stored) takes the target's 10,000 souls, locks and hurts it.
        ManasSkillInstance soulbreaker = learn(p, OverlordWildMagics.SOULBREAKER);
        assertTrue(SkillActivation.press(p, soulbreaker, 0, 0));
        // 500,000 − 35,000: the zombie's 10,000 souls are not added to the caster, or this would
        // read 485,000.
        assertEquals(475_000, souls(p));
        assertEquals(0, souls(zombie));
        assertTrue(OverlordDragonWorldLawData.hasAbilityLock(zombie));
        // A zombie starts at 20 health, so 3.6 damage leaves 16.4; the tolerance absorbs float
        // rounding.
        assertEquals(20 - 3.6F, zombie.getHealth(), 1e-4);
        // 500 ticks is the 25 s Soulbreaker cooldown that WorldLawTest prices in souls.
        assertEquals(500, soulbreaker.getCoolDown(0));

        // The barrier erases foreign projectiles, blockades enemies but not allies, and shields the caster.
        Projectile own = spawn(EntityType.ARROW, p, 10, 10);
        // Only this arrow has an owner, the caster, so only it should survive the barrier.
        own.setOwner(p);
        Projectile foreign = spawn(EntityType.ARROW, p, -10, 10);
        assertTrue(SkillActivation.press(p, learn(p, OverlordWildMagics.WORLD_ISOLATING_BARRIER), 0, 0));
        // 475,000 − 435,000: the barrier costs 40 visible souls.
        assertEquals(435_000, souls(p));
        assertTrue(OverlordDragonWorldLawData.hasDomain(p));
        assertTrue(foreign.isRemoved() && !own.isRemoved());
        assertTrue(zombie.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.SPATIAL_BLOCKADE)));
        assertFalse(ally.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.SPATIAL_BLOCKADE)));
        assertTrue(p.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.MAGIC_BARRIER)));

        // Displacement: to one block above the wall hit 20 blocks ahead; the ally keeps its offset,
        // the enemy near the destination is sent around the old position.
        Vec3 old = p.position();
        // A stone block at eye height (1.62) and 20 blocks along z is what the displacement ray
        // hits.
        BlockPos wall = BlockPos.containing(old.add(0, 1.62, 20));
        p.level().setBlockAndUpdate(wall, Blocks.STONE.defaultBlockState());
        // Spawned 24 along z, 4 past the wall, so it starts close to the destination.
        Mob enemy = spawn(EntityType.ENDER_DRAGON, p, 0, 24);
        assertTrue(SkillActivation.press(p, learn(p, OverlordWildMagics.DRAGON_EMPEROR_DISPLACEMENT), 0, 0));
        // 435,000 − 420,000: the displacement costs 15 visible souls.
        assertEquals(420_000, souls(p));
        // The ray stops on the wall's near face at wall.getZ(); raising the eye-level hit point by
        // one block gives old.y + 1.62 + 1 = old.y + 2.62.
        Vec3 dest = new Vec3(old.x, old.y + 2.62, wall.getZ());
        assertTrue(p.position().distanceTo(dest) < 1e-6);
        // The ally was spawned at offset (3, 0) and lands at the same offset from the destination.
        assertTrue(ally.position().distanceTo(dest.add(3, 0, 0)) < 1e-6);
        assertTrue(enemy.position().distanceTo(old) <= 7.0 + 1e-6);
        assertTrue(enemy.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.MOVEMENT_INTERFERENCE)));

        // Old World Cooldowns starts the law; its own cooldown is already paid in souls
        // (80,000 + 350 + 110 * 60 seconds).
        ManasSkillInstance oldWorld = learn(p, OverlordWildMagics.OLD_WORLD_COOLDOWNS);
        assertTrue(SkillActivation.press(p, oldWorld, 0, 0));
        // 86,950 = 80,000 + 350 + 110 × 60, leaving 333,050.
        assertEquals(420_000 - 86_950, souls(p));
        assertTrue(OverlordDragonWorldLawData.hasCooldownLaw(p));
        assertTrue(p.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.MAGIC_AURA)));
        // Zero because this cooldown was paid in souls instead.
        assertEquals(0, oldWorld.getCoolDown(0));
    }

    @Test
    void refusedCastsCostNothing() {
        ServerPlayer p = ModFixture.world().player();
        // Not a dragon lord: only the message.
        souls(p, 500_000);
        ManasSkillInstance barrier = learn(p, OverlordWildMagics.WORLD_ISOLATING_BARRIER);
        SkillActivation.press(p, barrier, 0, 0);
        assertEquals("tensuramoreoverlord.message.wild_magic.dragon_lord_only", lastMessage(p));
        assertEquals(500_000, souls(p));
        assertFalse(OverlordDragonWorldLawData.hasDomain(p));

        // Too few souls: nothing is taken, nothing cast.
        lord(p, 39_999);
        SkillActivation.press(p, barrier, 0, 0);
        assertEquals("tensuramoreoverlord.message.wild_magic.not_enough_souls", lastMessage(p));
        assertEquals(39_999, souls(p));
        assertFalse(OverlordDragonWorldLawData.hasDomain(p));
        // The cast was refused before any cost, so no cooldown starts either.
        assertEquals(0, barrier.getCoolDown(0));

        // Soulbreaker with nobody in front: the paid souls come back and no cooldown starts.
        ManasSkillInstance soulbreaker = learn(p, OverlordWildMagics.SOULBREAKER);
        // Soulbreaker's 35,000 fits within 39,999, so the cast passes the soul check; with no
        // target the 35,000 come back and souls stay at 39,999.
        SkillActivation.press(p, soulbreaker, 0, 0);
        assertEquals("tensuramoreoverlord.message.target_fail", lastMessage(p));
        assertEquals(39_999, souls(p));
        assertEquals(0, soulbreaker.getCoolDown(0));
    }
}
