// Stand-in for ManasCore: the skill registry (manascore:skills).
package io.github.manasmods.manascore.skill.impl;

import dev.architectury.registry.registries.Registrar;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import net.minecraft.resources.ResourceLocation;

public final class SkillRegistry {
    public static final Registrar<ManasSkill> SKILLS = Registrar.create(ResourceLocation.fromNamespaceAndPath("manascore", "skills"));
}
