// Stand-in for Tensura: the base of Tensura skills (type, modes and their names, magicule/aura cost values).
package io.github.manasmods.tensura.ability.skill;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public class Skill extends ManasSkill {
    public enum SkillType {
        INTRINSIC, COMMON, EXTRA
    }

    private final SkillType type;

    public Skill(SkillType type) {
        this.type = type;
    }

    public String getModeId(ManasSkillInstance instance, int mode) {
        return "default";
    }

    public MutableComponent getModeName(ManasSkillInstance instance, int mode) {
        ResourceLocation id = getRegistryName();
        String namespace = id == null ? "tensura" : id.getNamespace();
        return Component.translatable(namespace + ".skill.mode." + getModeId(instance, mode));
    }

    public double getDefaultAcquiringMagiculeCost() {
        return 0.0D;
    }

    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 0.0D;
    }

    public double getAuraCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 0.0D;
    }
}
