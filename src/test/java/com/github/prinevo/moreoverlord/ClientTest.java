/*
 * Runs client-side checks against the shared Minecraft instance. Sync payloads sent to a player
 * must update both OverlordClientData and the client player's own data. Soul magic effects must be
 * drawn only within range and only until their timed life ends. Grasp Heart must install a
 * screen-shaking post effect on its victim that expires after a set number of ticks. Drawing is
 * measured by summing the vertices of the draw calls recorded in one rendered frame, and time is
 * driven by swapping Util.timeSource for a clock the test moves.
 */
package com.github.prinevo.moreoverlord;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.prinevo.moreoverlord.ability.magic.soul.SoulMagic;
import com.github.prinevo.moreoverlord.ability.magic.soul.SoulSpell;
import com.github.prinevo.moreoverlord.client.OverlordClientData;
import com.github.prinevo.moreoverlord.handler.OverlordDragonData;
import com.github.prinevo.moreoverlord.handler.OverlordUndeadData;
import com.github.prinevo.moreoverlord.handler.OverlordUndeadHandler;
import com.github.prinevo.moreoverlord.net.msg.OverlordDragonDataSyncPayload;
import com.github.prinevo.moreoverlord.registry.magic.OverlordSoulMagics;
import com.mojang.blaze3d.vertex.BufferUploader;

