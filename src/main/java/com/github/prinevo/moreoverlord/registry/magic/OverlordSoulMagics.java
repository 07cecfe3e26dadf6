/*
 * Registers five soul-magic skills in the shared ManasCore skill registry. Each skill wraps one
 * SoulSpell constant under a tensuramoreoverlord id. Registration happens in the static field
 * initializers. The empty init() exists only so a caller can force this class to load and run
 * them.
 */
package com.github.prinevo.moreoverlord.registry.magic;

import com.github.prinevo.moreoverlord.ability.magic.soul.SoulMagic;
import com.github.prinevo.moreoverlord.ability.magic.soul.SoulSpell;

import dev.architectury.registry.registries.RegistrySupplier;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public final class OverlordSoulMagics {
  public static final RegistrySupplier<SoulMagic> GRASP_HEART =
      register("grasp_heart", () -> new SoulMagic(SoulSpell.GRASP_HEART));

  public static final RegistrySupplier<SoulMagic> CRY_OF_THE_BANSHEE =
      register("cry_of_the_banshee", () -> new SoulMagic(SoulSpell.CRY_OF_THE_BANSHEE));

  public static final RegistrySupplier<SoulMagic> BLACK_HOLE =
      register("black_hole", () -> new SoulMagic(SoulSpell.BLACK_HOLE));

  public static final RegistrySupplier<SoulMagic> FALLEN_DOWN =
      register("fallen_down", () -> new SoulMagic(SoulSpell.FALLEN_DOWN));

  public static final RegistrySupplier<SoulMagic> REALITY_SLASH =
      register("reality_slash", () -> new SoulMagic(SoulSpell.REALITY_SLASH));

  private OverlordSoulMagics() {
  }

  /**
   * Passes the lambda rather than an instance, so each SoulMagic is built whenever the registry
   * calls the supplier. The id is tensuramoreoverlord:<name>, e.g.
   * tensuramoreoverlord:grasp_heart.
   */
  private static <E extends ManasSkill> RegistrySupplier<E> register(String name,
      Supplier<E> supplier) {
    return SkillRegistry.SKILLS.register(ResourceLocation.fromNamespaceAndPath(
        "tensuramoreoverlord", name), supplier);
  }

  /**
   * Intentionally empty. Calling any static method loads the class, which runs the registrations
   * above in field order.
   */
  public static void init() {
  }
}
