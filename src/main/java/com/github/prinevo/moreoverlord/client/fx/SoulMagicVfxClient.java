/*
 * Draws client-side spell effects in the world as vertex-coloured quads, most of them blended
 * additively. spawn records each cast (position, radius, seed and timing) in a shared list of at
 * most twelve. The listener that init registers walks that list once per frame, drops expired
 * casts and has each live one draw itself. A cast turns its age in ticks into charge, release and
 * fade weights and picks one of four drawings by spell number. Those drawings build geometry from
 * shared helpers such as ribbon, ring and the plane-based magic circle parts, while hash gives
 * per-element values that stay fixed from frame to frame for one seed.
 */
package com.github.prinevo.moreoverlord.client.fx;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4f;

/**
 * Holds only static state, the cast list and the init flag, and the private constructor keeps it
 * from being instantiated.
 */
public final class SoulMagicVfxClient {

	/**
	 * Active casts, oldest first. spawn appends and trims from the front, render removes expired
	 * casts while it iterates, and the list is emptied whenever there is no level or player.
	 */
	private static final List<Cast> CASTS = new ArrayList<>();
	/**
	 * Set by the first init call so the render listener is added to the event bus only once.
	 */
	private static boolean initialized;

	private SoulMagicVfxClient() {
	}

	/**
	 * Queues one effect for drawing. Positions are world coordinates, durationTicks and
	 * releaseTick are in game ticks, and seed fixes the random layout of the effect's elements.
	 */
	public static void spawn(int casterId, int spell, double x, double y, double z, float radius, long seed, int durationTicks, int releaseTick) {
		// Registering first means the listener exists even when this particular cast is then
		// rejected.
		init();
		Minecraft minecraft = Minecraft.getInstance();
		if (minecraft.level == null || minecraft.player == null) {
			return;
		}
		// Compared squared to avoid a square root. Casts more than 760 blocks from the player are
		// dropped; one 800 blocks away gives 640000, which is above 577600.
		if (minecraft.player.distanceToSqr(x, y, z) > 760.0 * 760.0) {
			return;
		}
		// Clamps inputs so the timing maths in Cast.render has workable ranges: radius at least 1,
		// duration at least 20 ticks, release at least tick 1. Creation time comes from the
		// millisecond clock, so age is measured in real time rather than counted in game ticks.
		CASTS.add(new Cast(casterId, spell, new Vec3(x, y, z), Math.max(1.0F, radius), seed, Math.max(20, durationTicks), Math.max(1, releaseTick), Util.getMillis()));
		// Caps the list at twelve. The thirteenth spawn evicts the oldest cast at index 0.
		if (CASTS.size() > 12) {
			CASTS.remove(0);
		}
	}

	public static void init() {
		if (initialized) {
			return;
		}
		initialized = true;
		NeoForge.EVENT_BUS.addListener(SoulMagicVfxClient::render);
	}

