/*
 * Registers seven dragon races in the ManasCore race registry. Every entry is an
 * OverlordDragonRace built from one Kind constant, under a tensuramoreoverlord id that mirrors the
 * constant's name. The registrations run when the class loads, and the empty init() is the call
 * that makes that happen. The fields are typed as the base ManasRace, so callers need a cast to
 * reach dragon-specific members.
 */
package com.github.prinevo.moreoverlord.registry.races;

import com.github.prinevo.moreoverlord.race.dragon.OverlordDragonRace;

import dev.architectury.registry.registries.RegistrySupplier;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.impl.RaceRegistry;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public final class OverlordDragonRaces {
  /**
   * The id path string and the Kind constant are chosen separately, so renaming one without the
   * other gives mismatched ids. Changing a path also changes the id that any stored data refers
   * to.
   */
  public static final RegistrySupplier<ManasRace> DRAGON =
      register("dragon",
          () -> new OverlordDragonRace(OverlordDragonRace.Kind.DRAGON));

  public static final RegistrySupplier<ManasRace> YOUNG_DRAGON =
      register("young_dragon",
          () -> new OverlordDragonRace(OverlordDragonRace.Kind.YOUNG_DRAGON));

  public static final RegistrySupplier<ManasRace> ANCIENT_DRAGON =
      register("ancient_dragon",
          () -> new OverlordDragonRace(OverlordDragonRace.Kind.ANCIENT_DRAGON));

  public static final RegistrySupplier<ManasRace> PLATINUM_DRAGON_LORD =
      register("platinum_dragon_lord",
          () -> new OverlordDragonRace(OverlordDragonRace.Kind.PLATINUM_DRAGON_LORD));

  public static final RegistrySupplier<ManasRace> VAMPIRIC_DRAGON_LORD =
      register("vampiric_dragon_lord",
          () -> new OverlordDragonRace(OverlordDragonRace.Kind.VAMPIRIC_DRAGON_LORD));

  public static final RegistrySupplier<ManasRace> CATASTROPHE_DRAGON_LORD =
      register("catastrophe_dragon_lord",
          () -> new OverlordDragonRace(OverlordDragonRace.Kind.CATASTROPHE_DRAGON_LORD));

  public static final RegistrySupplier<ManasRace> HEAVENLY_DRAGON_LORD =
      register("heavenly_dragon_lord",
          () -> new OverlordDragonRace(OverlordDragonRace.Kind.HEAVENLY_DRAGON_LORD));

  private OverlordDragonRaces() {
  }

  /**
   * Although generic in E, every field here stores the result as RegistrySupplier<ManasRace>. The
   * id is tensuramoreoverlord:<name>, e.g. tensuramoreoverlord:platinum_dragon_lord.
   */
  private static <E extends ManasRace> RegistrySupplier<E> register(String name,
      Supplier<E> supplier) {
    return RaceRegistry.RACES.register(
        ResourceLocation.fromNamespaceAndPath("tensuramoreoverlord", name), supplier);
  }

  /**
   * Left empty deliberately. Invoking it loads the class and runs the seven static registrations
   * above.
   */
  public static void init() {
  }
}
