/*
 * Wraps the press, hold and release handlers of every skill instance so that
 * OverlordDragonWorldLawHooks holds the entity using the skill for the length of each call. Enter
 * is called at the head of each handler and exit before each return. While that window is open, a
 * cooldown set on one of the user's own instances is offered to the hooks' rewriteCooldown. When
 * rewriteCooldown reports true, the original setCoolDown body is cancelled and no cooldown is
 * stored. When activeAbilityUser gives null, the cooldown is set as usual.
 */
package com.github.prinevo.moreoverlord.mixin;

import com.github.prinevo.moreoverlord.handler.OverlordDragonWorldLawHooks;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Brackets an entity's skill use so that, under Old World Cooldowns, a cooldown set during it is
 * paid in stored souls instead.
 */
@Mixin(value = ManasSkillInstance.class, remap = false)
public abstract class SkillCooldownWorldLawMixin {
    /**
     * Entering at HEAD, before the skill's own logic runs, is what lets a setCoolDown made inside
     * the handler see the user.
     */
    @Inject(method = "onPressed(Lnet/minecraft/world/entity/LivingEntity;II)V", at = @At("HEAD"))
    private void tensuramoreoverlord$enterPressed(LivingEntity entity, int keyNumber, int mode, CallbackInfo ci) {
        OverlordDragonWorldLawHooks.enterAbilityUse(entity);
    }

    /**
     * A RETURN injection is placed before every return of the method, so each normal exit closes
     * the window opened at HEAD.
     */
    @Inject(method = "onPressed(Lnet/minecraft/world/entity/LivingEntity;II)V", at = @At("RETURN"))
    private void tensuramoreoverlord$exitPressed(LivingEntity entity, int keyNumber, int mode, CallbackInfo ci) {
        OverlordDragonWorldLawHooks.exitAbilityUse();
    }

    @Inject(method = "onHeld(Lnet/minecraft/world/entity/LivingEntity;II)Z", at = @At("HEAD"))
    private void tensuramoreoverlord$enterHeld(LivingEntity entity, int heldTicks, int mode, CallbackInfoReturnable<Boolean> cir) {
        OverlordDragonWorldLawHooks.enterAbilityUse(entity);
    }

    @Inject(method = "onHeld(Lnet/minecraft/world/entity/LivingEntity;II)Z", at = @At("RETURN"))
    private void tensuramoreoverlord$exitHeld(LivingEntity entity, int heldTicks, int mode, CallbackInfoReturnable<Boolean> cir) {
        OverlordDragonWorldLawHooks.exitAbilityUse();
    }

    @Inject(method = "onRelease(Lnet/minecraft/world/entity/LivingEntity;III)V", at = @At("HEAD"))
    private void tensuramoreoverlord$enterRelease(LivingEntity entity, int heldTicks, int keyNumber, int mode, CallbackInfo ci) {
        OverlordDragonWorldLawHooks.enterAbilityUse(entity);
    }

    @Inject(method = "onRelease(Lnet/minecraft/world/entity/LivingEntity;III)V", at = @At("RETURN"))
    private void tensuramoreoverlord$exitRelease(LivingEntity entity, int heldTicks, int keyNumber, int mode, CallbackInfo ci) {
        OverlordDragonWorldLawHooks.exitAbilityUse();
    }

    @Inject(method = "setCoolDown(II)V", at = @At("HEAD"), cancellable = true)
    private void tensuramoreoverlord$rewriteCooldown(int coolDown, int mode, CallbackInfo ci) {
        // Only the user's own skill instances are charged; a cooldown set on another entity's
        // skills is set normally. When the cooldown was paid in stored souls, none is set.
        LivingEntity user = OverlordDragonWorldLawHooks.activeAbilityUser();
        // The (Object) cast lets the mixin class be compared with the learned instances by
        // reference, not equals. Because && short-circuits, rewriteCooldown is reached only after
        // this instance is found among the user's own skills.
        if (user != null && SkillAPI.getSkillsFrom(user).getLearnedSkills().stream().anyMatch(owned -> owned == (Object) this)
                && OverlordDragonWorldLawHooks.rewriteCooldown(coolDown, mode)) {
            ci.cancel();
        }
    }
}
