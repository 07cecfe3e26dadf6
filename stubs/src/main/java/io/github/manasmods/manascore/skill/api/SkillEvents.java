// Stand-in for ManasCore: skill events raised by the host (damage pre-calculation in LivingEntity.hurt).
package io.github.manasmods.manascore.skill.api;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import dev.architectury.event.EventResult;
import io.github.manasmods.manascore.network.api.util.Changeable;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public final class SkillEvents {
    public static final Event<SkillDamagePreCalculationEvent> SKILL_DAMAGE_PRE_CALCULATION = EventFactory.createEventResult();

    @FunctionalInterface
    public interface SkillDamagePreCalculationEvent {
        EventResult calculate(Skills storage, LivingEntity target, DamageSource source, Changeable<Float> amount);
    }
}
