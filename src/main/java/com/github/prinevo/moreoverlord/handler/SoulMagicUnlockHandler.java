/*
 * Grants five fixed soul magic skills to server players who meet either configured unlock
 * condition. One condition is being one of six listed undead races, and the other is having a dark
 * spirit tier at or above a configured level. Login queues one attempt on the server thread that
 * can announce the result, and a tick check retries silently every configured number of ticks. The
 * spirit tier is looked up by reflection, and any failure there counts as tier zero. Skills the
 * player already holds are skipped, so repeated checks only add what is missing.
 */
package com.github.prinevo.moreoverlord.handler;

import com.github.prinevo.moreoverlord.config.OverlordSoulMagicConfig;
import com.github.prinevo.moreoverlord.registry.magic.OverlordSoulMagics;
import com.github.prinevo.moreoverlord.registry.races.OverlordRaces;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.SkillHelper;

import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

@EventBusSubscriber(modid = "tensuramoreoverlord")
public final class SoulMagicUnlockHandler {
    private SoulMagicUnlockHandler() {}

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Queued with server.execute so the grant runs as a separate server task, not inside
            // the login event. This is the only caller that passes true, so only login attempts
            // send the message and sync.
            player.server.execute(() -> tryGrant(player, true));
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(EntityTickEvent.Post event) {
        // The post-tick event fires for every entity, and only server-side players go on.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // The interval is read from config on every tick, and zero or a negative value turns
        // rechecks off. With 100, a player is checked at tickCount 0, 100, 200 and so on.
        int interval = OverlordSoulMagicConfig.get().Unlock.tickRecheckInterval.get();
        if (interval <= 0 || player.tickCount % interval != 0) return;
        tryGrant(player, false);
    }

    private static void tryGrant(ServerPlayer player, boolean message) {
        if (!qualifies(player)) return;
        boolean learnedAny = false;
        for (ManasSkill skill : soulMagics()) {
            // Held skills are skipped so learnSkill is not called again for them. learnedAny only
            // records whether at least one new skill was actually learned.
            if (SkillAPI.getSkillsFrom(player).getSkill(skill).isPresent()) continue;
            if (SkillHelper.learnSkill(player, skill)) learnedAny = true;
        }
        // The message and the sync happen only when something new was learned through a login
        // call. Tick-driven grants learn silently and skip the sync.
        if (learnedAny && message) {
            player.sendSystemMessage(Component.literal("Soul Magic awakened.").withStyle(ChatFormatting.DARK_PURPLE));
            sync(player);
        }
    }

    private static boolean qualifies(ServerPlayer player) {
        OverlordSoulMagicConfig.Unlock cfg = OverlordSoulMagicConfig.get().Unlock;
        // Either route is enough, and each has its own config toggle. Because || short-circuits,
        // the reflective spirit check runs only when the race route did not already pass.
        return (cfg.learnFromFinalOverlordUndeadEvolutions.get() && isFinalOverlordUndead(player))
                || (cfg.learnFromDarkLordSpirit.get() && hasDarkLordSpirit(player, cfg.darkSpiritTierRequired.get()));
    }

    private static boolean isFinalOverlordUndead(ServerPlayer player) {
        // Races are compared by identity with the registry entries. A player with no race gives an
        // empty Optional, so the result is false.
        return RaceAPI.getRaceFrom(player).getRace().map(instance -> {
            ManasRace race = instance.getRace();
            return race == OverlordRaces.DOOM_WARRIOR.get()
                    || race == OverlordRaces.DOOM_KNIGHT.get()
                    || race == OverlordRaces.DEATH_CAVALIER.get()
                    || race == OverlordRaces.OVERLORD.get()
                    || race == OverlordRaces.GHOUL_KING.get()
                    || race == OverlordRaces.WIGHT_LORD.get();
        }).orElse(false);
    }

