/*
 * Sets the mod's content up once, at startup. init() loads each holder of items, skills, races and
 * magic in a fixed order; items are the only ones that need the mod event bus. It then hooks the
 * undead-effect and staff handlers and pushes entries into config. A static flag turns any second
 * call into a logged no-op.
 */
package com.github.prinevo.moreoverlord.registry;

import com.github.prinevo.moreoverlord.TensuraMoreOverlord;
import com.github.prinevo.moreoverlord.config.OverlordConfigInjector;
import com.github.prinevo.moreoverlord.handler.AinzStaffHandler;
import com.github.prinevo.moreoverlord.handler.OverlordUndeadEffectEvents;
import com.github.prinevo.moreoverlord.registry.items.OverlordItems;
import com.github.prinevo.moreoverlord.registry.magic.OverlordSoulMagics;
import com.github.prinevo.moreoverlord.registry.magic.OverlordWildMagics;
import com.github.prinevo.moreoverlord.registry.races.OverlordDragonRaces;
import com.github.prinevo.moreoverlord.registry.races.OverlordRaces;
import com.github.prinevo.moreoverlord.registry.skills.Allskills;
import com.github.prinevo.moreoverlord.registry.skills.OverlordDragonSkills;

import net.neoforged.bus.api.IEventBus;

public final class OverlordRegistries {
  /**
   * Set before any registration runs, so a repeated call is refused even if an earlier call failed
   * partway through.
   */
  private static boolean initialized;

  private OverlordRegistries() {
  }

  public static void init(IEventBus modEventBus) {
    if (initialized) {
      TensuraMoreOverlord.LOGGER.warn("Overlord registries were already initialized. Skipping duplicate init.");
      return;
    }

    initialized = true;

    // The registry holders are loaded before the config injector runs, so their static fields
    // already exist when config code reaches for them.
    OverlordItems.init(modEventBus);
    Allskills.init();
    OverlordDragonSkills.init();
    OverlordRaces.init();
    OverlordDragonRaces.init();
    OverlordSoulMagics.init();
    OverlordWildMagics.init();
    OverlordUndeadEffectEvents.init();
    AinzStaffHandler.init();
    OverlordConfigInjector.inject();
    OverlordConfigInjector.addToReincarnationConfig();
  }
}
