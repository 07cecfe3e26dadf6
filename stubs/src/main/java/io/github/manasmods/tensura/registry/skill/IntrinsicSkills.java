// Stand-in for Tensura: Tensura's intrinsic skills, registered as tensura:<name> in ManasCore's skill registry.
package io.github.manasmods.tensura.registry.skill;

import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;
import java.util.Locale;
import net.minecraft.resources.ResourceLocation;

public final class IntrinsicSkills {
    public static final RegistrySupplier<Skill> BODY_ARMOR = register("BODY_ARMOR");
    public static final RegistrySupplier<Skill> DRAIN = register("DRAIN");

    public static void init() {
    }

    private static RegistrySupplier<Skill> register(String constant) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("tensura", constant.toLowerCase(Locale.ROOT));
        return SkillRegistry.SKILLS.register(id, () -> new Skill(Skill.SkillType.INTRINSIC));
    }
}
