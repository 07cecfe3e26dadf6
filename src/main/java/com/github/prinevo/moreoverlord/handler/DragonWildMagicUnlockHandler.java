/*
 * Grants the four wild magic spells to server players, optionally only to dragon lords. The check
 * runs once on login and then at a configured tick interval. tryGrant learns each spell the player
 * lacks. When at least one spell is newly learned, it sends the unlock message (on login only) and
 * pushes fresh data to the client. The login check is passed to the server's executor rather than
 * run inside the event.
 */
package com.github.prinevo.moreoverlord.handler;

import com.github.prinevo.moreoverlord.config.OverlordWildMagicConfig;
import com.github.prinevo.moreoverlord.net.msg.OverlordDragonDataSyncPayload;
import com.github.prinevo.moreoverlord.registry.magic.OverlordWildMagics;

import dev.architectury.networking.NetworkManager;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.SkillHelper;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

@EventBusSubscriber(modid = "tensuramoreoverlord")
public final class DragonWildMagicUnlockHandler {
    private DragonWildMagicUnlockHandler() {
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        player.server.execute(() -> tryGrant(player, true));
    }

    @SubscribeEvent
    public static void onPlayerTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide()) return;
        int interval = OverlordWildMagicConfig.get().Unlock.tickRecheckInterval.get();
        // A player is rechecked only on ticks where tickCount is a multiple of the interval, so
        // with the default 500 that is ticks 0, 500, 1000 and so on; these rechecks send no
        // message.
        if (interval <= 0 || player.tickCount % interval != 0) return;
        tryGrant(player, false);
    }

    private static void tryGrant(ServerPlayer player, boolean message) {
        if (OverlordWildMagicConfig.get().Unlock.dragonLordsOnly.get() && !OverlordDragonHandler.isDragonLord(player)) return;
        boolean learnedAny = false;
        for (ManasSkill skill : wildMagics()) {
            // Spells already in the player's skill storage are skipped, and learnedAny turns true
            // only when learnSkill reports success.
            if (SkillAPI.getSkillsFrom(player).getSkill(skill).isPresent()) continue;
            if (SkillHelper.learnSkill(player, skill)) learnedAny = true;
        }
        // If nothing new was learned, the method returns before messaging or syncing, so players
        // who already have every spell get no packets from the periodic checks.
        if (!learnedAny) return;
        if (message) {
            player.sendSystemMessage(Component.translatable("tensuramoreoverlord.message.wild_magic.unlock")
                    .withStyle(ChatFormatting.LIGHT_PURPLE));
        }
        sync(player);
    }

    private static List<ManasSkill> wildMagics() {
        return List.of(
                OverlordWildMagics.WORLD_ISOLATING_BARRIER.get(),
                OverlordWildMagics.OLD_WORLD_COOLDOWNS.get(),
                OverlordWildMagics.SOULBREAKER.get(),
                OverlordWildMagics.DRAGON_EMPEROR_DISPLACEMENT.get()
        );
    }

    private static void sync(ServerPlayer player) {
        NetworkManager.sendToPlayer(player, OverlordDragonDataSyncPayload.from(player));
        // Try the player-argument overload first, then the no-argument one.
        try {
            player.getClass().getMethod("manasCore$sync", ServerPlayer.class).invoke(player, player);
        } catch (Throwable ignored) {
            try {
                player.getClass().getMethod("manasCore$sync").invoke(player);
            } catch (Throwable ignoredToo) {
            }
        }
    }
}
