// Stand-in for Tensura: an item that casts the spell selected from its spell list (first slot index and slot count).
package io.github.manasmods.tensura.item.weapon.spell;

import net.minecraft.world.item.Item;

public class SimpleSpellCastItem extends Item {

    public SimpleSpellCastItem(int firstSlot, int slots, Item.Properties properties) {
        super(properties);
    }
}
