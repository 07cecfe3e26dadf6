/*
 * Checks that holding the staff in the main hand applies its attribute modifiers and triples
 * damage from its selected spell, and that putting it away removes both. Spell damage is measured
 * as the health a fresh 100-health cow loses to a 10-point hit.
 */
package com.github.prinevo.moreoverlord;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.github.prinevo.moreoverlord.registry.items.AinzStaffItem;
import com.github.prinevo.moreoverlord.registry.items.OverlordItems;

import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.magic.Magic;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.item.misc.TensuraDataComponents;
import io.github.manasmods.tensura.registry.magic.SpiritualMagics;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class AinzStaffTest {
    /** Damage a fresh cow takes from 10 points of the given spell cast by the player. */
    private static float spellHit(ModFixture.World w, RegistrySupplier<Magic> spell) {
        ServerPlayer p = w.player();
        ManasSkillInstance instance = ModFixture.learn(p, spell);
        Mob cow = new Mob(EntityType.COW, w.level());
        cow.getAttribute(Attributes.MAX_HEALTH).setBaseValue(100.0D);
        cow.setHealth(100.0F);
        w.level().addFreshEntity(cow);
        // With a 10-point hit, the returned loss reads as the multiplier times 10: 30 for a
        // tripled spell, 10 for a plain one.
        cow.hurt(spell.get().createSource(instance, p, TensuraDamageTypes.DARKNESS_ELEMENTAL, 0), 10.0F);
        return 100.0F - cow.getHealth();
    }

    @Test
    void heldStaffGivesItsModifiersAndTriplesItsOwnSpells() {
        ModFixture.World w = ModFixture.world();
        ServerPlayer p = w.player();
        double attack = p.getAttributeValue(Attributes.ATTACK_DAMAGE);
        ItemStack staff = new ItemStack(OverlordItems.AINZ_STAFF.get());
        // A freshly made stack already carries its spell list and selected spell as data
        // components, with nothing set by hand.
        assertEquals(AinzStaffItem.SPELLS, staff.get(TensuraDataComponents.SKILL_LIST.get()));
        assertEquals(SpiritualMagics.TRUE_DARKNESS.getId(), staff.get(TensuraDataComponents.SKILL.get()));

        p.setItemInHand(InteractionHand.MAIN_HAND, staff);
        // One tick is needed before the held item's modifiers show in the player's attribute
        // values.
        w.tick(1);
        assertEquals(attack + 79.0D, p.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-6);
        assertEquals(1023.0D, p.getAttributeValue(TensuraAttributes.CHANT_SPEED), 1e-6);
        assertEquals(0.5D, p.getAttributeValue(TensuraAttributes.MAGIC_COST_MULTIPLIER), 1e-6);
        assertEquals(30.0F, spellHit(w, SpiritualMagics.TRUE_DARKNESS), 1e-4);
        // Unlike TRUE_DARKNESS, CURSE takes no multiplier while the staff is held.
        assertEquals(10.0F, spellHit(w, SpiritualMagics.CURSE), 1e-4);

        // Put away, the staff gives nothing: its modifiers come off and its spells hit as usual.
        p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // After another tick the attack bonus is gone and TRUE_DARKNESS drops back from 30 to 10.
        w.tick(1);
        assertEquals(attack, p.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-6);
        assertEquals(10.0F, spellHit(w, SpiritualMagics.TRUE_DARKNESS), 1e-4);
    }
}
