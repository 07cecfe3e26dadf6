// Stand-in for Tensura: Tensura's aspectual magics, registered as tensura:<name> in ManasCore's skill registry.
package io.github.manasmods.tensura.registry.magic;

import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.tensura.ability.magic.Magic;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;
import java.util.Locale;
import net.minecraft.resources.ResourceLocation;

public final class AspectualMagics {
    public static final RegistrySupplier<Magic> MENTAL_CRUSH = register("MENTAL_CRUSH");

    public static void init() {
    }

    private static RegistrySupplier<Magic> register(String constant) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("tensura", constant.toLowerCase(Locale.ROOT));
        return SkillRegistry.SKILLS.register(id, () -> new Magic(Magic.MagicType.ASPECTUAL));
    }
}
