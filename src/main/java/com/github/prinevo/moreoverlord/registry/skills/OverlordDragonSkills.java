/*
 * Registers five dragon-themed intrinsic skills with the same skill registry and the same
 * namespace used by the other skill holder class. Since both classes build ids in
 * "tensuramoreoverlord", a name reused in either one would produce the same id. Registration
 * happens during static initialization in field order. The empty init() lets setup code trigger
 * that loading at a chosen moment.
 */
package com.github.prinevo.moreoverlord.registry.skills;

import com.github.prinevo.moreoverlord.ability.skill.intrinsic.CatastropheDragonLordSkill;
import com.github.prinevo.moreoverlord.ability.skill.intrinsic.DragonBodySkill;
import com.github.prinevo.moreoverlord.ability.skill.intrinsic.DragonLordAuthoritySkill;
import com.github.prinevo.moreoverlord.ability.skill.intrinsic.HeavenlyDragonLordSkill;
import com.github.prinevo.moreoverlord.ability.skill.intrinsic.VampiricDragonLordSkill;

import dev.architectury.registry.registries.RegistrySupplier;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public final class OverlordDragonSkills {
    private OverlordDragonSkills() {}

    /**
     * The skill is built by the registry from supplier, not here.
     */
    private static <E extends ManasSkill> RegistrySupplier<E> register(String name, Supplier<E> supplier) {
        // The id is namespace plus the given path, so "dragon_body" becomes
        // tensuramoreoverlord:dragon_body.
        return SkillRegistry.SKILLS.register(
                ResourceLocation.fromNamespaceAndPath("tensuramoreoverlord", name), supplier);
    }

    public static final RegistrySupplier<DragonBodySkill> DRAGON_BODY = register("dragon_body", DragonBodySkill::new);
    public static final RegistrySupplier<DragonLordAuthoritySkill> DRAGON_LORD_AUTHORITY =
            register("dragon_lord_authority", DragonLordAuthoritySkill::new);
    public static final RegistrySupplier<VampiricDragonLordSkill> VAMPIRIC_DRAGON_LORD =
            register("vampiric_dragon_lord", VampiricDragonLordSkill::new);
    public static final RegistrySupplier<CatastropheDragonLordSkill> CATASTROPHE_DRAGON_LORD =
            register("catastrophe_dragon_lord", CatastropheDragonLordSkill::new);
    public static final RegistrySupplier<HeavenlyDragonLordSkill> HEAVENLY_DRAGON_LORD =
            register("heavenly_dragon_lord", HeavenlyDragonLordSkill::new);

    /**
     * Intentionally empty: calling it loads the class, which runs the five register calls above.
     */
    public static void init() {}
}