	/**
	 * Per-frame draw: sets up blend, depth and shader state, moves the pose into world space,
	 * draws or expires each cast, then restores state.
	 */
	private static void render(RenderLevelStageEvent event) {
		// The event fires for several stages each frame. Drawing only at this one runs the effects
		// once per frame, after translucent blocks.
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
			return;
		}
		Minecraft minecraft = Minecraft.getInstance();
		if (minecraft.level == null || minecraft.player == null) {
			// With no world, pending casts are discarded so they cannot show up again in a later
			// world.
			CASTS.clear();
			return;
		}
		// One timestamp per frame, so every cast animates from the same clock.
		long now = Util.getMillis();
		Vec3 camera = event.getCamera().getPosition();
		PoseStack poseStack = event.getPoseStack();
		// Blending is needed because every colour here carries alpha. Culling is off so ribbons,
		// rings and circles show from both sides.
		RenderSystem.enableBlend();
		RenderSystem.disableCull();
		RenderSystem.enableDepthTest();
		// Depth testing stays on so world geometry still hides the effects. Depth writes are off
		// so the many overlapping translucent layers do not cut holes in each other. The
		// depthMask(true) after the casts are drawn restores the mask.
		RenderSystem.depthMask(false);
		// The position-colour shader matches the POSITION_COLOR format that every buffer in this
		// class is begun with.
		RenderSystem.setShader(GameRenderer::getPositionColorShader);
		poseStack.pushPose();
		// After this translation, vertices can be given in absolute world coordinates and the
		// matrix moves them into camera space.
		poseStack.translate(-camera.x, -camera.y, -camera.z);
		Matrix4f matrix = poseStack.last().pose();
		// Removing through the iterator lets expired casts be dropped during the loop without a
		// ConcurrentModificationException.
		Iterator<Cast> iterator = CASTS.iterator();
		while (iterator.hasNext()) {
			Cast cast = iterator.next();
			// Each live cast sets its own blend function before drawing, so the order of casts
			// does not leak blend state between them.
			if (cast.dead(now)) {
				iterator.remove();
			} else {
				cast.render(matrix, now);
			}
		}
		poseStack.popPose();
		// Restores what the world renderer expects: depth writes on, culling on, blending off and
		// the default blend function, which the spell drawings change.
		RenderSystem.depthMask(true);
		RenderSystem.enableCull();
		RenderSystem.disableBlend();
		RenderSystem.defaultBlendFunc();
	}

	/**
	 * One queued effect, immutable after construction. Its whole animation is derived from the
	 * creation time and the current time.
	 */
	private static final class Cast {
		private final int casterId;
		private final int spell;
		private final Vec3 pos;
		private final float radius;
		private final long seed;
		private final int duration;
		private final int releaseTick;
		/**
		 * Millisecond clock reading taken at spawn. age() measures from here.
		 */
		private final long created;

		private Cast(int casterId, int spell, Vec3 pos, float radius, long seed, int duration, int releaseTick, long created) {
			this.casterId = casterId;
			this.spell = spell;
			this.pos = pos;
			this.radius = radius;
			this.seed = seed;
			this.duration = duration;
			this.releaseTick = releaseTick;
			this.created = created;
		}

		/**
		 * A cast is kept 100 ticks past its duration, which is later than fade reaching zero at
		 * duration + 55. The tail of the fade is therefore drawn before removal; duration 100 is
		 * removed once age passes 200 ticks.
		 */
		private boolean dead(long now) {
			return age(now) > duration + 100.0;
		}

		/**
		 * Turns elapsed milliseconds into ticks at 50 ms each, so 1500 ms gives age 30.0. The max
		 * keeps age at zero if the clock reads earlier than created.
		 */
		private double age(long now) {
			return Math.max(0.0, (now - created) / 50.0);
		}

		/**
		 * Works out three smoothed weights in 0..1 from age and hands them, with age as time, to
		 * the drawing for this spell.
		 */
		private void render(Matrix4f matrix, long now) {
			double age = age(now);
			// charge rises from 0 at spawn to 1 at releaseTick. With releaseTick 40 and age 10 the
			// ratio is 0.25, and smooth(0.25) = 0.15625.
			float charge = smooth(Mth.clamp((float) (age / Math.max(1.0F, releaseTick)), 0.0F, 1.0F));
			// release starts at releaseTick and takes 16% of the duration, or at least 8 ticks.
			// With duration 100, releaseTick 40 and age 48 it is 8 / 16 = 0.5, and smooth(0.5) =
			// 0.5.
			float release = smooth(Mth.clamp((float) ((age - releaseTick) / Math.max(8.0F, duration * 0.16F)), 0.0F, 1.0F));
			// fade stays 1 until age reaches duration, then falls to 0 over 55 ticks. At duration
			// + 27.5 it is 0.5.
			float fade = 1.0F - smooth(Mth.clamp((float) ((age - duration) / 55.0), 0.0F, 1.0F));
			// A spell number outside 0 to 3 draws nothing, but the cast still lives until dead
			// removes it.
			if (spell == 0) {
				renderGrasp(matrix, age, charge, release, fade);
			} else if (spell == 1) {
				renderBanshee(matrix, age, charge, release, fade);
			} else if (spell == 2) {
				renderBlackHole(matrix, age, charge, release, fade);
			} else if (spell == 3) {
				renderFallenDown(matrix, age, charge, release, fade);
			}
		}

		/**
		 * Spell 0 layout: two glow spheres at the centre, each drawn in its own buffer, then three
		 * rings and sixteen veins appended to one shared buffer and drawn together.
		 */
		private void renderGrasp(Matrix4f matrix, double time, float charge, float release, float fade) {
			// The grip holds at 70% strength while charging and closes fully on release.
			float live = Math.max(charge * 0.70F, release) * fade;
			// Skips all drawing, including the blend change, once the effect is effectively
			// invisible.
			if (live <= 0.001F) {
				return;
			}
			// Additive colour: the source, scaled by its alpha, is added to what is behind, so
			// overlaps brighten. The stored alpha becomes the source alpha.
			RenderSystem.blendFuncSeparate(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE, GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO);
			// The heart beats faster as the charge fills and swells once it is crushed.
			double beat = 1.0 + Math.sin(time * (0.20 + charge * 0.35)) * 0.12;
			// Heart radius with radius 4, charge 1, release 0 and beat 1 is 4 * 0.16 = 0.64. At
			// full release it grows to 4 * 0.32 = 1.28.
			double heart = radius * (0.10 + charge * 0.06 + release * 0.16) * beat;
			// The outer sphere is twice the heart's size and dimmer, and it turns the opposite way
			// to the inner one.
			renderGlowSphere(matrix, pos.x, pos.y, pos.z, heart * 2.0, 0.55F, 0.02F, 0.04F, live * 0.30F, 10, 24, time * 0.03);
			renderGlowSphere(matrix, pos.x, pos.y, pos.z, heart, 0.95F, 0.08F, 0.10F, live * 0.55F, 10, 24, -time * 0.05);
			// Both spheres were built and drawn before this begin, so only one Tesselator buffer
			// is open at a time. The helpers below only append quads to it.
			BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
			// Records whether any quad went in, because draw skips building an empty buffer.
			boolean wrote = false;
			// Three rings close in on the heart while charging and are thrown outward on release.
			for (int ring = 0; ring < 3; ring++) {
				// With radius 4 at charge 1 and release 0, ring r is 0.88 plus 0.12 per ring
				// index. At full release ring 2 reaches 4 * 1.12 + 0.24 = 4.72.
				double r = radius * (0.60 - charge * 0.38 + release * (0.40 + ring * 0.25)) + ring * 0.12;
				// The rings sit at -1, 0 and +1 times 0.6 heart around the centre height, each 25%
				// fainter than the one before, with the inner edge at 92% of r.
				wrote |= ring(buffer, matrix, pos.x, pos.y + (ring - 1) * heart * 0.6, pos.z, r * 0.92, r, 0.03F, 150, 8, 20, live * (1.0F - ring * 0.25F));
			}
			// Dark-red veins draw in from around the heart, like the bloodline from the hand to the chest.
			for (int i = 0; i < 16; i++) {
				// Salts 700 to 715 give each vein a value that stays fixed for this seed, so veins
				// keep their length and height from frame to frame.
				float h = hash(seed, 700 + i);
				double a = i * Mth.TWO_PI / 16.0 + time * 0.04;
				// Veins start nearer the heart while charging, at half distance when charge is 1,
				// and are pushed farther out after release.
				double d = radius * (0.45 + h * 0.35) * (1.0 - charge * 0.5 + release * 0.8);
				wrote |= ribbon(buffer, matrix, pos.x + Math.cos(a) * d, pos.y + (h - 0.5) * radius * 0.5, pos.z + Math.sin(a) * d, pos.x, pos.y, pos.z, 0.010F + h * 0.012F, 200, 10, 30, live * (0.40F + h * 0.45F));
			}
			draw(buffer, wrote);
		}

		/**
		 * Spell 1 layout: seven rising double rings, 84 paired streamers fanning out from near the
		 * centre, and 24 upright glyphs circling. All of them go into one buffer.
		 */
		private void renderBanshee(Matrix4f matrix, double time, float charge, float release, float fade) {
			// Charging shows at most 78% strength; release brings it to full.
			float live = Math.max(charge * 0.78F, release) * fade;
			if (live <= 0.001F) {
				return;
			}
			RenderSystem.blendFuncSeparate(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE, GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO);
			BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
			boolean wrote = false;
			// Shared breathing factor between 0.74 and 0.86 that scales every ring radius.
			double pulse = 0.80 + Math.sin(time * 0.23) * 0.06;
			for (int ring = 0; ring < 7; ring++) {
				// p runs from 0 for the lowest ring to 1 for the top one. Higher rings are wider
				// and thicker, and fainter, down to 32% alpha at p = 1.
				float p = ring / 6.0F;
				double r = radius * (0.15 + p * 1.05 + release * 0.85) * pulse;
				double y = pos.y + 0.18 + ring * radius * 0.10 + Math.sin(time * 0.09 + ring) * 0.04;
				float alpha = live * (1.0F - p * 0.68F);
				wrote |= ring(buffer, matrix, pos.x, y, pos.z, r * 0.95, r, 0.06F + p * 0.024F, 145, 12, 255, alpha * 0.88F);
				// A thin pale ring sits just above each violet ring and reaches 5% past it.
				wrote |= ring(buffer, matrix, pos.x, y + 0.02, pos.z, r * 0.985, r * 1.05, 0.032F, 255, 210, 255, alpha * 0.60F);
			}
			for (int i = 0; i < 84; i++) {
				float h = hash(seed, 1100 + i);
				float q = hash(seed, 1500 + i);
				// Each streamer keeps a heading fixed by its hash plus a slow sway of at most 0.34
				// radians.
				double a = h * Mth.TWO_PI + Math.sin(time * 0.018 + q * 10.0) * 0.34;
				double d0 = radius * (0.08 + q * 0.20);
				// Streamers run from a small inner radius out to 0.48 to 1.6 radius, and release
				// pushes their ends a further 0.54 radius out.
				double d1 = radius * (0.48 + q * 1.12 + release * 0.54);
				double y0 = pos.y + 0.55 + Math.sin(time * 0.07 + i) * 0.16;
				double y1 = pos.y + 0.20 + h * radius * 0.90 + Math.sin(time * 0.12 + q * 6.0) * 0.22;
				double x0 = pos.x + Math.cos(a) * d0;
				double z0 = pos.z + Math.sin(a) * d0;
				double x1 = pos.x + Math.cos(a + q * 0.48) * d1;
				double z1 = pos.z + Math.sin(a + q * 0.48) * d1;
				// Release dims the streamers by up to a quarter.
				float alpha = live * (0.36F + q * 0.56F) * (1.0F - release * 0.25F);
				// Each streamer is a wide dark backing ribbon with a narrow bright ribbon 0.012
				// above it.
				wrote |= ribbon(buffer, matrix, x0, y0, z0, x1, y1, z1, 0.036F + h * 0.032F, 70, 0, 130, alpha * 0.34F);
				wrote |= ribbon(buffer, matrix, x0, y0 + 0.012, z0, x1, y1 + 0.012, z1, 0.008F + h * 0.012F, 255, 215, 255, alpha * 0.88F);
			}
			for (int i = 0; i < 24; i++) {
				float h = hash(seed, 2100 + i);
				// The glyphs are evenly spaced and orbit together. The hash varies only their
				// distance, height, size and brightness.
				double a = i * Mth.TWO_PI / 24.0 + time * 0.055;
				double r = radius * (0.24 + h * 0.75 + release * 0.76);
				wrote |= verticalGlyph(buffer, matrix, pos.x + Math.cos(a) * r, pos.y + 0.34 + h * radius * 0.75, pos.z + Math.sin(a) * r, 0.16F + h * 0.10F, live * (0.55F + h * 0.35F));
			}
			draw(buffer, wrote);
		}

		/**
		 * Spell 2 layout: two orange glow spheres, a dark sphere, an accretion disk, a lens band
		 * and 72 infalling streaks, all sized from scale.
		 */
		private void renderBlackHole(Matrix4f matrix, double time, float charge, float release, float fade) {
			float live = Math.max(charge, release) * fade;
			if (live <= 0.001F) {
				return;
			}
			RenderSystem.blendFuncSeparate(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE, GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO);
			// With radius 4, charge 1 and release 0, scale is 4 * 0.56 = 2.24. Full release adds a
			// further 4 * 0.22.
			double scale = radius * (0.30 + charge * 0.26 + release * 0.22);
			renderGlowSphere(matrix, pos.x, pos.y, pos.z, scale * 2.25, 1.0F, 0.10F, 0.018F, live * 0.14F, 12, 34, time * 0.025);
			renderGlowSphere(matrix, pos.x, pos.y, pos.z, scale * 1.35, 1.0F, 0.35F, 0.035F, live * 0.22F, 12, 36, -time * 0.055);
			// The glow spheres above use additive blending, and adding black adds nothing.
			// Switching to ordinary alpha blending lets the opaque black sphere darken what lies
			// behind it. The next blendFuncSeparate switches back to additive blending before the
			// disk, lens and ribbons are drawn.
			RenderSystem.blendFuncSeparate(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA, GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO);
			// A sphere radius of 0.74 scale lies just inside the disk, whose innermost band starts
			// at 0.82 scale.
			renderBlackSphere(matrix, pos.x, pos.y, pos.z, scale * 0.74);
			RenderSystem.blendFuncSeparate(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE, GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO);
			// The disk and the lens each open, fill and draw their own buffer, so both run before
			// the shared buffer below is begun.
			renderAccretionDisk(matrix, pos.x, pos.y, pos.z, scale, live, time);
			renderBlackHoleLens(matrix, pos.x, pos.y, pos.z, scale, live, time);
			BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
			boolean wrote = false;
			for (int i = 0; i < 72; i++) {
				float h = hash(seed, 3100 + i);
				// Each streak keeps its own orbit speed, between 0.036 and 0.07 radians per tick.
				double a = h * Mth.TWO_PI + time * (0.036 + h * 0.034);
				double outer = scale * (1.75 + hash(seed, 3200 + i) * 2.50);
				double inner = scale * (0.66 + hash(seed, 3300 + i) * 0.16);
				// A streak runs from an outer point 1.75 to 4.25 scale out to an inner point 0.66
				// to 0.82 scale out, 0.52 radians further round. Its height spread shrinks from
				// 0.72 to 0.12 scale, so it curls inward and flattens toward the disk.
				wrote |= ribbon(buffer, matrix, pos.x + Math.cos(a) * outer, pos.y + (h - 0.5) * scale * 0.72, pos.z + Math.sin(a) * outer, pos.x + Math.cos(a + 0.52) * inner, pos.y + (h - 0.5) * scale * 0.12, pos.z + Math.sin(a + 0.52) * inner, 0.016F + h * 0.020F, 255, 92, 18, live * 0.58F);
			}
			draw(buffer, wrote);
		}

		/**
		 * Spell 3 layout: stacked magic circles, band rings, glyphs and veils build up during the
		 * charge, sharing one buffer. Once release begins, a vertical beam from bottom to top is
		 * drawn in three further passes with their own buffers.
		 */
		private void renderFallenDown(Matrix4f matrix, double time, float charge, float release, float fade) {
			// The charge layers drop to 26% of their strength once release reaches 1, while
			// releaseLive follows release alone.
			float chargeLive = charge * fade * (1.0F - release * 0.74F);
			float releaseLive = release * fade;
			float live = Math.max(chargeLive, releaseLive);
			if (live <= 0.001F) {
				return;
			}
			// impact ramps over the 48 ticks after releaseTick. after starts 34 ticks past release
			// and takes 135 ticks more.
			float impact = smooth(Mth.clamp((float) ((time - releaseTick) / 48.0), 0.0F, 1.0F));
			float after = smooth(Mth.clamp((float) ((time - releaseTick - 34.0) / 135.0), 0.0F, 1.0F));
			// chargeRamp spans from spawn to 34 ticks past release, so circles keep appearing for
			// a while after release.
			float chargeRamp = smooth(Mth.clamp((float) (time / Math.max(1.0F, releaseTick + 34.0F)), 0.0F, 1.0F));
			// lateCharge starts at 22% of releaseTick and spans 95% of it. With releaseTick 100 it
			// runs from tick 22 to tick 117.
			float lateCharge = smooth(Mth.clamp((float) ((time - releaseTick * 0.22) / Math.max(1.0, releaseTick * 0.95)), 0.0F, 1.0F));
			// glyphHold fades the glyph layer out from 30 to 102 ticks after release, on top of
			// the overall fade.
			float glyphHold = fade * (1.0F - smooth(Mth.clamp((float) ((time - releaseTick - 30.0) / 72.0), 0.0F, 1.0F)));
			// Beam ends lie at least 238 blocks above and 90 below the cast. Radius 10 gives 270
			// above, and 90 below because 65 is less than 90.
			double top = pos.y + Math.max(238.0, radius * 27.0);
			double bottom = pos.y - Math.max(90.0, radius * 6.5);
			// With radius 4, charge 1 and impact 1, beamRadius is 4 * 2.15 = 8.6.
			double beamRadius = radius * (0.12 + charge * 0.08 + impact * 1.95);
			RenderSystem.blendFuncSeparate(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE, GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO);
			BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
			boolean wrote = false;
			int centralCount = 22;
			for (int i = 0; i < centralCount; i++) {
				// Circles appear in turn from the bottom. Circle i begins once chargeRamp passes i
				// * 0.032 / 1.82, so the top one (i = 21) waits until about 0.37 and is fully
				// shown near 0.92.
				float appear = smooth(Mth.clamp(chargeRamp * 1.82F - i * 0.032F, 0.0F, 1.0F));
				if (appear <= 0.001F) {
					continue;
				}
				// pop scales size from 0.24 at appear 0 to 1.10 at appear 1, with a sine bump that
				// peaks halfway, where pop is 0.89.
				double pop = 0.24 + appear * 0.86 + Math.sin(appear * Math.PI) * 0.22;
				// Layers climb about 0.308 radius apiece. The i % 4 and i % 5 terms only nudge
				// heights so the spacing is uneven.
				double yLayer = pos.y + radius * (0.24 + i * 0.308 + (i % 4 == 0 ? 0.080 : (i % 4 == 2 ? -0.030 : 0.020)) + (i % 5 == 1 ? 0.050 : 0.0));
				double size = radius * (1.14 + i * 0.338 + (i % 3) * 0.045 + (i % 5) * 0.018) * pop;
				// Neighbouring layers spin in opposite directions and higher layers spin faster,
				// with an extra twist while a layer is appearing.
				double spin = time * (0.020 + i * 0.00155) * ((i & 1) == 0 ? 1.0 : -1.0) + Math.sin(appear * Math.PI) * 0.40;
				float flash = (float) Math.sin(appear * Math.PI);
				// Higher layers are brighter, and flash lifts a layer's brightness mid-way through
				// its appearance.
				float alpha = (chargeLive * 1.06F + releaseLive * 0.32F) * (0.36F + i * 0.027F + flash * 0.18F) * appear;
				// variant picks the ring proportions and the decorative style in magicCirclePlane.
				// i = 0 gives variant 10, which is style 0.
				int variant = 10 + i * 3;
				wrote |= magicCircleFlat(buffer, matrix, pos.x, yLayer, pos.z, size, spin, 18000 + i, variant, alpha);
				// Even layers get a smaller counter-spinning circle just above, and every third
				// layer also gets a small inner one.
				if ((i & 1) == 0) {
					wrote |= magicCircleFlat(buffer, matrix, pos.x, yLayer + radius * 0.012, pos.z, size * (0.74 + (i % 3) * 0.040), -spin * 1.14, 18100 + i, variant + 1, alpha * 0.56F);
				}
				if (i % 3 == 0) {
					wrote |= magicCircleFlat(buffer, matrix, pos.x, yLayer + radius * 0.048, pos.z, size * 0.42, spin * 1.32, 18200 + i, variant + 2, alpha * 0.48F);
				}
			}
			int outerCount = 28;
			for (int i = 0; i < outerCount; i++) {
				// The outer ring of circles appears in the same staggered way, 0.027 apart in the
				// ramp.
				float appear = smooth(Mth.clamp(chargeRamp * 1.66F - i * 0.027F, 0.0F, 1.0F));
				if (appear <= 0.001F) {
					continue;
				}
				double orbitSpin = time * (0.0045 + (i % 6) * 0.0008) * ((i & 1) == 0 ? 1.0 : -1.0);
				// Twenty-eight circles spaced 2π/28 apart round the beam, with a fixed sine jitter
				// and a slow drift whose direction alternates.
				double orbitAngle = i * Mth.TWO_PI / outerCount + 0.16 * Math.sin(i * 0.90) + orbitSpin;
				double orbitGrow = 0.40 + appear * 0.72 + Math.sin(appear * Math.PI) * 0.16;
				// Orbit radius grows with i % 7 and i / 7, which groups the circles into four rows
				// of seven. Before growth, i = 0 sits at 3.10 radius and i = 27 at 3.10 + 6 * 0.44
				// + 3 * 0.74 = 7.96.
				double orbit = radius * (3.10 + (i % 7) * 0.440 + (i / 7) * 0.740) * orbitGrow;
				double cx = pos.x + Math.cos(orbitAngle) * orbit;
				double cz = pos.z + Math.sin(orbitAngle) * orbit;
				// Height uses i % 8 and i / 8, so heights cycle on a different pattern from the
				// orbit rows.
				double cy = pos.y + radius * (0.34 + (i % 8) * 0.360 + (i / 8 - 1) * 0.320 + Math.sin(time * 0.016 + i * 0.40) * 0.050);
				double size = radius * (0.86 + (i % 6) * 0.180 + (i / 10) * 0.060 + Math.sin(appear * Math.PI) * 0.12);
				double spin = time * (0.019 + (i % 5) * 0.0026) * ((i & 1) == 0 ? 1.0 : -1.0);
				// The tilt pattern by i % 4 leans circle normals up or down by up to 0.26 radians,
				// shifted by 0.04 for each row of seven.
				double tilt = (i % 4 == 0 ? 0.26 : (i % 4 == 1 ? -0.18 : (i % 4 == 2 ? 0.10 : -0.10))) + (i / 7 - 1) * 0.040;
				float alpha = (chargeLive * 0.98F + releaseLive * 0.24F) * (0.44F + (i % 6) * 0.060F) * appear;
				// Each outer circle stands upright and faces the beam axis at pos.x, pos.z.
				wrote |= magicCircleFacingBeamTilted(buffer, matrix, cx, cy, cz, pos.x, pos.z, size, spin, 19000 + i, 70 + i * 2, tilt, alpha);
				if ((i & 1) == 0) {
					wrote |= magicCircleFacingBeamTilted(buffer, matrix, cx, cy + radius * (0.18 + (i % 3) * 0.030), cz, pos.x, pos.z, size * 0.54, -spin * 1.18, 19500 + i, 140 + i, tilt, alpha * 0.58F);
				}
				if (i % 3 == 0) {
					wrote |= magicCircleFacingBeamTilted(buffer, matrix, cx, cy - radius * 0.16, cz, pos.x, pos.z, size * 0.36, spin * 1.44, 19800 + i, 220 + i, tilt, alpha * 0.44F);
				}
			}
			// Band rings, glyphs, veils and the ground halo append to the same buffer, which is
			// drawn once below.
			wrote |= renderFallenOrbitingBandRings(buffer, matrix, pos.x, pos.y, pos.z, radius, time, seed, chargeLive, releaseLive, lateCharge);
			// glyphHold is passed as the glyph layer's strength, so glyphs fade on their own
			// schedule.
			wrote |= renderFallenChargeGlyphs(buffer, matrix, pos.x, pos.y, pos.z, radius, top, time, seed, glyphHold, lateCharge);
			wrote |= renderFallenDescendingVeils(buffer, matrix, pos.x, pos.y, pos.z, radius, top, time, seed, chargeLive * 0.95F);
			wrote |= renderFallenGroundHalo(buffer, matrix, pos.x, pos.y, pos.z, radius, time, impact, live, after);
			draw(buffer, wrote);
			// The beam is drawn only once release has started.
			if (releaseLive > 0.001F) {
				// Ordinary alpha blending for the core, with destination alpha scaled by one minus
				// source alpha.
				RenderSystem.blendFuncSeparate(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA, GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
				// Only the core writes depth. Glow and storm streaks drawn afterwards are
				// therefore hidden where they pass behind it, and depthMask(false) returns to the
				// no-depth-write state that render set for the remaining casts.
				RenderSystem.depthMask(true);
				renderFallenBeamCore(matrix, pos.x, bottom, pos.z, top, beamRadius, releaseLive, impact, time);
				RenderSystem.depthMask(false);
				RenderSystem.blendFuncSeparate(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE, GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO);
				renderFallenBeamGlow(matrix, pos.x, bottom, pos.z, top, beamRadius, releaseLive, impact, time);
				renderFallenBeamStorm(matrix, pos.x, bottom, pos.z, top, beamRadius, releaseLive, impact, time);
			}
		}
	}

	/**
	 * Eight horizontal bands stacked up the column. Each has four concentric rings, a ring of flat
	 * runes that orbit with the band, short outward emitters on every fourth rune and small marker
	 * rings on some. Returns true if anything was appended.
	 */
	private static boolean renderFallenOrbitingBandRings(BufferBuilder buffer, Matrix4f matrix, double x, double y, double z, double radius, double time, long seed, float chargeLive, float releaseLive, float appearRamp) {
		// Charge drives most of the brightness, and the sum is clamped to 1. chargeLive 0.9 alone
		// gives 1.098, which clamps to 1.
		float live = Mth.clamp(chargeLive * 1.22F + releaseLive * 0.28F, 0.0F, 1.0F);
		if (live <= 0.001F) {
			return false;
		}
		boolean wrote = false;
		for (int band = 0; band < 8; band++) {
			// Bands appear bottom first, each 0.082 later in the ramp.
			float appear = smooth(Mth.clamp(appearRamp * 1.42F - band * 0.082F, 0.0F, 1.0F));
			if (appear <= 0.001F) {
				continue;
			}
			double spin = time * (0.007 + band * 0.0016) * ((band & 1) == 0 ? 1.0 : -1.0);
			double yBand = y + radius * (0.48 + band * 0.46 + (band % 2 == 0 ? 0.030 : -0.020));
			// At full appear, band 0 has radius 2.60 * 1.08 = 2.81 and band 7 has 8.76 * 1.08,
			// about 9.46.
			double ringRadius = radius * (2.60 + band * 0.88) * (0.40 + appear * 0.68 + Math.sin(appear * Math.PI) * 0.10);
			float alpha = live * appear * (0.24F + band * 0.050F);
			wrote |= ring(buffer, matrix, x, yBand, z, ringRadius * 0.972, ringRadius, 0.030F, 90, 185, 255, alpha);
			wrote |= ring(buffer, matrix, x, yBand + 0.018, z, ringRadius * 0.890, ringRadius * 0.910, 0.019F, 205, 238, 255, alpha * 0.86F);
			wrote |= ring(buffer, matrix, x, yBand - 0.014, z, ringRadius * 0.734, ringRadius * 0.750, 0.014F, 255, 255, 255, alpha * 0.50F);
			wrote |= ring(buffer, matrix, x, yBand + 0.026, z, ringRadius * 0.612, ringRadius * 0.624, 0.011F, 135, 205, 255, alpha * 0.42F);
			// Higher bands carry more runes: 22 for band 0, up to 57 for band 7.
			int glyphs = 22 + band * 5;
			for (int i = 0; i < glyphs; i++) {
				double a = i * Mth.TWO_PI / glyphs + spin;
				double r0 = ringRadius * (0.915 + (i % 3) * 0.026);
				double px = x + Math.cos(a) * r0;
				double pz = z + Math.sin(a) * r0;
				double py = yBand + Math.sin(a * 2.0 + time * 0.020) * radius * 0.012;
				float pulse = 0.66F + 0.34F * (float) Math.sin(time * 0.160 + i * 0.70 + band);
				// Runes are laid flat and turned with their angle on the band, so each faces along
				// the ring.
				wrote |= flatRune(buffer, matrix, px, py, pz, radius * (0.028 + band * 0.003), a + spin * 0.45, 145, 220, 255, alpha * pulse);
				// i & 3 == 0 selects every fourth rune.
				if ((i & 3) == 0) {
					// The emitter points from the band's centre out through the rune.
					wrote |= planeTinyEmitter(buffer, matrix, px, py, pz, x, yBand, z, radius * (0.100 + band * 0.020), 0.007F, 235, 248, 255, alpha * 0.70F);
				}
				// i & 5 == 0 needs bits 0 and 2 clear, so runes 0, 2, 8, 10, 16, 18 and so on get
				// a marker ring just outside the band.
				if ((i & 5) == 0) {
					double mx = x + Math.cos(a) * ringRadius * 1.030;
					double mz = z + Math.sin(a) * ringRadius * 1.030;
					wrote |= ring(buffer, matrix, mx, py, mz, radius * 0.060, radius * 0.072, 0.008F, 190, 232, 255, alpha * 0.38F);
				}
			}
		}
		return wrote;
	}

	/**
	 * Four layers around the column: 78 orbiting upright glyphs each with a vertical tail, 92
	 * slanted rising streaks, 68 streaks that fall from top and wrap back, and nine faint stacked
	 * rings. renderFallenDown passes glyphHold as live.
	 */
	private static boolean renderFallenChargeGlyphs(BufferBuilder buffer, Matrix4f matrix, double x, double y, double z, double radius, double top, double time, long seed, float live, float appearRamp) {
		if (live <= 0.001F) {
			return false;
		}
		boolean wrote = false;
		for (int i = 0; i < 78; i++) {
			float h = hash(seed, 4200 + i);
			float q = hash(seed, 4600 + i);
			double a = i * Mth.TWO_PI / 78.0 + time * (0.010 + q * 0.006);
			// Ring radius grows from 25% to 107% of its base as appearRamp goes from 0 to 1.
			double r = radius * (0.65 + q * 6.10) * (0.25 + appearRamp * 0.82);
			double y0 = y + radius * (0.25 + q * 2.10);
			double y1 = y0 + radius * (0.20 + h * 0.80);
			wrote |= verticalGlyph(buffer, matrix, x + Math.cos(a) * r, y0 + Math.sin(time * 0.030 + i) * radius * 0.04, z + Math.sin(a) * r, 0.12F + h * 0.14F, live * (0.30F + q * 0.58F));
			// Each tail hangs at 92% of its glyph's orbit radius and rises from y0 to y1.
			wrote |= ribbon(buffer, matrix, x + Math.cos(a) * r * 0.92, y0, z + Math.sin(a) * r * 0.92, x + Math.cos(a) * r * 0.92, y1, z + Math.sin(a) * r * 0.92, 0.006F + q * 0.010F, 150, 215, 255, live * (0.12F + h * 0.18F));
		}
		for (int i = 0; i < 92; i++) {
			float h = hash(seed, 5000 + i);
			float q = hash(seed, 5400 + i);
			double a = h * Mth.TWO_PI + time * (0.012 + q * 0.010);
			double r0 = radius * (0.18 + q * 0.48);
			double r1 = radius * (1.4 + q * 7.1);
			double y0 = y + radius * (0.22 + h * 0.70);
			double y1 = y + radius * (0.85 + q * 2.80);
			// Rising streaks lean outward from near the centre to 1.4 to 8.5 radius, ending 0.03
			// radians further round.
			wrote |= ribbon(buffer, matrix, x + Math.cos(a) * r0, y0, z + Math.sin(a) * r0, x + Math.cos(a + 0.03) * r1, y1, z + Math.sin(a + 0.03) * r1, 0.010F + q * 0.012F, 136, 198, 255, live * (0.16F + h * 0.24F));
		}
		for (int i = 0; i < 68; i++) {
			float h = hash(seed, 5800 + i);
			float q = hash(seed, 6200 + i);
			double a = h * Mth.TWO_PI + time * (0.008 + q * 0.010);
			double r = radius * (0.40 + q * 5.40);
			// fall is the fractional part of a value that keeps growing, so each streak drops
			// radius * 12 below top and then jumps back up. h staggers where each one starts.
			double fall = (time * (0.018 + q * 0.018) + h) % 1.0;
			double y0 = top - fall * radius * 12.0;
			double y1 = y0 - radius * (0.45 + h * 1.25);
			wrote |= ribbon(buffer, matrix, x + Math.cos(a) * r, y0, z + Math.sin(a) * r, x + Math.cos(a + 0.02) * r, y1, z + Math.sin(a + 0.02) * r, 0.010F + q * 0.012F, 220, 240, 255, live * (0.15F + q * 0.18F));
		}
		for (int ring = 0; ring < 9; ring++) {
			// Rings appear bottom first, 0.09 apart in the ramp.
			float appear = smooth(Mth.clamp(appearRamp * 1.35F - ring * 0.090F, 0.0F, 1.0F));
			if (appear <= 0.001F) {
				continue;
			}
			double yRing = y + radius * (0.50 + ring * 0.34);
			double ringRadius = radius * (0.80 + ring * 0.55) * (0.55 + appear * 0.55);
			wrote |= ring(buffer, matrix, x, yRing, z, ringRadius * 0.985, ringRadius, 0.015F, 105, 190, 255, live * appear * 0.20F);
		}
		return wrote;
	}

	/**
	 * Forty-eight pairs of ribbons slant down from near top, far out, inward to just above the
	 * cast. Each pair is a wide blue ribbon with a thin white one 0.04 above it, at 96% and 92% of
	 * its radii. It is called with chargeLive * 0.95, so the veils fade as release takes over.
	 */
	private static boolean renderFallenDescendingVeils(BufferBuilder buffer, Matrix4f matrix, double x, double y, double z, double radius, double top, double time, long seed, float live) {
		if (live <= 0.001F) {
			return false;
		}
		boolean wrote = false;
		for (int i = 0; i < 48; i++) {
			float h = hash(seed, 7000 + i);
			float q = hash(seed, 7400 + i);
			double a = h * Mth.TWO_PI + time * (0.010 + q * 0.010);
			double outer = radius * (1.10 + q * 5.20);
			double inner = radius * (0.16 + q * 0.60);
			double y0 = top - h * radius * 1.75;
			double y1 = y + radius * (0.30 + q * 0.65);
			wrote |= ribbon(buffer, matrix, x + Math.cos(a) * outer, y0, z + Math.sin(a) * outer, x + Math.cos(a + 0.025) * inner, y1, z + Math.sin(a + 0.025) * inner, 0.018F + q * 0.022F, 130, 190, 255, live * (0.18F + q * 0.26F));
			wrote |= ribbon(buffer, matrix, x + Math.cos(a) * outer * 0.96, y0 + 0.04, z + Math.sin(a) * outer * 0.96, x + Math.cos(a + 0.025) * inner * 0.92, y1 + 0.04, z + Math.sin(a + 0.025) * inner * 0.92, 0.006F + q * 0.008F, 255, 255, 255, live * (0.16F + q * 0.22F));
		}
		return wrote;
	}

	/**
	 * A filled disk, two wide rings and 34 short slanted dashes at ground level, all growing with
	 * impact. after only dims the outer ring, to half at after = 1. There is no early exit here,
	 * so invisible parts are skipped by each primitive's own alpha check.
	 */
	private static boolean renderFallenGroundHalo(BufferBuilder buffer, Matrix4f matrix, double x, double y, double z, double radius, double time, float impact, float live, float after) {
		boolean wrote = false;
		// An inner radius of 0 collapses each quad's inner edge to the centre, which fills the
		// disk.
		wrote |= disk(buffer, matrix, x, y + 0.03, z, 0.0, radius * (0.45 + impact * 1.60), 225, 240, 255, live * (0.18F + impact * 0.26F));
		wrote |= ring(buffer, matrix, x, y + 0.08, z, radius * (0.50 + impact * 0.60), radius * (2.10 + impact * 2.60), 0.12F, 110, 190, 255, live * (0.48F + impact * 0.24F));
		wrote |= ring(buffer, matrix, x, y + 0.12, z, radius * (2.10 + impact * 1.20), radius * (4.9 + impact * 3.1), 0.08F, 235, 245, 255, live * (0.28F - after * 0.14F));
		for (int i = 0; i < 34; i++) {
			double a = i * Mth.TWO_PI / 34.0 + time * 0.026;
			double r = radius * (1.05 + (i % 5) * 0.28 + impact * 2.10);
			double r2 = r + radius * (0.18 + (i % 3) * 0.08);
			// Each dash rises from y + 0.07 to y + 0.16 while stepping outward and round, so the
			// dashes read as tilted spokes.
			wrote |= ribbon(buffer, matrix, x + Math.cos(a) * r, y + 0.07, z + Math.sin(a) * r, x + Math.cos(a + 0.045) * r2, y + 0.16, z + Math.sin(a + 0.045) * r2, 0.018F, 175, 220, 255, live * 0.22F);
		}
		return wrote;
	}

	/**
	 * 168 quads form a tube from bottom to top. It is narrower at the bottom (0.38 to 0.42
	 * beamRadius) than at the top (0.72 to 0.82), with small angle and radius wobble, and bottom
	 * vertices are pure white and a little more opaque than the top.
	 */
	private static void renderFallenBeamCore(Matrix4f matrix, double x, double bottom, double z, double top, double radius, float live, float impact, double time) {
		BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
		boolean wrote = false;
		double inner = radius * (0.38 + impact * 0.04);
		double outer = radius * (0.72 + impact * 0.10);
		for (int i = 0; i < 168; i++) {
			// Angle jitter stays under 0.006 radians. Quad i's a1 and wob1 use the same formulas
			// as quad i + 1's a0 and wob0, so neighbouring quads meet without gaps.
			double a0 = i * Mth.TWO_PI / 168.0 + Math.sin(time * 0.024 + i) * 0.006;
			double a1 = (i + 1) * Mth.TWO_PI / 168.0 + Math.sin(time * 0.024 + i + 1.0) * 0.006;
			double wob0 = 1.0 + Math.sin(i * 0.21 + time * 0.110) * 0.024;
			double wob1 = 1.0 + Math.sin((i + 1) * 0.21 + time * 0.110) * 0.024;
			vertex(buffer, matrix, x + Math.cos(a0) * inner * wob0, bottom, z + Math.sin(a0) * inner * wob0, 255, 255, 255, live * 0.98F);
			vertex(buffer, matrix, x + Math.cos(a0) * outer * wob0, top, z + Math.sin(a0) * outer * wob0, 250, 252, 255, live * 0.92F);
			vertex(buffer, matrix, x + Math.cos(a1) * outer * wob1, top, z + Math.sin(a1) * outer * wob1, 250, 252, 255, live * 0.92F);
			vertex(buffer, matrix, x + Math.cos(a1) * inner * wob1, bottom, z + Math.sin(a1) * inner * wob1, 255, 255, 255, live * 0.98F);
			wrote = true;
		}
		draw(buffer, wrote);
	}

	/**
	 * Five wider tubes around the core, each wider at the bottom than the top and fainter with
	 * each layer, from 0.34 to 0.156 of live. Bottoms are bluer and at 36% of the top alpha,
	 * giving 600 quads in one buffer.
	 */
	private static void renderFallenBeamGlow(Matrix4f matrix, double x, double bottom, double z, double top, double radius, float live, float impact, double time) {
		BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
		boolean wrote = false;
		for (int layer = 0; layer < 5; layer++) {
			double r0 = radius * (0.86 + layer * 0.28 + impact * 0.18);
			double r1 = radius * (0.76 + layer * 0.24 + impact * 0.14);
			float alpha = live * (0.34F - layer * 0.046F);
			for (int i = 0; i < 120; i++) {
				double a0 = i * Mth.TWO_PI / 120.0 + time * (0.004 + layer * 0.002);
				double a1 = (i + 1) * Mth.TWO_PI / 120.0 + time * (0.004 + layer * 0.002);
				double wob0 = 1.0 + Math.sin(i * 0.29 + time * 0.090 + layer) * 0.035;
				double wob1 = 1.0 + Math.sin((i + 1) * 0.29 + time * 0.090 + layer) * 0.035;
				vertex(buffer, matrix, x + Math.cos(a0) * r0 * wob0, bottom, z + Math.sin(a0) * r0 * wob0, 120, 195, 255, alpha * 0.36F);
				vertex(buffer, matrix, x + Math.cos(a0) * r1 * wob0, top, z + Math.sin(a0) * r1 * wob0, 235, 245, 255, alpha);
				vertex(buffer, matrix, x + Math.cos(a1) * r1 * wob1, top, z + Math.sin(a1) * r1 * wob1, 235, 245, 255, alpha);
				vertex(buffer, matrix, x + Math.cos(a1) * r0 * wob1, bottom, z + Math.sin(a1) * r0 * wob1, 120, 195, 255, alpha * 0.36F);
				wrote = true;
			}
		}
		draw(buffer, wrote);
	}

	/**
	 * 132 pairs of streaks climb the beam and wrap round. y0 cycles through the full height and y1
	 * is clamped into bottom..top, so streaks near the top are cut short.
	 */
	private static void renderFallenBeamStorm(Matrix4f matrix, double x, double bottom, double z, double top, double radius, float live, float impact, double time) {
		BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
		boolean wrote = false;
		double height = top - bottom;
		for (int i = 0; i < 132; i++) {
			// Seeds come from the beam's x and z rather than a cast seed, so the pattern depends
			// only on where the beam stands.
			float h = hash((long) (x * 31.0 + z * 17.0), 13000 + i);
			float q = hash((long) (x * 19.0 + z * 23.0), 13500 + i);
			double spin = h * Mth.TWO_PI + time * (0.024 + q * 0.022);
			double r0 = radius * (0.46 + q * 1.10);
			double r1 = radius * (0.28 + q * 0.62);
			double y0 = bottom + ((time * (0.012 + q * 0.020) + h) % 1.0) * height;
			double y1 = Mth.clamp(y0 + radius * (2.20 + h * 5.20), bottom, top);
			wrote |= ribbon(buffer, matrix, x + Math.cos(spin) * r0, y0, z + Math.sin(spin) * r0, x + Math.cos(spin + 0.08) * r1, y1, z + Math.sin(spin + 0.08) * r1, 0.010F + q * 0.016F, 255, 255, 255, live * (0.24F + impact * 0.24F));
			wrote |= ribbon(buffer, matrix, x + Math.cos(spin + 0.18) * r0 * 1.16, y0, z + Math.sin(spin + 0.18) * r0 * 1.16, x + Math.cos(spin + 0.28) * r1 * 1.08, y1, z + Math.sin(spin + 0.28) * r1 * 1.08, 0.018F + q * 0.020F, 105, 180, 255, live * 0.20F);
		}
		draw(buffer, wrote);
	}

	/**
	 * Lays the circle in the horizontal plane, with axis U along world X and V along world Z.
	 */
	private static boolean magicCircleFlat(BufferBuilder buffer, Matrix4f matrix, double x, double y, double z, double size, double spin, int salt, int variant, float alpha) {
		if (alpha <= 0.001F || size <= 0.001) {
			return false;
		}
		Vec3 axisU = new Vec3(1.0, 0.0, 0.0);
		Vec3 axisV = new Vec3(0.0, 0.0, 1.0);
		return magicCirclePlane(buffer, matrix, x, y, z, axisU, axisV, size, spin, salt, variant, alpha, false);
	}

	/**
	 * The untilted form: the circle's normal points straight at the beam axis.
	 */
	private static boolean magicCircleFacingBeam(BufferBuilder buffer, Matrix4f matrix, double x, double y, double z, double beamX, double beamZ, double size, double spin, int salt, int variant, float alpha) {
		return magicCircleFacingBeamTilted(buffer, matrix, x, y, z, beamX, beamZ, size, spin, salt, variant, 0.0, alpha);
	}

	/**
	 * Builds a plane whose normal is the horizontal direction to the beam axis raised by tilt
	 * radians; tilt 0.26 leans it about 15 degrees upward. axisU is horizontal and axisV lies in
	 * the plane across it, so the circle stands upright facing the beam.
	 */
	private static boolean magicCircleFacingBeamTilted(BufferBuilder buffer, Matrix4f matrix, double x, double y, double z, double beamX, double beamZ, double size, double spin, int salt, int variant, double tilt, float alpha) {
		if (alpha <= 0.001F || size <= 0.001) {
			return false;
		}
		Vec3 facing = new Vec3(beamX - x, 0.0, beamZ - z);
		// A circle sitting on the beam axis has no direction to face, so it faces +Z instead.
		if (facing.lengthSqr() < 0.0001) {
			facing = new Vec3(0.0, 0.0, 1.0);
		}
		facing = facing.normalize();
		Vec3 up = new Vec3(0.0, 1.0, 0.0);
		Vec3 normal = facing.scale(Math.cos(tilt)).add(up.scale(Math.sin(tilt)));
		if (normal.lengthSqr() < 0.0001) {
			normal = facing;
		}
		normal = normal.normalize();
		// up × normal is zero only when the normal is vertical, and X is then used instead.
		Vec3 axisU = up.cross(normal);
		if (axisU.lengthSqr() < 0.0001) {
			axisU = new Vec3(1.0, 0.0, 0.0);
		} else {
			axisU = axisU.normalize();
		}
		// normal × axisU completes a right-angled frame of unit vectors, so planePoint traces true
		// circles rather than ellipses.
		Vec3 axisV = normal.cross(axisU).normalize();
		return magicCirclePlane(buffer, matrix, x, y, z, axisU, axisV, size, spin, salt, variant, alpha, true);
	}

	/**
	 * Builds one magic circle from a common set of rings and glyph bands plus one of five style
	 * extras chosen by variant % 5. variant also shifts ring radii and glyph counts, so nearby
	 * variants differ. Parts spin at different multiples of spin, some backwards, and the method
	 * returns whether any part was appended.
	 */
	private static boolean magicCirclePlane(BufferBuilder buffer, Matrix4f matrix, double x, double y, double z, Vec3 axisU, Vec3 axisV, double size, double spin, int salt, int variant, float alpha, boolean verticalPlane) {
		boolean wrote = false;
		double outer = size;
		double ring1 = outer * 0.965;
		// For variant 10 the ring radii are ring2 = 0.855, ring3 = 0.696, ring4 = 0.46 and ring5 =
		// 0.336 of size.
		double ring2 = outer * (0.82 + (variant % 3) * 0.035);
		double ring3 = outer * (0.64 + (variant % 4) * 0.028);
		double ring4 = outer * (0.46 + (variant % 5) * 0.020);
		double ring5 = outer * (0.28 + (variant % 6) * 0.014);
		wrote |= planeRing(buffer, matrix, x, y, z, axisU, axisV, ring1 * 0.958, ring1, spin, 90, 180, 255, alpha * 0.96F, 160);
		wrote |= planeRing(buffer, matrix, x, y, z, axisU, axisV, ring1 * 0.900, ring1 * 0.918, -spin * 0.74, 190, 232, 255, alpha * 0.76F, 144);
		wrote |= planeRing(buffer, matrix, x, y, z, axisU, axisV, ring2 * 0.962, ring2, -spin * 1.16, 140, 215, 255, alpha * 0.86F, 136);
		wrote |= planeRing(buffer, matrix, x, y, z, axisU, axisV, ring2 * 0.832, ring2 * 0.848, spin * 1.52, 230, 248, 255, alpha * 0.62F, 122);
		wrote |= planeRing(buffer, matrix, x, y, z, axisU, axisV, ring3 * 0.956, ring3, spin * 0.88, 75, 170, 255, alpha * 0.70F, 118);
		wrote |= planeRing(buffer, matrix, x, y, z, axisU, axisV, ring4 * 0.945, ring4, -spin * 1.28, 170, 225, 255, alpha * 0.58F, 102);
		wrote |= planeRing(buffer, matrix, x, y, z, axisU, axisV, ring5 * 0.920, ring5, spin * 1.74, 235, 245, 255, alpha * 0.48F, 88);
		wrote |= planeRuneBand(buffer, matrix, x, y, z, axisU, axisV, ring1 * 0.988, spin, 28 + variant % 8, 0.030 + (variant % 4) * 0.006, 185, 230, 255, alpha * 0.88F);
		wrote |= planeTickBand(buffer, matrix, x, y, z, axisU, axisV, ring1 * 0.930, -spin * 0.86, 52 + (variant % 12), ring1 * 0.030, 140, 218, 255, alpha * 0.58F);
		wrote |= planeRuneBlockBand(buffer, matrix, x, y, z, axisU, axisV, ring1 * 0.884, -spin * 0.80, 18 + (variant % 7), 0.044, 105, 198, 255, alpha * 0.70F);
		wrote |= planeRuneBand(buffer, matrix, x, y, z, axisU, axisV, ring2 * 0.988, -spin * 1.08, 18 + (variant % 6), 0.040, 120, 205, 255, alpha * 0.72F);
		wrote |= planeSigilBand(buffer, matrix, x, y, z, axisU, axisV, ring2 * 0.760, spin * 0.92, 10 + (variant % 5), 160, 225, 255, alpha * 0.58F);
		wrote |= planeSpokes(buffer, matrix, x, y, z, axisU, axisV, ring5 * 1.10, ring2 * 0.980, spin * 0.34, 10 + (variant % 7), 180, 230, 255, alpha * 0.50F);
		wrote |= planeStarLattice(buffer, matrix, x, y, z, axisU, axisV, ring4 * 0.920, ring2 * 0.640, spin * 0.54, 5 + (variant % 5), 148, 215, 255, alpha * 0.36F);
		wrote |= planeTinyRingStack(buffer, matrix, x, y, z, axisU, axisV, ring3 * 0.260, spin * 0.66, 4 + (variant % 3), alpha * 0.34F);
		// variant 10 gives style 0, the pair of arc bands.
		int style = variant % 5;
		if (style == 0) {
			wrote |= planeArcBand(buffer, matrix, x, y, z, axisU, axisV, ring2 * 1.040, spin * 0.72, 7, 0.22, 235, 245, 255, alpha * 0.48F);
			wrote |= planeArcBand(buffer, matrix, x, y, z, axisU, axisV, ring3 * 0.820, -spin * 0.88, 9, 0.15, 135, 205, 255, alpha * 0.34F);
		} else if (style == 1) {
			wrote |= planeOrbitDots(buffer, matrix, x, y, z, axisU, axisV, ring3 * 0.840, -spin * 0.92, 14, 175, 225, 255, alpha * 0.52F);
			wrote |= planeTinyEmitters(buffer, matrix, x, y, z, axisU, axisV, ring2 * 1.020, spin * 0.26, 10, 190, 232, 255, alpha * 0.30F);
		} else if (style == 2) {
			wrote |= planeCrossGlyphs(buffer, matrix, x, y, z, axisU, axisV, ring2 * 0.850, spin * 0.62, 8, 120, 200, 255, alpha * 0.48F);
			wrote |= planeDoubleArc(buffer, matrix, x, y, z, axisU, axisV, ring1 * 0.780, spin * 1.24, 6, 0.20, 235, 245, 255, alpha * 0.26F);
		} else if (style == 3) {
			wrote |= planeSquareGlyphs(buffer, matrix, x, y, z, axisU, axisV, ring2 * 0.800, -spin * 0.66, 10, 185, 228, 255, alpha * 0.46F);
			wrote |= planeTickBand(buffer, matrix, x, y, z, axisU, axisV, ring3 * 1.020, spin * 0.40, 36, ring3 * 0.028, 235, 245, 255, alpha * 0.28F);
		} else {
			wrote |= planeSigilBand(buffer, matrix, x, y, z, axisU, axisV, ring3 * 0.580, -spin * 1.42, 12, 120, 205, 255, alpha * 0.38F);
			wrote |= planeArcBand(buffer, matrix, x, y, z, axisU, axisV, ring1 * 0.920, -spin * 0.50, 12, 0.12, 235, 245, 255, alpha * 0.26F);
		}
		// Upright circles from magicCircleFacingBeamTilted get extra spokes and a small ring
		// stack.
		if (verticalPlane) {
			wrote |= planeSpokes(buffer, matrix, x, y, z, axisU, axisV, ring4 * 0.540, ring1 * 0.900, spin * 0.22, 6 + variant % 4, 255, 255, 255, alpha * 0.22F);
			wrote |= planeTinyRingStack(buffer, matrix, x, y, z, axisU, axisV, ring1 * 0.960, -spin * 0.22, 3, alpha * 0.22F);
		}
		return wrote;
	}

	/**
	 * Draws slices quads around a circle in the given plane, with the inner edge at 42% alpha for
	 * a soft inside. Returns false without drawing when invisible or when outer is not greater
	 * than inner.
	 */
	private static boolean planeRing(BufferBuilder buffer, Matrix4f matrix, double cx, double cy, double cz, Vec3 axisU, Vec3 axisV, double inner, double outer, double spin, int r, int g, int b, float alpha, int slices) {
		if (alpha <= 0.001F || outer <= inner) {
			return false;
		}
		for (int i = 0; i < slices; i++) {
			double a0 = i * Mth.TWO_PI / slices + spin;
			double a1 = (i + 1) * Mth.TWO_PI / slices + spin;
			planeVertex(buffer, matrix, cx, cy, cz, axisU, axisV, inner, a0, r, g, b, alpha * 0.42F);
			planeVertex(buffer, matrix, cx, cy, cz, axisU, axisV, outer, a0, r, g, b, alpha);
			planeVertex(buffer, matrix, cx, cy, cz, axisU, axisV, outer, a1, r, g, b, alpha);
			planeVertex(buffer, matrix, cx, cy, cz, axisU, axisV, inner, a1, r, g, b, alpha * 0.42F);
		}
		return true;
	}

	/**
	 * Draws, for each glyph, a chord across arc radians of the circle, a radial tick on even
	 * glyphs, and a shorter cross-bar at 95.5% radius on every third.
	 */
	private static boolean planeRuneBand(BufferBuilder buffer, Matrix4f matrix, double x, double y, double z, Vec3 axisU, Vec3 axisV, double radius, double spin, int glyphs, double arc, int r, int g, int b, float alpha) {
		if (alpha <= 0.001F) {
			return false;
		}
		boolean wrote = false;
		for (int i = 0; i < glyphs; i++) {
			double center = i * Mth.TWO_PI / glyphs + spin;
			double a0 = center - arc * 0.5;
			double a1 = center + arc * 0.5;
			Vec3 p0 = planePoint(x, y, z, axisU, axisV, radius, a0);
			Vec3 p1 = planePoint(x, y, z, axisU, axisV, radius, a1);
			Vec3 p2 = planePoint(x, y, z, axisU, axisV, radius * 0.91, center);
			Vec3 p3 = planePoint(x, y, z, axisU, axisV, radius * 1.04, center);
			wrote |= ribbon(buffer, matrix, p0.x, p0.y, p0.z, p1.x, p1.y, p1.z, 0.010F, r, g, b, alpha);
			if ((i & 1) == 0) {
				wrote |= ribbon(buffer, matrix, p2.x, p2.y, p2.z, p3.x, p3.y, p3.z, 0.008F, 235, 245, 255, alpha * 0.85F);
			}
			if (i % 3 == 0) {
				Vec3 t0 = planePoint(x, y, z, axisU, axisV, radius * 0.955, center - arc * 0.22);
				Vec3 t1 = planePoint(x, y, z, axisU, axisV, radius * 0.955, center + arc * 0.22);
				wrote |= ribbon(buffer, matrix, t0.x, t0.y, t0.z, t1.x, t1.y, t1.z, 0.006F, 130, 205, 255, alpha * 0.82F);
			}
		}
		return wrote;
	}

	/**
	 * Draws evenly spaced radial strokes from the inner to the outer radius.
	 */
	private static boolean planeSpokes(BufferBuilder buffer, Matrix4f matrix, double x, double y, double z, Vec3 axisU, Vec3 axisV, double inner, double outer, double spin, int spokes, int r, int g, int b, float alpha) {
		if (alpha <= 0.001F) {
			return false;
		}
		boolean wrote = false;
		for (int i = 0; i < spokes; i++) {
			double a = i * Mth.TWO_PI / spokes + spin;
			Vec3 p0 = planePoint(x, y, z, axisU, axisV, inner, a);
			Vec3 p1 = planePoint(x, y, z, axisU, axisV, outer, a);
			wrote |= ribbon(buffer, matrix, p0.x, p0.y, p0.z, p1.x, p1.y, p1.z, 0.008F, r, g, b, alpha);
		}
		return wrote;
	}

	/**
	 * Each point joins an outer vertex to an inner point half a step round, then on to the outer
	 * point opposite. The lines cross the circle and weave a star.
	 */
	private static boolean planeStarLattice(BufferBuilder buffer, Matrix4f matrix, double x, double y, double z, Vec3 axisU, Vec3 axisV, double inner, double outer, double spin, int points, int r, int g, int b, float alpha) {
		if (alpha <= 0.001F) {
			return false;
		}
		boolean wrote = false;
		for (int i = 0; i < points; i++) {
			double a0 = i * Mth.TWO_PI / points + spin;
			double a1 = a0 + Math.PI;
			Vec3 p0 = planePoint(x, y, z, axisU, axisV, outer, a0);
			Vec3 p1 = planePoint(x, y, z, axisU, axisV, inner, a0 + Math.PI / points);
			Vec3 p2 = planePoint(x, y, z, axisU, axisV, outer, a1);
			wrote |= ribbon(buffer, matrix, p0.x, p0.y, p0.z, p1.x, p1.y, p1.z, 0.007F, r, g, b, alpha);
			wrote |= ribbon(buffer, matrix, p1.x, p1.y, p1.z, p2.x, p2.y, p2.z, 0.007F, r, g, b, alpha * 0.85F);
		}
		return wrote;
	}

	/**
	 * Draws short chords whose angular lengths vary by i % 3, between 85% and 109% of width.
	 */
	private static boolean planeArcBand(BufferBuilder buffer, Matrix4f matrix, double x, double y, double z, Vec3 axisU, Vec3 axisV, double radius, double spin, int arcs, double width, int r, int g, int b, float alpha) {
		if (alpha <= 0.001F) {
			return false;
		}
		boolean wrote = false;
		for (int i = 0; i < arcs; i++) {
			double base = i * Mth.TWO_PI / arcs + spin;
			double len = width * (0.85 + (i % 3) * 0.12);
			Vec3 p0 = planePoint(x, y, z, axisU, axisV, radius, base - len * 0.5);
			Vec3 p1 = planePoint(x, y, z, axisU, axisV, radius, base + len * 0.5);
			wrote |= ribbon(buffer, matrix, p0.x, p0.y, p0.z, p1.x, p1.y, p1.z, 0.012F, r, g, b, alpha);
		}
		return wrote;
	}

	/**
	 * Draws small rings centred on points of a circle. Each ring spans 2% to 5% of that circle's
	 * radius.
	 */
	private static boolean planeOrbitDots(BufferBuilder buffer, Matrix4f matrix, double x, double y, double z, Vec3 axisU, Vec3 axisV, double radius, double spin, int dots, int r, int g, int b, float alpha) {
		if (alpha <= 0.001F) {
			return false;
		}
		boolean wrote = false;
		for (int i = 0; i < dots; i++) {
			double a = i * Mth.TWO_PI / dots + spin;
			Vec3 c = planePoint(x, y, z, axisU, axisV, radius, a);
			wrote |= planeRing(buffer, matrix, c.x, c.y, c.z, axisU, axisV, radius * 0.020, radius * 0.050, spin * 0.20, r, g, b, alpha, 24);
		}
		return wrote;
	}

	/**
	 * Draws plus-shaped marks centred on the circle, with one stroke along the tangent and one
	 * along the radius, each 0.16 radius long.
	 */
	private static boolean planeCrossGlyphs(BufferBuilder buffer, Matrix4f matrix, double x, double y, double z, Vec3 axisU, Vec3 axisV, double radius, double spin, int count, int r, int g, int b, float alpha) {
		if (alpha <= 0.001F) {
			return false;
		}
		boolean wrote = false;
		for (int i = 0; i < count; i++) {
			double a = i * Mth.TWO_PI / count + spin;
			Vec3 c = planePoint(x, y, z, axisU, axisV, radius, a);
			Vec3 h0 = planePoint(c.x, c.y, c.z, axisU, axisV, radius * 0.08, a + Mth.HALF_PI);
			Vec3 h1 = planePoint(c.x, c.y, c.z, axisU, axisV, radius * 0.08, a - Mth.HALF_PI);
			Vec3 v0 = planePoint(c.x, c.y, c.z, axisU, axisV, radius * 0.08, a);
			Vec3 v1 = planePoint(c.x, c.y, c.z, axisU, axisV, radius * 0.08, a + Math.PI);
			wrote |= ribbon(buffer, matrix, h0.x, h0.y, h0.z, h1.x, h1.y, h1.z, 0.006F, r, g, b, alpha);
			wrote |= ribbon(buffer, matrix, v0.x, v0.y, v0.z, v1.x, v1.y, v1.z, 0.006F, 235, 245, 255, alpha * 0.82F);
		}
		return wrote;
	}

	/**
	 * Draws outline squares of side 0.1 radius aligned with the plane axes rather than the circle,
	 * with two pale sides.
	 */
	private static boolean planeSquareGlyphs(BufferBuilder buffer, Matrix4f matrix, double x, double y, double z, Vec3 axisU, Vec3 axisV, double radius, double spin, int count, int r, int g, int b, float alpha) {
		if (alpha <= 0.001F) {
			return false;
		}
		boolean wrote = false;
		double box = radius * 0.05;
		for (int i = 0; i < count; i++) {
			double a = i * Mth.TWO_PI / count + spin;
			Vec3 c = planePoint(x, y, z, axisU, axisV, radius, a);
			Vec3 left = axisU.scale(box);
			Vec3 up = axisV.scale(box);
			Vec3 p0 = c.add(left).add(up);
			Vec3 p1 = c.subtract(left).add(up);
			Vec3 p2 = c.subtract(left).subtract(up);
			Vec3 p3 = c.add(left).subtract(up);
			wrote |= ribbon(buffer, matrix, p0.x, p0.y, p0.z, p1.x, p1.y, p1.z, 0.004F, r, g, b, alpha);
			wrote |= ribbon(buffer, matrix, p1.x, p1.y, p1.z, p2.x, p2.y, p2.z, 0.004F, r, g, b, alpha);
			wrote |= ribbon(buffer, matrix, p2.x, p2.y, p2.z, p3.x, p3.y, p3.z, 0.004F, 235, 245, 255, alpha * 0.82F);
			wrote |= ribbon(buffer, matrix, p3.x, p3.y, p3.z, p0.x, p0.y, p0.z, 0.004F, 235, 245, 255, alpha * 0.82F);
		}
		return wrote;
	}

	/**
	 * Draws radial ticks straddling the radius. Odd ticks are at full alpha and even ones at 70%.
	 */
	private static boolean planeTickBand(BufferBuilder buffer, Matrix4f matrix, double x, double y, double z, Vec3 axisU, Vec3 axisV, double radius, double spin, int ticks, double length, int r, int g, int b, float alpha) {
		if (alpha <= 0.001F) {
			return false;
		}
		boolean wrote = false;
		for (int i = 0; i < ticks; i++) {
			double a = i * Mth.TWO_PI / ticks + spin;
			Vec3 p0 = planePoint(x, y, z, axisU, axisV, radius - length * 0.5, a);
			Vec3 p1 = planePoint(x, y, z, axisU, axisV, radius + length * 0.5, a);
			wrote |= ribbon(buffer, matrix, p0.x, p0.y, p0.z, p1.x, p1.y, p1.z, 0.0038F, r, g, b, alpha * (0.70F + 0.30F * (i % 2)));
		}
		return wrote;
	}

	/**
	 * Draws two counter-spinning arc bands; the second sits at 90% radius with two more arcs at
	 * 70% width.
	 */
	private static boolean planeDoubleArc(BufferBuilder buffer, Matrix4f matrix, double x, double y, double z, Vec3 axisU, Vec3 axisV, double radius, double spin, int arcs, double width, int r, int g, int b, float alpha) {
		if (alpha <= 0.001F) {
			return false;
		}
		boolean wrote = false;
		wrote |= planeArcBand(buffer, matrix, x, y, z, axisU, axisV, radius, spin, arcs, width, r, g, b, alpha);
		wrote |= planeArcBand(buffer, matrix, x, y, z, axisU, axisV, radius * 0.90, -spin * 1.18, arcs + 2, width * 0.70, 235, 245, 255, alpha * 0.72F);
		return wrote;
	}

	/**
	 * Draws short strokes beside points on the circle, running from 0.10 to 0.24 radius away in
	 * the direction 0.30 radians past the point's angle.
	 */
	private static boolean planeTinyEmitters(BufferBuilder buffer, Matrix4f matrix, double x, double y, double z, Vec3 axisU, Vec3 axisV, double radius, double spin, int count, int r, int g, int b, float alpha) {
		if (alpha <= 0.001F) {
			return false;
		}
		boolean wrote = false;
		for (int i = 0; i < count; i++) {
			double a = i * Mth.TWO_PI / count + spin;
			Vec3 c = planePoint(x, y, z, axisU, axisV, radius, a);
			Vec3 p0 = planePoint(c.x, c.y, c.z, axisU, axisV, radius * 0.10, a + 0.30);
			Vec3 p1 = planePoint(c.x, c.y, c.z, axisU, axisV, radius * 0.24, a + 0.30);
			wrote |= ribbon(buffer, matrix, p0.x, p0.y, p0.z, p1.x, p1.y, p1.z, 0.004F, r, g, b, alpha);
		}
		return wrote;
	}

	/**
	 * Draws count small rings around a circle, each 0.04 radius larger and 0.14 fainter than the
	 * last, spinning against spin.
	 */
	private static boolean planeTinyRingStack(BufferBuilder buffer, Matrix4f matrix, double x, double y, double z, Vec3 axisU, Vec3 axisV, double radius, double spin, int count, float alpha) {
		if (alpha <= 0.001F) {
			return false;
		}
		boolean wrote = false;
		for (int i = 0; i < count; i++) {
			double a = spin + i * Mth.TWO_PI / count;
			Vec3 c = planePoint(x, y, z, axisU, axisV, radius, a);
			double rs = radius * (0.12 + i * 0.040);
			wrote |= planeRing(buffer, matrix, c.x, c.y, c.z, axisU, axisV, rs * 0.80, rs, -spin * (1.0 + i * 0.20), 175, 225, 255, alpha * (0.88F - i * 0.14F), 34 + i * 6);
		}
		return wrote;
	}

	/**
	 * Draws a stroke from (x, y, z) pointing away from the centre by outward blocks, with its
	 * vertical part cut to 15% so it stays nearly flat. Nothing is drawn when the point is the
	 * centre itself.
	 */
	private static boolean planeTinyEmitter(BufferBuilder buffer, Matrix4f matrix, double x, double y, double z, double cx, double cy, double cz, double outward, float width, int r, int g, int b, float alpha) {
		if (alpha <= 0.001F) {
			return false;
		}
		Vec3 dir = new Vec3(x - cx, y - cy, z - cz);
		if (dir.lengthSqr() <= 0.0001) {
			return false;
		}
		dir = dir.normalize().scale(outward);
		return ribbon(buffer, matrix, x, y, z, x + dir.x, y + dir.y * 0.15, z + dir.z, width, r, g, b, alpha);
	}

	/**
	 * Draws, per block, a tangent bar and a shorter radial bar, alternately set just outside and
	 * inside the radius; every third block gets a diagonal.
	 */
	private static boolean planeRuneBlockBand(BufferBuilder buffer, Matrix4f matrix, double x, double y, double z, Vec3 axisU, Vec3 axisV, double radius, double spin, int count, double size, int r, int g, int b, float alpha) {
		if (alpha <= 0.001F) {
			return false;
		}
		boolean wrote = false;
		for (int i = 0; i < count; i++) {
			double center = i * Mth.TWO_PI / count + spin;
			double radial = radius * (0.985 + ((i & 1) == 0 ? 0.018 : -0.012));
			Vec3 c = planePoint(x, y, z, axisU, axisV, radial, center);
			Vec3 t0 = planePoint(c.x, c.y, c.z, axisU, axisV, radius * size, center + Mth.HALF_PI);
			Vec3 t1 = planePoint(c.x, c.y, c.z, axisU, axisV, radius * size, center - Mth.HALF_PI);
			Vec3 r0 = planePoint(c.x, c.y, c.z, axisU, axisV, radius * size * 0.55, center);
			Vec3 r1 = planePoint(c.x, c.y, c.z, axisU, axisV, radius * size * 0.55, center + Math.PI);
			wrote |= ribbon(buffer, matrix, t0.x, t0.y, t0.z, t1.x, t1.y, t1.z, 0.006F, r, g, b, alpha);
			wrote |= ribbon(buffer, matrix, r0.x, r0.y, r0.z, r1.x, r1.y, r1.z, 0.005F, 235, 248, 255, alpha * 0.72F);
			if (i % 3 == 0) {
				Vec3 diag0 = planePoint(c.x, c.y, c.z, axisU, axisV, radius * size * 0.78, center + 0.82);
				Vec3 diag1 = planePoint(c.x, c.y, c.z, axisU, axisV, radius * size * 0.78, center - 0.82);
				wrote |= ribbon(buffer, matrix, diag0.x, diag0.y, diag0.z, diag1.x, diag1.y, diag1.z, 0.004F, 150, 220, 255, alpha * 0.82F);
			}
		}
		return wrote;
	}

	/**
	 * Draws triangles of size 6% to 8.4% of radius centred on the circle, with one corner pointing
	 * outward along the angle.
	 */
	private static boolean planeSigilBand(BufferBuilder buffer, Matrix4f matrix, double x, double y, double z, Vec3 axisU, Vec3 axisV, double radius, double spin, int count, int r, int g, int b, float alpha) {
		if (alpha <= 0.001F) {
			return false;
		}
		boolean wrote = false;
		for (int i = 0; i < count; i++) {
			double a = i * Mth.TWO_PI / count + spin;
			double s = radius * (0.060 + (i % 3) * 0.012);
			Vec3 c = planePoint(x, y, z, axisU, axisV, radius, a);
			Vec3 p0 = planePoint(c.x, c.y, c.z, axisU, axisV, s, a);
			Vec3 p1 = planePoint(c.x, c.y, c.z, axisU, axisV, s, a + Mth.TWO_PI / 3.0);
			Vec3 p2 = planePoint(c.x, c.y, c.z, axisU, axisV, s, a + Mth.TWO_PI * 2.0 / 3.0);
			wrote |= ribbon(buffer, matrix, p0.x, p0.y, p0.z, p1.x, p1.y, p1.z, 0.005F, r, g, b, alpha);
			wrote |= ribbon(buffer, matrix, p1.x, p1.y, p1.z, p2.x, p2.y, p2.z, 0.005F, r, g, b, alpha);
			wrote |= ribbon(buffer, matrix, p2.x, p2.y, p2.z, p0.x, p0.y, p0.z, 0.005F, 235, 248, 255, alpha * 0.74F);
		}
		return wrote;
	}

	/**
	 * Returns the point at angle on a circle of radius around (x, y, z) in the U-V plane. With U =
	 * X and V = Z, angle 0 lies on +X.
	 */
	private static Vec3 planePoint(double x, double y, double z, Vec3 axisU, Vec3 axisV, double radius, double angle) {
		Vec3 pu = axisU.scale(Math.cos(angle) * radius);
		Vec3 pv = axisV.scale(Math.sin(angle) * radius);
		return new Vec3(x + pu.x + pv.x, y + pu.y + pv.y, z + pu.z + pv.z);
	}

	private static void planeVertex(BufferBuilder buffer, Matrix4f matrix, double x, double y, double z, Vec3 axisU, Vec3 axisV, double radius, double angle, int r, int g, int b, float a) {
		Vec3 p = planePoint(x, y, z, axisU, axisV, radius, angle);
		vertex(buffer, matrix, p.x, p.y, p.z, r, g, b, a);
	}

	/**
	 * Seven layered rings from 0.82 scale outward, each spinning faster than the one below. Inner
	 * edges are bright orange and outer edges at 8% alpha, and the height wave is larger at the
	 * outer edge, so the band bends like a warped sheet.
	 */
	private static void renderBlackHoleLens(Matrix4f matrix, double x, double y, double z, double scale, float live, double time) {
		if (live <= 0.001F) {
			return;
		}
		BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
		boolean wrote = false;
		for (int layer = 0; layer < 7; layer++) {
			double inner = scale * (0.82 + layer * 0.060);
			double outer = scale * (1.12 + layer * 0.180);
			float alpha = live * (0.40F - layer * 0.035F);
			for (int i = 0; i < 72; i++) {
				double t0 = i * Mth.TWO_PI / 72.0 + time * (0.040 + layer * 0.010);
				double t1 = (i + 1) * Mth.TWO_PI / 72.0 + time * (0.040 + layer * 0.010);
				double wob0 = 1.0 + Math.sin(i * 0.41 + time * 0.220 + layer) * 0.028;
				double wob1 = 1.0 + Math.sin((i + 1) * 0.41 + time * 0.220 + layer) * 0.028;
				vertex(buffer, matrix, x + Math.cos(t0) * inner * wob0, y + Math.sin(t0 * 2.0 + time * 0.110) * scale * 0.014, z + Math.sin(t0) * inner * wob0, 255, 185, 55, alpha);
				vertex(buffer, matrix, x + Math.cos(t0) * outer * wob0, y + Math.sin(t0 * 2.0 + time * 0.110) * scale * 0.040, z + Math.sin(t0) * outer * wob0, 255, 58, 5, alpha * 0.08F);
				vertex(buffer, matrix, x + Math.cos(t1) * outer * wob1, y + Math.sin(t1 * 2.0 + time * 0.110) * scale * 0.040, z + Math.sin(t1) * outer * wob1, 255, 58, 5, alpha * 0.08F);
				vertex(buffer, matrix, x + Math.cos(t1) * inner * wob1, y + Math.sin(t1 * 2.0 + time * 0.110) * scale * 0.014, z + Math.sin(t1) * inner * wob1, 255, 185, 55, alpha);
				wrote = true;
			}
		}
		draw(buffer, wrote);
	}

	/**
	 * Eighteen thin bands from 0.82 scale outward, with alpha from 0.86 of live at the first band
	 * down to about 0.20 at the last. Inner edges are pale and hot, outer edges deep orange, and
	 * each band sits slightly higher at its outer edge.
	 */
	private static void renderAccretionDisk(Matrix4f matrix, double x, double y, double z, double scale, float live, double time) {
		BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
		boolean wrote = false;
		for (int ring = 0; ring < 18; ring++) {
			double inner = scale * (0.82 + ring * 0.082);
			double outer = inner + scale * (0.052 + ring * 0.003);
			float alpha = live * (1.0F - ring / 22.0F) * 0.86F;
			for (int i = 0; i < 90; i++) {
				double a0 = i * Mth.TWO_PI / 90.0 + time * (0.026 + ring * 0.0025);
				double a1 = (i + 1) * Mth.TWO_PI / 90.0 + time * (0.026 + ring * 0.0025);
				double wob0 = 1.0 + Math.sin(i * 0.71 + time * 0.18 + ring) * 0.080;
				double wob1 = 1.0 + Math.sin((i + 1) * 0.71 + time * 0.18 + ring) * 0.080;
				vertex(buffer, matrix, x + Math.cos(a0) * inner * wob0, y - 0.018, z + Math.sin(a0) * inner * wob0, 255, 238, 190, alpha);
				vertex(buffer, matrix, x + Math.cos(a0) * outer * wob0, y + 0.018, z + Math.sin(a0) * outer * wob0, 255, 80, 10, alpha * 0.38F);
				vertex(buffer, matrix, x + Math.cos(a1) * outer * wob1, y + 0.018, z + Math.sin(a1) * outer * wob1, 255, 80, 10, alpha * 0.38F);
				vertex(buffer, matrix, x + Math.cos(a1) * inner * wob1, y - 0.018, z + Math.sin(a1) * inner * wob1, 255, 238, 190, alpha);
				wrote = true;
			}
		}
		draw(buffer, wrote);
	}

	/**
	 * Draws a solid black, fully opaque latitude-longitude sphere of 18 stacks by 34 slices. It
	 * always has quads, so it is built without a wrote check.
	 */
	private static void renderBlackSphere(Matrix4f matrix, double x, double y, double z, double radius) {
		BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
		int stacks = 18;
		int slices = 34;
		for (int stack = 0; stack < stacks; stack++) {
			double p0 = -Math.PI / 2.0 + Math.PI * stack / stacks;
			double p1 = -Math.PI / 2.0 + Math.PI * (stack + 1) / stacks;
			for (int slice = 0; slice < slices; slice++) {
				double t0 = Mth.TWO_PI * slice / slices;
				double t1 = Mth.TWO_PI * (slice + 1) / slices;
				sphereVertex(buffer, matrix, x, y, z, radius, t0, p0, 0, 0, 0, 1.0F);
				sphereVertex(buffer, matrix, x, y, z, radius, t0, p1, 0, 0, 0, 1.0F);
				sphereVertex(buffer, matrix, x, y, z, radius, t1, p1, 0, 0, 0, 1.0F);
				sphereVertex(buffer, matrix, x, y, z, radius, t1, p0, 0, 0, 0, 1.0F);
			}
		}
		BufferUploader.drawWithShader(buffer.buildOrThrow());
	}

	/**
	 * Uses the same latitude-longitude mesh with a rotation and a colour. The weighting in
	 * glowSphereVertex makes it bright at the equator and clear at the poles, and it returns
	 * before opening a buffer when too faint.
	 */
	private static void renderGlowSphere(Matrix4f matrix, double x, double y, double z, double radius, float red, float green, float blue, float alpha, int stacks, int slices, double rotation) {
		if (alpha <= 0.0005F) {
			return;
		}
		BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
		for (int stack = 0; stack < stacks; stack++) {
			double p0 = -Math.PI / 2.0 + Math.PI * stack / stacks;
			double p1 = -Math.PI / 2.0 + Math.PI * (stack + 1) / stacks;
			for (int slice = 0; slice < slices; slice++) {
				double t0 = Mth.TWO_PI * slice / slices + rotation;
				double t1 = Mth.TWO_PI * (slice + 1) / slices + rotation;
				glowSphereVertex(buffer, matrix, x, y, z, radius, t0, p0, red, green, blue, alpha);
				glowSphereVertex(buffer, matrix, x, y, z, radius, t0, p1, red, green, blue, alpha);
				glowSphereVertex(buffer, matrix, x, y, z, radius, t1, p1, red, green, blue, alpha);
				glowSphereVertex(buffer, matrix, x, y, z, radius, t1, p0, red, green, blue, alpha);
			}
		}
		BufferUploader.drawWithShader(buffer.buildOrThrow());
	}

	/**
	 * phi is latitude from -π/2 to π/2 and theta is longitude.
	 */
	private static void sphereVertex(BufferBuilder buffer, Matrix4f matrix, double x, double y, double z, double radius, double theta, double phi, int r, int g, int b, float a) {
		double px = x + Math.cos(phi) * Math.cos(theta) * radius;
		double py = y + Math.sin(phi) * radius;
		double pz = z + Math.cos(phi) * Math.sin(theta) * radius;
		vertex(buffer, matrix, px, py, pz, r, g, b, a);
	}

	private static void glowSphereVertex(BufferBuilder buffer, Matrix4f matrix, double x, double y, double z, double radius, double theta, double phi, float r, float g, float b, float a) {
		double px = x + Math.cos(phi) * Math.cos(theta) * radius;
		double py = y + Math.sin(phi) * radius;
		double pz = z + Math.cos(phi) * Math.sin(theta) * radius;
		// cos²(phi) is 1 at the equator, 0.5 at 45 degrees and 0 at the poles.
		float rim = Mth.clamp((float) (Math.cos(phi) * Math.cos(phi)), 0.0F, 1.0F);
		buffer.addVertex(matrix, (float) px, (float) py, (float) pz).setColor(r, g, b, a * rim);
	}

	/**
	 * A flat horizontal rune: a bar along angle, a shorter crossbar at right angles, and a diamond
	 * joining points at 62% along the two axes.
	 */
	private static boolean flatRune(BufferBuilder buffer, Matrix4f matrix, double x, double y, double z, double size, double angle, int r, int g, int b, float a) {
		if (a <= 0.001F || size <= 0.001) {
			return false;
		}
		boolean wrote = false;
		double c = Math.cos(angle);
		double s = Math.sin(angle);
		double ux = c * size;
		double uz = s * size;
		double vx = -s * size;
		double vz = c * size;
		wrote |= ribbon(buffer, matrix, x - ux, y, z - uz, x + ux, y, z + uz, 0.006F, r, g, b, a);
		wrote |= ribbon(buffer, matrix, x - vx * 0.72, y, z - vz * 0.72, x + vx * 0.72, y, z + vz * 0.72, 0.006F, 235, 248, 255, a * 0.82F);
		wrote |= ribbon(buffer, matrix, x + ux * 0.62, y, z + uz * 0.62, x + vx * 0.62, y, z + vz * 0.62, 0.005F, r, g, b, a * 0.74F);
		wrote |= ribbon(buffer, matrix, x + vx * 0.62, y, z + vz * 0.62, x - ux * 0.62, y, z - uz * 0.62, 0.005F, r, g, b, a * 0.74F);
		wrote |= ribbon(buffer, matrix, x - ux * 0.62, y, z - uz * 0.62, x - vx * 0.62, y, z - vz * 0.62, 0.005F, 190, 232, 255, a * 0.68F);
		wrote |= ribbon(buffer, matrix, x - vx * 0.62, y, z - vz * 0.62, x + ux * 0.62, y, z + uz * 0.62, 0.005F, 190, 232, 255, a * 0.68F);
		return wrote;
	}

	/**
	 * Three strokes in the x-y plane with a fixed world orientation: horizontal, vertical and one
	 * diagonal.
	 */
	private static boolean verticalGlyph(BufferBuilder buffer, Matrix4f matrix, double x, double y, double z, float size, float a) {
		boolean wrote = false;
		wrote |= ribbon(buffer, matrix, x - size * 0.40, y, z, x + size * 0.40, y, z, size * 0.04F, 255, 230, 255, a);
		wrote |= ribbon(buffer, matrix, x, y - size * 0.55, z, x, y + size * 0.55, z, size * 0.04F, 130, 200, 255, a * 0.90F);
		wrote |= ribbon(buffer, matrix, x - size * 0.24, y + size * 0.30, z, x + size * 0.24, y - size * 0.30, z, size * 0.03F, 255, 255, 255, a * 0.75F);
		return wrote;
	}

	/**
	 * Draws a flat strip extending width to each side of the segment. Returns false without
	 * writing when alpha is near zero or the segment is shorter than 0.01 blocks.
	 */
	private static boolean ribbon(BufferBuilder buffer, Matrix4f matrix, double x0, double y0, double z0, double x1, double y1, double z1, float width, int r, int g, int b, float a) {
		if (a <= 0.001F) {
			return false;
		}
		Vec3 dir = new Vec3(x1 - x0, y1 - y0, z1 - z0);
		if (dir.lengthSqr() <= 0.0001) {
			return false;
		}
		// dir × up is horizontal, so strips on non-vertical segments widen sideways in the
		// horizontal plane. For a vertical segment the cross product is zero and the strip widens
		// along X instead.
		Vec3 side = dir.cross(new Vec3(0.0, 1.0, 0.0));
		if (side.lengthSqr() <= 0.0001) {
			side = new Vec3(1.0, 0.0, 0.0);
		}
		side = side.normalize().scale(width);
		vertex(buffer, matrix, x0 + side.x, y0 + side.y, z0 + side.z, r, g, b, a);
		vertex(buffer, matrix, x1 + side.x, y1 + side.y, z1 + side.z, r, g, b, a);
		vertex(buffer, matrix, x1 - side.x, y1 - side.y, z1 - side.z, r, g, b, a);
		vertex(buffer, matrix, x0 - side.x, y0 - side.y, z0 - side.z, r, g, b, a);
		return true;
	}

	/**
	 * 128 quads around a horizontal circle. The inner edge sits thickness below y and the outer
	 * edge thickness above, making a shallow cone, with the inner edge at 35% alpha.
	 */
	private static boolean ring(BufferBuilder buffer, Matrix4f matrix, double x, double y, double z, double inner, double outer, float thickness, int r, int g, int b, float a) {
		if (a <= 0.001F || outer <= inner) {
			return false;
		}
		for (int i = 0; i < 128; i++) {
			double a0 = i * Mth.TWO_PI / 128.0;
			double a1 = (i + 1) * Mth.TWO_PI / 128.0;
			vertex(buffer, matrix, x + Math.cos(a0) * inner, y - thickness, z + Math.sin(a0) * inner, r, g, b, a * 0.35F);
			vertex(buffer, matrix, x + Math.cos(a0) * outer, y + thickness, z + Math.sin(a0) * outer, r, g, b, a);
			vertex(buffer, matrix, x + Math.cos(a1) * outer, y + thickness, z + Math.sin(a1) * outer, r, g, b, a);
			vertex(buffer, matrix, x + Math.cos(a1) * inner, y - thickness, z + Math.sin(a1) * inner, r, g, b, a * 0.35F);
		}
		return true;
	}

	/**
	 * Like ring but flat at y, with the inner edge at 45% alpha.
	 */
	private static boolean disk(BufferBuilder buffer, Matrix4f matrix, double x, double y, double z, double inner, double outer, int r, int g, int b, float a) {
		if (a <= 0.001F || outer <= inner) {
			return false;
		}
		for (int i = 0; i < 128; i++) {
			double a0 = i * Mth.TWO_PI / 128.0;
			double a1 = (i + 1) * Mth.TWO_PI / 128.0;
			vertex(buffer, matrix, x + Math.cos(a0) * inner, y, z + Math.sin(a0) * inner, r, g, b, a * 0.45F);
			vertex(buffer, matrix, x + Math.cos(a0) * outer, y, z + Math.sin(a0) * outer, r, g, b, a);
			vertex(buffer, matrix, x + Math.cos(a1) * outer, y, z + Math.sin(a1) * outer, r, g, b, a);
			vertex(buffer, matrix, x + Math.cos(a1) * inner, y, z + Math.sin(a1) * inner, r, g, b, a * 0.45F);
		}
		return true;
	}

	/**
	 * World positions are narrowed to float here, and the matrix supplies the camera offset.
	 */
	private static void vertex(BufferBuilder buffer, Matrix4f matrix, double x, double y, double z, int r, int g, int b, float a) {
		buffer.addVertex(matrix, (float) x, (float) y, (float) z).setColor(r, g, b, alpha(a));
	}

	/**
	 * buildOrThrow fails on a buffer with no vertices, so only buffers that received a quad are
	 * built and drawn.
	 */
	private static void draw(BufferBuilder buffer, boolean wrote) {
		if (wrote) {
			BufferUploader.drawWithShader(buffer.buildOrThrow());
		}
	}

	private static int alpha(float value) {
		// Callers may pass alpha above 1, for example the 1.06 factor in renderFallenDown, or
		// below 0. Both saturate to the 0..255 byte range instead of wrapping.
		return Mth.clamp((int) (value * 255.0F), 0, 255);
	}

	/**
	 * Smoothstep for x in 0..1: smooth(0) = 0, smooth(0.5) = 0.5 and smooth(1) = 1, with zero
	 * slope at both ends. Every caller clamps x first.
	 */
	private static float smooth(float x) {
		return x * x * (3.0F - 2.0F * x);
	}

	// SplitMix64-style mix of seed and salt, mapped to [0, 1).
	private static float hash(long seed, int salt) {
		// The same seed and salt always give the same value, which keeps element layouts steady
		// across frames. Distinct salt ranges give each layer its own values.
		long x = seed + salt * -7046029254386353131L;
		x ^= x >>> 30;
		x *= -4658895280553007687L;
		x ^= x >>> 27;
		x *= -7723592293110705685L;
		x ^= x >>> 31;
		// Keeps the low 24 bits and divides by 2^24, giving multiples of 1/16777216 from 0 up to
		// just under 1.
		return (x & 0xFFFFFFL) / 16777216.0F;
	}
}
