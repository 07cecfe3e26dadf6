/*
 * Registers seven intrinsic skills with the shared skill registry under the "tensuramoreoverlord"
 * namespace and keeps each returned RegistrySupplier in a public static final field. The register
 * calls run in field order during static initialization, the first time the class is touched. The
 * constructor references are handed over as suppliers and are not invoked here.
 */
package com.github.prinevo.moreoverlord.registry.skills;

import com.github.prinevo.moreoverlord.ability.skill.intrinsic.DeathCavalierChargeSkill;
import com.github.prinevo.moreoverlord.ability.skill.intrinsic.DoomKnightAuthoritySkill;
import com.github.prinevo.moreoverlord.ability.skill.intrinsic.DoomedVanguardSkill;
import com.github.prinevo.moreoverlord.ability.skill.intrinsic.GhoulKingHungerSkill;
import com.github.prinevo.moreoverlord.ability.skill.intrinsic.TwinArcanaSkill;
import com.github.prinevo.moreoverlord.ability.skill.intrinsic.UndeadBodySkill;
import com.github.prinevo.moreoverlord.ability.skill.intrinsic.WightLordDominionSkill;

import dev.architectury.registry.registries.RegistrySupplier;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public final class Allskills {
    private Allskills(){}

    /**
     * Turns a bare name into a namespaced id before registering, so "undead_body" becomes
     * tensuramoreoverlord:undead_body; every field below goes through this one path.
     */
    private static <E extends ManasSkill> RegistrySupplier<E> register(String name, Supplier<E> supplier) {
        return SkillRegistry.SKILLS.register(ResourceLocation.fromNamespaceAndPath("tensuramoreoverlord", name), supplier);
    }

    /**
     * Static initializers run top to bottom, so the order of these declarations is the order in
     * which the skills reach the registry.
     */
    public static final RegistrySupplier<UndeadBodySkill> UNDEAD_BODY =
            register("undead_body", UndeadBodySkill::new);
    public static final RegistrySupplier<DoomedVanguardSkill> DOOMED_VANGUARD =
            register("doomed_vanguard", DoomedVanguardSkill::new);
    public static final RegistrySupplier<DoomKnightAuthoritySkill> DOOM_KNIGHT_AUTHORITY =
            register("doom_knight_authority", DoomKnightAuthoritySkill::new);
    public static final RegistrySupplier<DeathCavalierChargeSkill> DEATH_CAVALIER_CHARGE =
            register("death_cavalier_charge", DeathCavalierChargeSkill::new);
    public static final RegistrySupplier<TwinArcanaSkill> TWIN_ARCANA =
            register("twin_arcana", TwinArcanaSkill::new);
    public static final RegistrySupplier<GhoulKingHungerSkill> GHOUL_KING_HUNGER =
            register("ghoul_king_hunger", GhoulKingHungerSkill::new);
    public static final RegistrySupplier<WightLordDominionSkill> WIGHT_LORD_DOMINION =
            register("wight_lord_dominion", WightLordDominionSkill::new);

    /**
     * The empty body is enough, because any call to a static method loads the class and runs the
     * field initializers above exactly once.
     */
    public static void init() {
        // Forces class-loading so RegistrySupplier fields are safe to reference later.
    }
}
