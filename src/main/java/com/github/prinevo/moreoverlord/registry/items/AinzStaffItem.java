/*
 * Defines a single-stack, epic, fire-resistant staff that casts a fixed list of ten Tensura
 * spells. The list is written into the item's default components and is also exposed for
 * membership checks. A static builder bundles hand-slot attribute modifiers into the item's
 * properties; each modifier gets an id in this mod's namespace.
 */
package com.github.prinevo.moreoverlord.registry.items;

import io.github.manasmods.tensura.item.weapon.spell.SimpleSpellCastItem;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.item.misc.TensuraDataComponents;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.ItemAttributeModifiers;

public final class AinzStaffItem extends SimpleSpellCastItem {
  /**
   * Order matters: the first entry, true_darkness, becomes the default selected spell, and the
   * list size is passed to the parent constructor.
   */
  public static final List<ResourceLocation> SPELLS = List.of(
      tensura("true_darkness"),
      tensura("hellfire"),
      tensura("megiddo"),
      tensura("solar_flare"),
      tensura("blizzard"),
      tensura("lightning_lance"),
      tensura("darkness_cannon"),
      tensura("create_greater_undead"),
      tensura("summon_daemon"),
      tensura("summon_greater_elemental"));

  /**
   * Every new stack starts with the whole spell list in SKILL_LIST, SKILL set to the first spell,
   * and MODE 0.
   */
  public AinzStaffItem(Item.Properties properties) {
    super(
        0,
        SPELLS.size(),
        properties
            .stacksTo(1)
            .rarity(Rarity.EPIC)
            .fireResistant()
            .attributes(createStaffAttributes())
            .component(TensuraDataComponents.SKILL_LIST.get(), SPELLS)
            .component(TensuraDataComponents.SKILL.get(), SPELLS.getFirst())
            .component(TensuraDataComponents.MODE.get(), 0));
  }

  /**
   * The null check is needed because List.of lists throw NullPointerException from contains(null);
   * with it, null simply yields false.
   */
  public static boolean isStaffSpell(ResourceLocation id) {
    return id != null && SPELLS.contains(id);
  }

  /**
   * Every modifier uses EquipmentSlotGroup.HAND, so it applies in either hand. ADD_VALUE amounts
   * add to the base value. For example, the vanilla player base attack speed of 4.0 minus 2.4
   * gives 1.6. The ADD_MULTIPLIED_TOTAL cost entry multiplies the final value by 1 + (-0.5), so a
   * cost multiplier of 1.0 becomes 0.5.
   */
  private static ItemAttributeModifiers createStaffAttributes() {
    return ItemAttributeModifiers.builder()
        .add(
            Attributes.ATTACK_DAMAGE,
            modifier("attack_damage", 79.0D, AttributeModifier.Operation.ADD_VALUE),
            EquipmentSlotGroup.HAND)
        .add(
            Attributes.ATTACK_SPEED,
            modifier("attack_speed", -2.4D, AttributeModifier.Operation.ADD_VALUE),
            EquipmentSlotGroup.HAND)
        .add(
            Attributes.ENTITY_INTERACTION_RANGE,
            modifier("attack_range", 1.5D, AttributeModifier.Operation.ADD_VALUE),
            EquipmentSlotGroup.HAND)
        .add(
            TensuraAttributes.CHANT_SPEED,
            modifier("chant_speed", 1023.0D, AttributeModifier.Operation.ADD_VALUE),
            EquipmentSlotGroup.HAND)
        .add(
            TensuraAttributes.MAGIC_COST_MULTIPLIER,
            modifier("magic_cost", -0.5D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL),
            EquipmentSlotGroup.HAND)
        .add(
            TensuraAttributes.RESISTANCE_DEGRADATION,
            modifier("magic_penetration", 1.0D, AttributeModifier.Operation.ADD_VALUE),
            EquipmentSlotGroup.HAND)
        .build();
  }

  /**
   * Ids come out as tensuramoreoverlord:ainz_staff_<path>. The prefix keeps them apart from
   * modifiers that other items add to the same attributes.
   */
  private static AttributeModifier modifier(
      String path,
      double amount,
      AttributeModifier.Operation operation) {
    return new AttributeModifier(
        ResourceLocation.fromNamespaceAndPath("tensuramoreoverlord",
            "ainz_staff_" + path),
        amount,
        operation);
  }

  /**
   * Builds spell ids in the "tensura" namespace, since the listed spells belong to that mod rather
   * than this one.
   */
  private static ResourceLocation tensura(String path) {
    return ResourceLocation.fromNamespaceAndPath("tensura", path);
  }
}
