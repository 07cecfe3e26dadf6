// Stand-in for Tensura: the interface Tensura mixes into DamageSource to carry the skill instance that caused the damage.
package io.github.manasmods.tensura.damage;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import net.minecraft.world.damagesource.DamageSource;
import org.jetbrains.annotations.Nullable;

public interface TensuraDamageSource {
    @Nullable
    ManasSkillInstance tensura$getAbilityInstance();

    DamageSource tensura$setAbilityInstance(@Nullable ManasSkillInstance instance);
}
