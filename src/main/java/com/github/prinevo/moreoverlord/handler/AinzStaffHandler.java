/*
 * Hooks ManasCore's skill-damage pre-calculation event once and triples the damage of staff spells
 * when the attacker holds AINZ_STAFF in either hand. Every path returns pass, so the listener only
 * rewrites the amount and never cancels the damage.
 */
package com.github.prinevo.moreoverlord.handler;

import com.github.prinevo.moreoverlord.registry.items.AinzStaffItem;
import com.github.prinevo.moreoverlord.registry.items.OverlordItems;

import dev.architectury.event.EventResult;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillEvents;
import io.github.manasmods.tensura.damage.TensuraDamageSource;

import net.minecraft.world.entity.LivingEntity;

public final class AinzStaffHandler {
    private static boolean initialized;

    private AinzStaffHandler() {
    }

    public static void init() {
        // The flag makes repeated init calls register the listener only once; two registrations
        // would apply the factor twice and give 9x damage.
        if (initialized) return;
        initialized = true;
        SkillEvents.SKILL_DAMAGE_PRE_CALCULATION.register((storage, target, source, amount) -> {
            if (!(source.getEntity() instanceof LivingEntity attacker)) return EventResult.pass();
            if (!attacker.getMainHandItem().is(OverlordItems.AINZ_STAFF.get()) && !attacker.getOffhandItem().is(OverlordItems.AINZ_STAFF.get()))
                return EventResult.pass();
            if (source instanceof TensuraDamageSource tensuraSource) {
                ManasSkillInstance ability = tensuraSource.tensura$getAbilityInstance();
                if (ability == null) return EventResult.pass();
                if (AinzStaffItem.isStaffSpell(ability.getSkillId())) amount.set(amount.get() * 3.0F);
                return EventResult.pass();
            } else {
                return EventResult.pass();
            }
        });
    }
}
