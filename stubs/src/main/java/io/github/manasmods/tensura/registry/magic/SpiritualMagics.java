// Stand-in for Tensura: Tensura's spiritual magics, registered as tensura:<name> in ManasCore's skill registry.
package io.github.manasmods.tensura.registry.magic;

import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.tensura.ability.magic.Magic;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;
import java.util.Locale;
import net.minecraft.resources.ResourceLocation;

public final class SpiritualMagics {
    public static final RegistrySupplier<Magic> SHADOW_BIND = register("SHADOW_BIND");
    public static final RegistrySupplier<Magic> CURSE = register("CURSE");
    public static final RegistrySupplier<Magic> DARKNESS = register("DARKNESS");
    public static final RegistrySupplier<Magic> CURSE_BIND = register("CURSE_BIND");
    public static final RegistrySupplier<Magic> CREATE_LESSER_UNDEAD = register("CREATE_LESSER_UNDEAD");
    public static final RegistrySupplier<Magic> DARKNESS_CANNON = register("DARKNESS_CANNON");
    public static final RegistrySupplier<Magic> CREATE_GREATER_UNDEAD = register("CREATE_GREATER_UNDEAD");
    public static final RegistrySupplier<Magic> TRUE_DARKNESS = register("TRUE_DARKNESS");

    public static void init() {
    }

    private static RegistrySupplier<Magic> register(String constant) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("tensura", constant.toLowerCase(Locale.ROOT));
        return SkillRegistry.SKILLS.register(id, () -> new Magic(Magic.MagicType.SPIRITUAL));
    }
}
