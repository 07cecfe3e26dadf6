// Stand-in for Tensura: Tensura's common skills, registered as tensura:<name> in ManasCore's skill registry.
package io.github.manasmods.tensura.registry.skill;

import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;
import java.util.Locale;
import net.minecraft.resources.ResourceLocation;

public final class CommonSkills {
    public static final RegistrySupplier<Skill> SELF_REGENERATION = register("SELF_REGENERATION");
    public static final RegistrySupplier<Skill> STRENGTH = register("STRENGTH");
    public static final RegistrySupplier<Skill> RANGED_BARRIER = register("RANGED_BARRIER");
    public static final RegistrySupplier<Skill> GRAVITY_FLIGHT = register("GRAVITY_FLIGHT");

    public static void init() {
    }

    private static RegistrySupplier<Skill> register(String constant) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("tensura", constant.toLowerCase(Locale.ROOT));
        return SkillRegistry.SKILLS.register(id, () -> new Skill(Skill.SkillType.COMMON));
    }
}
