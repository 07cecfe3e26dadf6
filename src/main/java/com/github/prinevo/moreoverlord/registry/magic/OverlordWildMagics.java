/*
 * Registers four wild-magic skills in the ManasCore skill registry. Each skill wraps one WildSpell
 * constant and uses the field's lower-case name as its id path. As with the soul magics, the
 * static initializers do the work, and init() is an empty hook that forces class loading.
 */
package com.github.prinevo.moreoverlord.registry.magic;

import com.github.prinevo.moreoverlord.ability.magic.wild.WildMagic;
import com.github.prinevo.moreoverlord.ability.magic.wild.WildSpell;

import dev.architectury.registry.registries.RegistrySupplier;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public final class OverlordWildMagics {
  /**
   * Each name string must be kept in step with its WildSpell constant by hand, because nothing in
   * the code links the two.
   */
  public static final RegistrySupplier<WildMagic> WORLD_ISOLATING_BARRIER =
      register("world_isolating_barrier",
          () -> new WildMagic(WildSpell.WORLD_ISOLATING_BARRIER));

  public static final RegistrySupplier<WildMagic> OLD_WORLD_COOLDOWNS =
      register("old_world_cooldowns",
          () -> new WildMagic(WildSpell.OLD_WORLD_COOLDOWNS));

  public static final RegistrySupplier<WildMagic> SOULBREAKER =
      register("soulbreaker",
          () -> new WildMagic(WildSpell.SOULBREAKER));

  public static final RegistrySupplier<WildMagic> DRAGON_EMPEROR_DISPLACEMENT =
      register("dragon_emperor_displacement",
          () -> new WildMagic(WildSpell.DRAGON_EMPEROR_DISPLACEMENT));

  private OverlordWildMagics() {
  }

  /**
   * Gives tensuramoreoverlord:<name> as the id and hands over the supplier unevaluated. The
   * returned RegistrySupplier is how other code reaches the built skill.
   */
  private static <E extends ManasSkill> RegistrySupplier<E> register(String name,
      Supplier<E> supplier) {
    return SkillRegistry.SKILLS.register(ResourceLocation.fromNamespaceAndPath(
        "tensuramoreoverlord", name), supplier);
  }

  /**
   * Has no body on purpose. Its call from the central init is what triggers the static
   * registrations.
   */
  public static void init() {
  }
}
