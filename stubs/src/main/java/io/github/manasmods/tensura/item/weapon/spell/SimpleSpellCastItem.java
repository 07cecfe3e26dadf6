// Stand-in for Tensura: the base of items with a spell list (first slot index and slot count); it casts nothing, since the host's spell casting is not rebuilt.
package io.github.manasmods.tensura.item.weapon.spell;

import net.minecraft.world.item.Item;

public class SimpleSpellCastItem extends Item {

    public SimpleSpellCastItem(int firstSlot, int slots, Item.Properties properties) {
        super(properties);
    }
}
