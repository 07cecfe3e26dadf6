/*
 * Cancels server-side handling of six ability mode change actions while the world law hooks report
 * that the sending player may not change ability modes. The check runs at the head of the packet's
 * handle method, so a cancelled request is dropped before any of its handling runs. Client-side
 * handling, contexts without a player and all other actions are left alone.
 */
package com.github.prinevo.moreoverlord.mixin;

import com.github.prinevo.moreoverlord.handler.OverlordDragonWorldLawHooks;

import dev.architectury.networking.NetworkManager;
import dev.architectury.utils.Env;

import io.github.manasmods.tensura.network.c2s.RequestAbilityModeChangePacket;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = RequestAbilityModeChangePacket.class, remap = false)
public abstract class AbilityModeWorldLawMixin {
    @Inject(method = "handle", at = @At("HEAD"), cancellable = true)
    private void tensuramoreoverlord$blockAbilityPacket(NetworkManager.PacketContext context, CallbackInfo ci) {
        // Only the server-side call of handle is intercepted, and the same method on the client
        // runs normally.
        if (context.getEnvironment() != Env.SERVER) return;

        Player player = context.getPlayer();
        if (player == null) return;

        // The cast through Object compiles because the mixin class is not a subtype of the packet.
        // At runtime this is the packet instance itself.
        RequestAbilityModeChangePacket packet = (RequestAbilityModeChangePacket) (Object) this;
        if (!tensuramoreoverlord$blocksAction(packet.action())) return;

        if (OverlordDragonWorldLawHooks.blocksAbilityModeChange(player)) {
            ci.cancel();
        }
    }

    @Unique
    private boolean tensuramoreoverlord$blocksAction(RequestAbilityModeChangePacket.Action action) {
        return action == RequestAbilityModeChangePacket.Action.CHANGE_MODE
                || action == RequestAbilityModeChangePacket.Action.CHANGE_PRESET
                || action == RequestAbilityModeChangePacket.Action.CHANGE_ABILITY
                || action == RequestAbilityModeChangePacket.Action.TOGGLE_ABILITY
                || action == RequestAbilityModeChangePacket.Action.LOCK_ABILITY
                || action == RequestAbilityModeChangePacket.Action.REMOVE_SUB_MODE;
    }
}
