/*
 * Adds this mod's items to two vanilla creative tabs on the mod event bus. The two relic items go
 * to Ingredients and the staff goes to Combat. Both go through a helper that skips a null item.
 */
package com.github.prinevo.moreoverlord.registry.items;

import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;

@EventBusSubscriber(
    modid = "tensuramoreoverlord",
    bus = EventBusSubscriber.Bus.MOD
)
public final class OverlordCreativeTabHandler {
  private OverlordCreativeTabHandler() {
  }

  @SubscribeEvent
  public static void onBuildCreativeTab(BuildCreativeModeTabContentsEvent event) {
    if (event.getTabKey() == CreativeModeTabs.INGREDIENTS) {
      acceptIfPresent(event, OverlordItems.ANCIENT_BONE_RELIC.get());
      acceptIfPresent(event, OverlordItems.CONDENSED_DEATH_SOUL.get());
    }

    if (event.getTabKey() == CreativeModeTabs.COMBAT) {
      acceptIfPresent(event, OverlordItems.AINZ_STAFF.get());
    }
  }

  /**
   * A null item is skipped instead of being passed to accept.
   */
  private static void acceptIfPresent(BuildCreativeModeTabContentsEvent event, Item item) {
    if (item != null) {
      event.accept(item);
    }
  }
}