import dev.architectury.networking.NetworkManager;
import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.impl.SkillActivation;
import io.github.manasmods.tensura.storage.TensuraStorages;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.EffectInstance;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class ClientTest {
    /**
     * One Minecraft instance is shared by every test here, so render state such as live effects
     * carries over from test to test.
     */
    private static final Minecraft MC = Minecraft.getInstance();

    @Test
    void syncPayloadsReachTheClient() {
        ModFixture.World world = ModFixture.world();
        OverlordUndeadData.markUndead(world.player());
        OverlordUndeadData.addBoneRelics(world.player(), 3);
        // Syncing from the server player is enough for the client side to see the values, with no
        // ticking in between.
        OverlordUndeadHandler.syncUndeadData(world.player());
        assertTrue(OverlordClientData.isUndead());
        assertEquals(3, OverlordClientData.getBoneRelics());
        assertTrue(OverlordUndeadData.wasUndead(world.clientPlayer()));
        assertEquals(3, OverlordUndeadData.getBoneRelics(world.clientPlayer()));

        // Only the first three fields are set. With the dragon flag and the -4 and 7 that follow
        // it, the client ends up with 0 breath kills and 7 sky ticks.
        NetworkManager.sendToPlayer(world.player(), new OverlordDragonDataSyncPayload(true, -4, 7, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
        assertTrue(OverlordClientData.isDragon());
        assertEquals(0, OverlordClientData.getDragonBreathKills());
        assertEquals(7, OverlordClientData.getDragonSkyTicks());
        assertTrue(OverlordDragonData.wasDragon(world.clientPlayer()));
        assertEquals(0, OverlordDragonData.getBreathKills(world.clientPlayer()));
        assertEquals(7, OverlordDragonData.getSkyTicks(world.clientPlayer()));
    }

    /** A second player at the origin looking south (+z), with the spell learned and souls to pay. */
    private static ServerPlayer caster(ModFixture.World world, RegistrySupplier<SoulMagic> magic) {
        ServerPlayer caster = new ServerPlayer(world.server(), world.level(), "Caster");
        // Yaw 0 and pitch 0 face the caster along +z, the axis every distance below is measured
        // on.
        caster.moveTo(0.5, 64, 0.5, 0, 0);
        world.server().placeNewPlayer(caster);
        ModFixture.learn(caster, magic);
        // A million souls keep the spell's soul cost from blocking a cast.
        TensuraStorages.getExistenceFrom(caster).setSoulPoints(1_000_000);
        return caster;
    }

    private static int drawnVertices() {
        // Clearing the recorded draws first means the sum counts only the frame rendered next; a
        // result of 0 means nothing was drawn.
        BufferUploader.reset();
        MC.gameRenderer.render(0.0F);
        return BufferUploader.DRAWS.stream().mapToInt(BufferUploader.DrawCall::vertexCount).sum();
    }

    @Test
    void soulMagicVfxIsDrawnNearbyUntilItExpires() {
        ModFixture.World world = ModFixture.world();
        // A one-element array lets the clock lambda read a value the test keeps moving.
        long[] now = {System.nanoTime()};
        Util.timeSource = () -> now[0];
        try {
            // Casts left over from earlier tests run out first.
            now[0] += 3_600_000_000_000L;
            drawnVertices();
            ServerPlayer caster = caster(world, OverlordSoulMagics.BLACK_HOLE);
            ManasSkillInstance instance = ModFixture.skill(caster, OverlordSoulMagics.BLACK_HOLE);
            // 200 blocks from the aim point (46 blocks ahead) is out of range.
            world.player().moveTo(0.5, 64, 246.5);
            SkillActivation.hold(caster, instance, 0, 0);
            // 1,000,000,000 ns is one second, which is 20 ticks at 50 ms each.
            now[0] += 1_000_000_000L;
            assertEquals(0, drawnVertices());

            // At z 20.5 the local player is 26 blocks short of the aim point, well inside range.
            world.player().moveTo(0.5, 64, 20.5);
            SkillActivation.hold(caster, instance, 0, 0);
            // One second (20 ticks) into the charge.
            now[0] += 1_000_000_000L;
            assertTrue(drawnVertices() > 0);
            // The charge lasts its cast time plus 35 ticks, then fades out over 55 ticks (50 ms a tick).
            now[0] += (55 + 35 + 50 - 20) * 50_000_000L;
            assertTrue(drawnVertices() > 0);
            now[0] += 6 * 50_000_000L;
            assertEquals(0, drawnVertices());

            // The local player's own Grasp Heart, charged at the caster 5 blocks ahead.
            ManasSkillInstance grasp = ModFixture.learn(world.player(), OverlordSoulMagics.GRASP_HEART);
            TensuraStorages.getExistenceFrom(world.player()).setSoulPoints(1_000_000);
            // At z -4.5 facing +z, the local player has the caster at z 0.5 exactly 5 blocks
            // ahead.
            world.player().moveTo(0.5, 64, -4.5, 0, 0);
            SkillActivation.hold(world.player(), grasp, 0, 0);
            now[0] += 1_000_000_000L;
            assertTrue(drawnVertices() > 0);
        } finally {
            // Restoring the real clock in finally keeps later tests off the test clock even when
            // an assertion fails.
            Util.timeSource = System::nanoTime;
        }
    }

    @Test
    void graspHeartShakesTheVictimsScreen() {
        ModFixture.World world = ModFixture.world();
        ServerPlayer caster = caster(world, OverlordSoulMagics.GRASP_HEART);
        ManasSkillInstance instance = ModFixture.skill(caster, OverlordSoulMagics.GRASP_HEART);
        world.player().moveTo(0.5, 64, 5.5);
        // The charge length is read from config, so the loop below follows any change to it.
        int castTicks = SoulSpell.GRASP_HEART.cfg().castTicks.get();
        for (int t = 0; t < castTicks; t++) {
            // One hold per tick from 0 to castTicks - 1, followed by a release at castTicks,
            // completes a full charge.
            SkillActivation.hold(caster, instance, t, 0);
        }
        SkillActivation.release(caster, instance, castTicks, 0, 0);

        // The caster's release reaches the local player standing 5 blocks ahead, whose game
        // renderer now runs the post effect.
        PostChain effect = MC.gameRenderer.currentEffect();
        assertNotNull(effect);
        assertEquals("tensuramoreoverlord:shaders/post/grasp_heart_post.json", effect.getName());
        EffectInstance program = effect.getPass(0).getEffect();
        // The uniforms are read straight from the first pass of the post chain.
        assertArrayEquals(new float[] {0.5F, 0.5F}, program.getUniform("Center").getValues());
        // (0.28 + pulse 0 x 0.92) x life 1 x strength 1.
        assertEquals(0.28F, program.getUniform("Strength").getValues()[0], 1e-6);

        MC.gameRenderer.render(0.0F);
        GameRenderer.Frame frame = MC.gameRenderer.frames.getLast();
        assertTrue(frame.postEffectProcessed());
        // A nonzero camera roll on the rendered frame is the shake.
        assertNotEquals(0.0F, frame.roll());

        // After 73 further client ticks the effect is still running, and the 74th clears it, so it
        // lives 74 ticks after the release.
        for (int t = 0; t < 73; t++) {
            MC.tick();
        }
        assertNotNull(MC.gameRenderer.currentEffect());
        MC.tick();
        assertNull(MC.gameRenderer.currentEffect());
        MC.gameRenderer.render(0.0F);
        // With the effect gone, the camera roll is back to zero.
        assertEquals(0.0F, MC.gameRenderer.frames.getLast().roll());
    }
}
