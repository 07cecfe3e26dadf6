/*
 * Tests the lasting laws the wild magics leave in the world. A World Isolating Barrier raised by
 * another player blocks casts and preset changes within its radius of 72, except for a holder of a
 * nether star. The barrier's effects reach entities whatever their own tick counts, and it throws
 * out anyone who crosses in. Old World Cooldowns pays cooldowns in souls, adding one strain per
 * payment, until souls run short. A Soulbreaker lock stops the target's casting for 160 ticks.
 * Extra players come from join, so the domain or law belongs to someone other than the fixture
 * player.
 */
package com.github.prinevo.moreoverlord;

import static com.github.prinevo.moreoverlord.ModFixture.lastMessage;
import static com.github.prinevo.moreoverlord.ModFixture.learn;
import static com.github.prinevo.moreoverlord.WildMagicTest.lord;
import static com.github.prinevo.moreoverlord.WildMagicTest.souls;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.prinevo.moreoverlord.handler.OverlordDragonWorldLawData;
import com.github.prinevo.moreoverlord.registry.magic.OverlordSoulMagics;
import com.github.prinevo.moreoverlord.registry.magic.OverlordWildMagics;

import dev.architectury.networking.NetworkManager;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.impl.SkillActivation;
import io.github.manasmods.tensura.network.c2s.RequestAbilityModeChangePacket;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.magic.SpiritualMagics;
import io.github.manasmods.tensura.storage.TensuraStorages;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class WorldLawTest {
    /**
     * Registers an extra player on the fixture's server so a domain can belong to someone other
     * than the fixture player.
     */
    private static ServerPlayer join(ModFixture.World w, String name) {
        ServerPlayer player = new ServerPlayer(w.server(), w.level(), name);
        w.server().placeNewPlayer(player);
        return player;
    }

    /** A dragon lord that has just raised its World Isolating Barrier (radius 72) where it stands. */
    private static ServerPlayer barrierLord(ModFixture.World w) {
        ServerPlayer lord = join(w, "Lord");
        // 100,000 covers the barrier's 40,000 stored souls.
        lord(lord, 100_000);
        assertTrue(SkillActivation.press(lord, learn(lord, OverlordWildMagics.WORLD_ISOLATING_BARRIER), 0, 0));
        return lord;
    }

    /**
     * Requests a preset change through the client-to-server packet, then reads the active preset;
     * a refused request leaves the old preset, 0 in these tests.
     */
    private static int presetAfterRequest(ServerPlayer p, int preset) {
        NetworkManager.sendToServer(new RequestAbilityModeChangePacket(RequestAbilityModeChangePacket.Action.CHANGE_PRESET, preset));
        return TensuraStorages.getAbilityFrom(p).getActivePreset();
    }

    @Test
    void foreignDomainBlocksCastsAndModeChanges() {
        ModFixture.World w = ModFixture.world();
        ServerPlayer p = w.player();
        barrierLord(w);
        ManasSkillInstance darkness = learn(p, SpiritualMagics.DARKNESS);
        // Holding Darkness is refused inside the other player's domain.
        assertFalse(SkillActivation.hold(p, darkness, 1, 0));
        assertEquals(0, presetAfterRequest(p, 2));
        assertEquals("tensuramoreoverlord.message.wild_magic.mode_locked", lastMessage(p));

        // A nether star in hand shields from the law.
        p.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.NETHER_STAR));
        // With the star in the off hand the same hold succeeds; the release and the empty hand
        // restore the plain state for the next check.
        assertTrue(SkillActivation.hold(p, darkness, 1, 0));
        SkillActivation.release(p, darkness, 1, 0, 0);
        p.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);

        // 200 blocks is past the radius of 72, so both the cast and the preset change go through.
        p.teleportTo(p.getX() + 200, p.getY(), p.getZ());
        assertTrue(SkillActivation.hold(p, darkness, 1, 0));
        assertEquals(2, presetAfterRequest(p, 2));
    }

    @Test
    void domainEffectsFollowTheOwnersRefreshAndCrossersArePushedBack() {
        ModFixture.World w = ModFixture.world();
        ServerPlayer p = w.player();
        // Sent 500 away before the cast, so it is outside the domain when the barrier goes up.
        p.teleportTo(p.getX() + 500, p.getY(), p.getZ());
        ServerPlayer lord = barrierLord(w);
        ServerPlayer walker = join(w, "Walker");
        walker.teleportTo(lord.getX() + 500, lord.getY(), lord.getZ());
        Vec3 center = OverlordDragonWorldLawData.getDomainCenter(lord);

        // Arriving after the cast, with tick counts out of step with the owner's.
        Mob zombie = ModFixture.spawn(EntityType.ZOMBIE, lord, 5, 0);
        p.teleportTo(lord.getX() - 5, lord.getY(), lord.getZ());
        // Offsets of 3 and 7 put these entities' own 10-tick phase out of step with the lord's;
        // Silence still lands within 20 ticks, so the refresh goes by the owner's schedule.
        zombie.tickCount = lord.tickCount + 3;
        p.tickCount = lord.tickCount + 7;
        w.tick(20);
        assertTrue(zombie.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.SILENCE)));
        assertTrue(p.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.SILENCE)));

        // The walker (ticking after the owner) steps in just before the barrier runs: back to 1.5 past the border,
        // and on the next run the repel pushes it further out.
        while ((lord.tickCount + 1) % 10 != 0) w.tick(1);
        walker.teleportTo(center.x + 3, lord.getY(), center.z);
        // Zero velocity, so any movement afterwards comes from the barrier.
        walker.setDeltaMovement(Vec3.ZERO);
        w.tick(1);
        // 73.5 = radius 72 + 1.5.
        assertEquals(73.5, walker.position().distanceTo(center), 1e-6);
        // 11 ticks include the next 10-tick run; its repel sets hurtMarked and carries the walker
        // past 77.
        w.tick(11);
        assertTrue(walker.hurtMarked);
        assertTrue(walker.position().distanceTo(center) > 77);

        // Stepping in several ticks before a run is caught just the same.
        while ((lord.tickCount + 5) % 10 != 0) w.tick(1);
        walker.teleportTo(center.x + 3, center.y, center.z);
        walker.setDeltaMovement(Vec3.ZERO);
        w.tick(5);
        assertEquals(73.5, walker.position().distanceTo(center), 0.1);
    }

    @Test
    void oldWorldCooldownsPaysCooldownsInSoulsUntilTheyRunOut() {
        ServerPlayer p = ModFixture.world().player();
        // 80 visible souls, then the spell's own 60 s cooldown: 350 + 110 * 60 at strain 0.
        lord(p, 86_950);
        ManasSkillInstance law = learn(p, OverlordWildMagics.OLD_WORLD_COOLDOWNS);
        assertTrue(SkillActivation.press(p, law, 0, 0));
        assertEquals(0, souls(p));
        assertEquals(0, law.getCoolDown(0));
        // The first payment raised strain from 0 to 1.
        assertEquals(1, OverlordDragonWorldLawData.getCooldownStrain(p));
        assertEquals("tensuramoreoverlord.message.wild_magic.cooldown_rewritten", lastMessage(p));

        // A cooldown set on release: Cry of the Banshee's 70 visible souls, then 350 + 110 * 1 s + 260 * strain 1.
        ManasSkillInstance cry = learn(p, OverlordSoulMagics.CRY_OF_THE_BANSHEE);
        // 70,720 = 70,000 + 350 + 110 × 1 + 260 × 1.
        souls(p, 70_720);
        SkillActivation.release(p, cry, 65, 0, 0);
        assertEquals(0, souls(p));
        assertEquals(0, cry.getCoolDown(0));

        // The barrier: 40 visible souls, then 350 + 110 * 45 s + 260 * strain 2.
        ManasSkillInstance barrier = learn(p, OverlordWildMagics.WORLD_ISOLATING_BARRIER);
        // 45,820 = 40,000 + 350 + 110 × 45 + 260 × 2; this payment raises strain to 3.
        souls(p, 45_820);
        assertTrue(SkillActivation.press(p, barrier, 0, 0));
        assertEquals(0, souls(p));
        assertEquals(0, barrier.getCoolDown(0));
        assertEquals(3, OverlordDragonWorldLawData.getCooldownStrain(p));

        // Only the cast is paid: the law ends and the cooldown applies.
        souls(p, 40_000);
        assertTrue(SkillActivation.press(p, barrier, 0, 0));
        assertFalse(OverlordDragonWorldLawData.hasCooldownLaw(p));
        // 900 ticks is the barrier's 45 s at 20 ticks per second.
        assertEquals(900, barrier.getCoolDown(0));
    }

    @Test
    void soulbreakerTargetCannotCastWhileLocked() {
        ModFixture.World w = ModFixture.world();
        ServerPlayer p = w.player();
        ServerPlayer lord = join(w, "Lord");
        lord(lord, 100_000);
        // Five blocks behind the player along z with yaw 0, which faces +z, so the player is the
        // target in front.
        lord.moveTo(p.getX(), p.getY(), p.getZ() - 5, 0.0F, 0.0F);
        ManasSkillInstance curse = learn(p, SpiritualMagics.CURSE);
        // A nonzero preset makes the reset to 0 visible.
        TensuraStorages.getAbilityFrom(p).setActivePreset(3);
        // Under Old World Cooldowns the caster pays only its own cooldown: 35 visible souls, then 350 + 110 * 25 s
        // + 260 * strain 1. The target's cooldowns are set as usual.
        assertTrue(SkillActivation.press(lord, learn(lord, OverlordWildMagics.OLD_WORLD_COOLDOWNS), 0, 0));
        // 38,360 = 35,000 + 350 + 110 × 25 + 260 × 1.
        souls(lord, 38_360);
        assertTrue(SkillActivation.press(lord, learn(lord, OverlordWildMagics.SOULBREAKER), 0, 0));
        assertEquals(0, souls(lord));
        assertEquals(2, OverlordDragonWorldLawData.getCooldownStrain(lord));
        // The target's Curse cooldown on mode 5 is set normally, 240 ticks, and not paid in souls.
        assertEquals(240, curse.getCoolDown(5));
        assertEquals(0, TensuraStorages.getAbilityFrom(p).getActivePreset());

        // Learned after the cast, so Darkness has no cooldown and only the lock stops it; 160
        // ticks are enough.
        ManasSkillInstance darkness = learn(p, SpiritualMagics.DARKNESS);
        assertFalse(SkillActivation.hold(p, darkness, 1, 0));
        assertEquals(0, presetAfterRequest(p, 2));
        w.tick(160);
        assertTrue(SkillActivation.hold(p, darkness, 1, 0));
    }

    @Test
    void soulbreakerLockOnAMobEnds() {
        ModFixture.World w = ModFixture.world();
        ServerPlayer lord = w.player();
        lord(lord, 100_000);
        Mob zombie = ModFixture.spawn(EntityType.ZOMBIE, lord, 0, 5);
        // Learned before the cast, so Darkness also gets the 240-tick cooldown, which outlasts the
        // 160-tick lock; hence the wait of 240.
        ManasSkillInstance darkness = learn(zombie, SpiritualMagics.DARKNESS);
        assertTrue(SkillActivation.press(lord, learn(lord, OverlordWildMagics.SOULBREAKER), 0, 0));
        assertFalse(SkillActivation.hold(zombie, darkness, 1, 0));
        // The lock lasts 160 ticks, the cooldowns set on the target's skills 240.
        w.tick(240);
        assertTrue(SkillActivation.hold(zombie, darkness, 1, 0));
    }
}
