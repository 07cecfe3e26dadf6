/*
 * Forces isCastingBlocked to return true right at its head when the world law hooks say magic is
 * blocked for the entity, which skips the original check. Otherwise the original logic runs
 * unchanged.
 */
package com.github.prinevo.moreoverlord.mixin;

import com.github.prinevo.moreoverlord.handler.OverlordDragonWorldLawHooks;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.magic.Magic;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Reports magic casting as blocked whenever the world law forbids magic for the entity.
 */
@Mixin(value = Magic.class, remap = false)
public abstract class MagicWorldLawMixin {
    @Inject(
            method = "isCastingBlocked(Lio/github/manasmods/manascore/skill/api/ManasSkillInstance;Lnet/minecraft/world/entity/LivingEntity;)Z",
            at = @At("HEAD"),
            cancellable = true
    )
    private void tensuramoreoverlord$worldLawBlocksMagic(
            ManasSkillInstance instance,
            LivingEntity entity,
            CallbackInfoReturnable<Boolean> cir
    ) {
        // When the hook reports false, the callback is left untouched, so the original method body
        // decides the result.
        if (OverlordDragonWorldLawHooks.blocksMagic(entity)) {
            cir.setReturnValue(true);
        }
    }
}
