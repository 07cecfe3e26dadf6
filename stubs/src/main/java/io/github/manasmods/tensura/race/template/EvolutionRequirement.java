// Stand-in for Tensura: one requirement of an evolution, with its progress (0..1) and the line shown for it.
package io.github.manasmods.tensura.race.template;

import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.tensura.util.EnergyHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

public abstract class EvolutionRequirement {
    public abstract float getProgress(ManasRaceInstance instance, LivingEntity entity);

    public abstract Component getRequirementComponent(ManasRaceInstance instance, LivingEntity entity);

    // Reached when the entity's max EP (max magicule + max aura) is at least the required amount.
    public static class EPRequirement extends EvolutionRequirement {
        private final double requiredEP;

        public EPRequirement(double requiredEP) {
            this.requiredEP = requiredEP;
        }

        @Override
        public float getProgress(ManasRaceInstance instance, LivingEntity entity) {
            if (requiredEP <= 0.0D) return 1.0F;
            return (float) Math.max(0.0D, Math.min(1.0D, EnergyHelper.getMaxEP(entity) / requiredEP));
        }

        @Override
        public Component getRequirementComponent(ManasRaceInstance instance, LivingEntity entity) {
            return Component.translatable("tensura.evolution_menu.ep_requirement",
                    (long) EnergyHelper.getMaxEP(entity), (long) requiredEP);
        }
    }
}
