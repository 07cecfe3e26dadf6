// Stand-in for ManasCore: access to an entity's skill storage.
package io.github.manasmods.manascore.skill.api;

import io.github.manasmods.manascore.skill.impl.SkillStorage;
import net.minecraft.world.entity.LivingEntity;

public final class SkillAPI {

    public static Skills getSkillsFrom(LivingEntity entity) {
        return SkillStorage.of(entity);
    }
}
