// Stand-in for ManasCore: common setup the loader runs once; storages follow a player to its respawned copy.
package io.github.manasmods.manascore;

import dev.architectury.networking.NetworkManager;
import io.github.manasmods.manascore.race.impl.RaceStorage;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public final class ManasCore {
    public static final String MOD_ID = "manascore";
    private static boolean initialized;

    public static synchronized void init() {
        if (initialized) return;
        initialized = true;
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, PlayerEvent.Clone.class, ManasCore::onPlayerClone);
    }

    private static void onPlayerClone(PlayerEvent.Clone event) {
        SkillStorage.copy(event.getOriginal(), event.getEntity());
        RaceStorage.copy(event.getOriginal(), event.getEntity());
        if (event.getOriginal() == NetworkManager.getIntegratedServerPlayer() && event.getEntity() instanceof ServerPlayer player) {
            NetworkManager.setIntegratedServerPlayer(player);
        }
    }
}
