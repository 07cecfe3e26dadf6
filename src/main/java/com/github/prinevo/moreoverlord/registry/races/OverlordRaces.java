/*
 * Registers the nineteen undead races in the ManasCore race registry. Each one is an
 * OverlordUndeadRace configured only by its Kind constant. Every field calls the private register
 * helper, which builds a tensuramoreoverlord id from the given name and passes the constructor
 * lambda to RaceRegistry.RACES. Java runs the static initializers in textual order when the class
 * first loads, so registrations happen top to bottom. The empty init() is the trigger the central
 * registry init uses to load the class.
 */
package com.github.prinevo.moreoverlord.registry.races;

import com.github.prinevo.moreoverlord.race.undead.OverlordUndeadRace;

import dev.architectury.registry.registries.RegistrySupplier;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.impl.RaceRegistry;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public final class OverlordRaces {
  /**
   * Each path string copies its Kind name in lower case, e.g. UNDEAD becomes "undead". The code
   * does not enforce this, so a new entry must repeat the pattern by hand to keep ids and kinds
   * matched.
   */
  public static final RegistrySupplier<ManasRace> UNDEAD =
      register("undead",
          () -> new OverlordUndeadRace(OverlordUndeadRace.Kind.UNDEAD));

  public static final RegistrySupplier<ManasRace> ZOMBIE =
      register("zombie",
          () -> new OverlordUndeadRace(OverlordUndeadRace.Kind.ZOMBIE));

  public static final RegistrySupplier<ManasRace> DEATH_WARRIOR =
      register("death_warrior",
          () -> new OverlordUndeadRace(OverlordUndeadRace.Kind.DEATH_WARRIOR));

  public static final RegistrySupplier<ManasRace> DOOM_WARRIOR =
      register("doom_warrior",
          () -> new OverlordUndeadRace(OverlordUndeadRace.Kind.DOOM_WARRIOR));

  public static final RegistrySupplier<ManasRace> DEATH_KNIGHT =
      register("death_knight",
          () -> new OverlordUndeadRace(OverlordUndeadRace.Kind.DEATH_KNIGHT));

  public static final RegistrySupplier<ManasRace> DOOM_KNIGHT =
      register("doom_knight",
          () -> new OverlordUndeadRace(OverlordUndeadRace.Kind.DOOM_KNIGHT));

  /**
   * The skeleton-named entries register exactly like the ones above; only the Kind and id differ,
   * and all behaviour lives in OverlordUndeadRace.
   */
  public static final RegistrySupplier<ManasRace> SKELETON =
      register("skeleton",
          () -> new OverlordUndeadRace(OverlordUndeadRace.Kind.SKELETON));

  public static final RegistrySupplier<ManasRace> SKELETON_WARRIOR =
      register("skeleton_warrior",
          () -> new OverlordUndeadRace(OverlordUndeadRace.Kind.SKELETON_WARRIOR));

  public static final RegistrySupplier<ManasRace> HEAVY_SKELETON_WARRIOR =
      register("heavy_skeleton_warrior",
          () -> new OverlordUndeadRace(OverlordUndeadRace.Kind.HEAVY_SKELETON_WARRIOR));

  public static final RegistrySupplier<ManasRace> DEATH_CAVALIER =
      register("death_cavalier",
          () -> new OverlordUndeadRace(OverlordUndeadRace.Kind.DEATH_CAVALIER));

  public static final RegistrySupplier<ManasRace> SKELETON_MAGE =
      register("skeleton_mage",
          () -> new OverlordUndeadRace(OverlordUndeadRace.Kind.SKELETON_MAGE));

  public static final RegistrySupplier<ManasRace> ELDER_LICH =
      register("elder_lich",
          () -> new OverlordUndeadRace(OverlordUndeadRace.Kind.ELDER_LICH));

  public static final RegistrySupplier<ManasRace> OVERLORD =
      register("overlord",
          () -> new OverlordUndeadRace(OverlordUndeadRace.Kind.OVERLORD));

  /**
   * The ghoul-named and wight-named entries follow the same one-line pattern. Adding a race here
   * only needs a new Kind constant plus a matching field.
   */
  public static final RegistrySupplier<ManasRace> GHOUL =
      register("ghoul",
          () -> new OverlordUndeadRace(OverlordUndeadRace.Kind.GHOUL));

  public static final RegistrySupplier<ManasRace> CORPSE_EATER =
      register("corpse_eater",
          () -> new OverlordUndeadRace(OverlordUndeadRace.Kind.CORPSE_EATER));

  public static final RegistrySupplier<ManasRace> GHOUL_KING =
      register("ghoul_king",
          () -> new OverlordUndeadRace(OverlordUndeadRace.Kind.GHOUL_KING));

  public static final RegistrySupplier<ManasRace> WIGHT =
      register("wight",
          () -> new OverlordUndeadRace(OverlordUndeadRace.Kind.WIGHT));

  public static final RegistrySupplier<ManasRace> HIGH_WIGHT =
      register("high_wight",
          () -> new OverlordUndeadRace(OverlordUndeadRace.Kind.HIGH_WIGHT));

  public static final RegistrySupplier<ManasRace> WIGHT_LORD =
      register("wight_lord",
          () -> new OverlordUndeadRace(OverlordUndeadRace.Kind.WIGHT_LORD));

  private OverlordRaces() {
  }

  /**
   * Nothing checks for duplicate names before a call reaches RaceRegistry.RACES. Each name must
   * stay unique within this namespace and across the dragon races too, since both classes register
   * into the same registry. The lambda is stored unevaluated, so OverlordUndeadRace is constructed
   * only when the registry calls the supplier.
   */
  private static <E extends ManasRace> RegistrySupplier<E> register(String name,
      Supplier<E> supplier) {
    return RaceRegistry.RACES.register(
        ResourceLocation.fromNamespaceAndPath("tensuramoreoverlord", name), supplier);
  }

  /**
   * Empty by design. Its only effect is loading OverlordRaces, which runs all nineteen static
   * registrations before the dragon races and magics that the central init loads next.
   */
  public static void init() {
  }
}
