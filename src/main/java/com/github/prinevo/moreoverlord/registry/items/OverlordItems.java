/*
 * Registers the mod's three items through a NeoForge DeferredRegister under the mod id. The
 * DeferredItem fields are handles that resolve only after init has attached the register to the
 * mod event bus and registration has run.
 */
package com.github.prinevo.moreoverlord.registry.items;

import com.github.prinevo.moreoverlord.TensuraMoreOverlord;

import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers the mod's items; the register is attached to the mod bus in init.
 */
public final class OverlordItems {
  private static final DeferredRegister.Items ITEMS =
      DeferredRegister.createItems(TensuraMoreOverlord.MOD_ID);

  public static final DeferredItem<Item> ANCIENT_BONE_RELIC =
      ITEMS.register("ancient_bone_relic", () -> new Item(new Item.Properties()));

  public static final DeferredItem<Item> CONDENSED_DEATH_SOUL =
      ITEMS.register("condensed_death_soul", () -> new Item(new Item.Properties()));

  /**
   * The supplier runs at registration time, so the staff item is built then rather than when this
   * class loads.
   */
  public static final DeferredItem<Item> AINZ_STAFF =
      ITEMS.register("ainz_staff", () -> new AinzStaffItem(new Item.Properties()));

  private OverlordItems() {
  }

  public static void init(IEventBus modEventBus) {
    ITEMS.register(modEventBus);
  }
}
