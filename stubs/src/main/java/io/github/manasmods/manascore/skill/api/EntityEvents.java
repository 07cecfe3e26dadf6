// Stand-in for ManasCore: entity events raised by the host (effect added, at the head of LivingEntity.addEffect).
package io.github.manasmods.manascore.skill.api;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import dev.architectury.event.EventResult;
import io.github.manasmods.manascore.network.api.util.Changeable;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import org.jetbrains.annotations.Nullable;

public final class EntityEvents {
    public static final Event<LivingEffectAddedEvent> LIVING_EFFECT_ADDED = EventFactory.createEventResult();

    @FunctionalInterface
    public interface LivingEffectAddedEvent {
        EventResult addEffect(LivingEntity entity, @Nullable Entity source, Changeable<MobEffectInstance> instance);
    }
}
