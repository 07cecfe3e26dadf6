/*
 * Base for intrinsic skills that cost no magicules to acquire or use and cannot be toggled unless
 * a subclass overrides it. Mode scrolling is derived from the subclass's getModes and wraps at
 * both ends. Static helpers send action-bar messages to players, build ids in the mod's namespace,
 * and add or remove attribute modifiers, doing nothing when the attribute is null.
 */
package com.github.prinevo.moreoverlord.ability.skill.intrinsic;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;

/**
 * Shared base for Overlord intrinsic skills.
 */
public abstract class OverlordIntrinsicSkillBase extends Skill {

    protected OverlordIntrinsicSkillBase() {
        super(Skill.SkillType.INTRINSIC);
    }

    @Override
    public double getDefaultAcquiringMagiculeCost() {
        return 0.0D;
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 0.0D;
    }

    @Override
    public boolean canScroll(ManasSkillInstance instance,
                             LivingEntity entity,
                             int mode) {
        // Scrolling is offered only when the subclass reports more than one mode.
        return this.getModes(instance) > 1;
    }

    @Override
    public int nextMode(LivingEntity entity,
                        ManasSkillInstance instance,
                        int currentMode,
                        boolean reverse) {
        // With two modes, forward from 1 wraps to 0 and reverse from 0 wraps to 1. A current mode
        // above the last also wraps to 0 going forward. A single mode always yields 0.
        int modes = this.getModes(instance);
        if (modes <= 1) {
            return 0;
        }

        if (reverse) {
            return currentMode <= 0 ? modes - 1 : currentMode - 1;
        }

        return currentMode >= modes - 1 ? 0 : currentMode + 1;
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance,
                                LivingEntity living) {
        return false;
    }

    /**
     * Only players receive the message, shown on the action bar because of the true flag; other
     * entities are skipped.
     */
    protected static void message(LivingEntity entity, String key, ChatFormatting color) {
        if (entity instanceof Player player) {
            player.displayClientMessage(Component.translatable(key).withStyle(color), true);
        }
    }

    protected static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("tensuramoreoverlord", path);
    }

    /**
     * A modifier already present under the same id is kept with its old amount. Repeated calls
     * therefore never stack, and a new amount has no effect until the old modifier is removed.
     */
    protected static void add(AttributeInstance instance,
                              ResourceLocation id,
                              double amount,
                              AttributeModifier.Operation operation) {
        if (instance == null) {
            return;
        }

        if (!instance.hasModifier(id)) {
            instance.addOrReplacePermanentModifier(new AttributeModifier(id, amount, operation));
        }
    }

    protected static void remove(AttributeInstance instance, ResourceLocation id) {
        if (instance == null) {
            return;
        }

        instance.removeModifier(id);
    }
}
