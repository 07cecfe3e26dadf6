// Stand-in for Tensura: Tensura's extra skills, registered as tensura:<name> in ManasCore's skill registry.
package io.github.manasmods.tensura.registry.skill;

import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;
import java.util.Locale;
import net.minecraft.resources.ResourceLocation;

public final class ExtraSkills {
    public static final RegistrySupplier<Skill> STEEL_STRENGTH = register("STEEL_STRENGTH");
    public static final RegistrySupplier<Skill> MAGIC_SENSE = register("MAGIC_SENSE");
    public static final RegistrySupplier<Skill> MULTILAYER_BARRIER = register("MULTILAYER_BARRIER");
    public static final RegistrySupplier<Skill> SPATIAL_MOTION = register("SPATIAL_MOTION");
    public static final RegistrySupplier<Skill> CHANT_ANNULMENT = register("CHANT_ANNULMENT");
    public static final RegistrySupplier<Skill> MORTAL_FEAR = register("MORTAL_FEAR");
    public static final RegistrySupplier<Skill> ULTRASPEED_REGENERATION = register("ULTRASPEED_REGENERATION");

    public static void init() {
    }

    private static RegistrySupplier<Skill> register(String constant) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("tensura", constant.toLowerCase(Locale.ROOT));
        return SkillRegistry.SKILLS.register(id, () -> new Skill(Skill.SkillType.EXTRA));
    }
}
