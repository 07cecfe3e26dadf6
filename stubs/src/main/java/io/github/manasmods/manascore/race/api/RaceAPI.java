// Stand-in for ManasCore: access to an entity's race storage.
package io.github.manasmods.manascore.race.api;

import io.github.manasmods.manascore.race.impl.RaceStorage;
import net.minecraft.world.entity.LivingEntity;

public final class RaceAPI {

    public static Races getRaceFrom(LivingEntity entity) {
        return RaceStorage.of(entity);
    }
}
