/*
 * Treats each movement speed modifier in the tensura namespace whose path ends in "_casting" as
 * one active cast. For entities that can dual cast, the return of isCastingBlocked is rewritten:
 * extra modifiers are trimmed to two, and casting is allowed while fewer than two were counted.
 * The return of getCastingTime becomes one tick when exactly one cast is running. Entities that
 * cannot dual cast, or that lack a movement speed attribute, keep the original results.
 */
package com.github.prinevo.moreoverlord.mixin;

import com.github.prinevo.moreoverlord.handler.OverlordUndeadHandler;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.magic.Magic;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets dual casters hold up to two concurrent spell casts: casting modifiers beyond the second
 * are removed, and the second cast starts with a casting time of one tick.
 */
@Mixin(value = Magic.class, priority = 917, remap = false)
public abstract class MagicDualCastMixin {
    /**
     * The limit on concurrent casting modifiers, and also the count at which casting is reported
     * as blocked.
     */
    private static final int MAX_TWIN_ARCANA_CASTS = 2;

    @Inject(
            method = "isCastingBlocked(Lio/github/manasmods/manascore/skill/api/ManasSkillInstance;Lnet/minecraft/world/entity/LivingEntity;)Z",
            at = @At("RETURN"),
            cancellable = true
    )
    private void tensuramoreoverlord$allowTwinArcanaSecondCast(
            ManasSkillInstance instance,
            LivingEntity entity,
            CallbackInfoReturnable<Boolean> cir
    ) {
        if (!OverlordUndeadHandler.canDualCast(entity)) {
            return;
        }

        AttributeInstance movement = entity.getAttribute(Attributes.MOVEMENT_SPEED);
        if (movement == null) {
            return;
        }

        // Counted before trimming, so an entity that had three modifiers is blocked on this call
        // even though one is removed just after. Three counted, trimmed to two, and 3 < 2 is
        // false.
        int activeCasts = countCastingModifiers(movement);
        removeExtraCastingModifiers(movement, MAX_TWIN_ARCANA_CASTS);
        if (activeCasts < MAX_TWIN_ARCANA_CASTS) {
            // Replaces the original result, even a true one, whenever fewer than two casting
            // modifiers were counted.
            cir.setReturnValue(false);
            return;
        }

        // Shown on the action bar, since the overlay flag is true, and only on ticks divisible by
        // 20, so at most once a second instead of on every check.
        if (entity instanceof Player player && entity.tickCount % 20 == 0) {
            player.displayClientMessage(
                    Component.translatable("tensuramoreoverlord.message.twin_arcana.too_many"),
                    true
            );
        }
        cir.setReturnValue(true);
    }

    @Inject(
            method = "getCastingTime(Lio/github/manasmods/manascore/skill/api/ManasSkillInstance;Lnet/minecraft/world/entity/LivingEntity;IZ)I",
            at = @At("RETURN"),
            cancellable = true
    )
    private void tensuramoreoverlord$twinArcanaSecondCastFast(
            ManasSkillInstance instance,
            LivingEntity entity,
            int time,
            boolean chantAnnulment,
            CallbackInfoReturnable<Integer> cir
    ) {
        if (!OverlordUndeadHandler.canDualCast(entity)) {
            return;
        }

        AttributeInstance movement = entity.getAttribute(Attributes.MOVEMENT_SPEED);
        if (movement == null) {
            return;
        }

        int activeCasts = countCastingModifiers(movement);
        // With zero active casts the first cast keeps its normal time. With exactly one, this is
        // the second cast and takes 1 tick. With two or more, the original time stands.
        if (activeCasts > 0 && activeCasts < MAX_TWIN_ARCANA_CASTS) {
            cir.setReturnValue(1);
        }
    }

    /**
     * Matches by modifier id only, and other movement speed modifiers are ignored.
     */
    private static int countCastingModifiers(AttributeInstance movement) {
        int casts = 0;
        for (AttributeModifier modifier : movement.getModifiers()) {
            ResourceLocation id = modifier.id();
            if (id.getNamespace().equals("tensura") && id.getPath().endsWith("_casting")) {
                casts++;
            }
        }
        return casts;
    }

    /**
     * Keeps the first allowed matches in getModifiers iteration order and removes the rest. Ids
     * are gathered first and removed after the loop, so the modifier collection is not changed
     * while it is being iterated.
     */
    private static void removeExtraCastingModifiers(AttributeInstance movement, int allowed) {
        int casts = 0;
        List<ResourceLocation> remove = new ArrayList<>();
        for (AttributeModifier modifier : movement.getModifiers()) {
            ResourceLocation id = modifier.id();
            if (!id.getNamespace().equals("tensura") || !id.getPath().endsWith("_casting")) {
                continue;
            }
            casts++;
            if (casts > allowed) {
                remove.add(id);
            }
        }
        for (ResourceLocation id : remove) {
            movement.removeModifier(id);
        }
    }
}