    private static List<ManasSkill> soulMagics() {
        // Built from the registry suppliers on each call. Learning is attempted in this order.
        return List.of(
                OverlordSoulMagics.GRASP_HEART.get(),
                OverlordSoulMagics.CRY_OF_THE_BANSHEE.get(),
                OverlordSoulMagics.BLACK_HOLE.get(),
                OverlordSoulMagics.FALLEN_DOWN.get(),
                OverlordSoulMagics.REALITY_SLASH.get()
        );
    }

    /**
     * Reads the dark spirit tier through reflection, trying several candidate classes and
     * method names.
     */
    private static boolean hasDarkLordSpirit(Player player, int requiredTier) {
        // Passed as elementalId to two-argument spirit methods, while one-argument methods never
        // receive it.
        int darkId = 0;
        int tier = getSpiritTierByReflection(player, darkId);
        // The lookup never returns less than 0, so a requiredTier of 0 or less always passes. Any
        // positive requirement fails whenever no tier is found.
        return tier >= requiredTier;
    }

    /**
     * Tries each class in turn, and within a class each method name in turn, matching public
     * methods by name only, so every overload is tried. The first call that yields a positive tier
     * wins. A class that cannot be loaded throws in forName, which is caught, and the search moves
     * on to the next class.
     */
    private static int getSpiritTierByReflection(Player player, int elementalId) {
        String[] classes = {
                "io.github.manasmods.tensura.capability.skill.TensuraSkillCapability",
                "io.github.manasmods.tensura.storage.TensuraStorages"
        };
        String[] methods = {"getSpiritLevel", "getElementalSpiritLevel", "getSpiritualLevel"};
        for (String className : classes) {
            try {
                Class<?> clazz = Class.forName(className);
                for (String methodName : methods) {
                    for (Method method : clazz.getMethods()) {
                        if (!method.getName().equals(methodName)) continue;
                        Object value = invokeSpiritMethod(method, player, elementalId);
                        int tier = tierFrom(value);
                        // Results of zero or less, including the 0 returned for null or
                        // unsupported values, count as not found, so the search continues.
                        if (tier > 0) return tier;
                    }
                }
            } catch (Throwable ignored) {
            }
        }
        return 0;
    }

    private static Object invokeSpiritMethod(Method method, Player player, int elementalId) {
        try {
            // Called with a null receiver, which only works for static methods. Any other
            // parameter count, or any exception from invoke, gives null.
            if (method.getParameterCount() == 2) return method.invoke(null, player, elementalId);
            if (method.getParameterCount() == 1) return method.invoke(null, player);
        } catch (Throwable ignored) {
            return null;
        }
        return null;
    }

    /**
     * Numbers are truncated with intValue. Enums are resolved by their numeric getId() if they
     * have one, then by keywords in the lowercase constant name, then by ordinal. Anything else,
     * including null, gives 0.
     */
    private static int tierFrom(Object value) {
        if (value instanceof Number number) return number.intValue();
        if (value instanceof Enum<?> e) {
            try {
                Method getId = e.getClass().getMethod("getId");
                Object id = getId.invoke(e);
                if (id instanceof Number number) return number.intValue();
            } catch (Throwable ignored) {
            }
            String name = e.name().toLowerCase();
            // Keywords are tested from highest to lowest, so a name holding both "lord" and
            // "lesser" maps to 5. For example, MEDIUM_SPIRIT becomes "medium_spirit" and maps to
            // 3.
            if (name.contains("lord")) return 5;
            if (name.contains("greater")) return 4;
            if (name.contains("medium")) return 3;
            if (name.contains("lesser")) return 2;
            // Used for names with none of the keywords. The first constant has ordinal 0, which
            // the caller treats as not found.
            return e.ordinal();
        }
        return 0;
    }

    /**
     * Looks up the sync method by name at runtime. It first tries the overload that takes a
     * ServerPlayer, then the no-argument one, and if neither exists or both fail it silently does
     * nothing.
     */
    private static void sync(ServerPlayer player) {
        try {
            player.getClass().getMethod("manasCore$sync", ServerPlayer.class).invoke(player, player);
        } catch (Throwable ignored) {
            try {
                player.getClass().getMethod("manasCore$sync").invoke(player);
            } catch (Throwable ignored2) {
            }
        }
    }
}
