// Stand-in for ManasCore: per-entity skill storage, kept in a weak map keyed by the entity.
package io.github.manasmods.manascore.skill.impl;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.Skills;
import net.minecraft.world.entity.LivingEntity;
import org.jetbrains.annotations.Nullable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

public final class SkillStorage implements Skills {
    private static final Map<LivingEntity, SkillStorage> STORAGES = Collections.synchronizedMap(new WeakHashMap<>());

    private final WeakReference<LivingEntity> owner;
    private final Map<ManasSkill, ManasSkillInstance> skills = new LinkedHashMap<>();

    private SkillStorage(LivingEntity owner) {
        this.owner = new WeakReference<>(owner);
    }

    public static SkillStorage of(LivingEntity entity) {
        return STORAGES.computeIfAbsent(entity, SkillStorage::new);
    }

    @Nullable
    public static SkillStorage peek(LivingEntity entity) {
        return STORAGES.get(entity);
    }

    /** Moves the learned skills of an old entity (e.g. a player before respawn) to its replacement. */
    public static void copy(LivingEntity from, LivingEntity to) {
        SkillStorage source = peek(from);
        if (source == null) return;
        SkillStorage target = of(to);
        target.skills.clear();
        target.skills.putAll(source.skills);
        target.markDirty();
    }

    @Override
    public Collection<ManasSkillInstance> getLearnedSkills() {
        return new ArrayList<>(skills.values());
    }

    @Override
    public Optional<ManasSkillInstance> getSkill(ManasSkill skill) {
        return Optional.ofNullable(skills.get(skill));
    }

    public boolean hasLearned(ManasSkillInstance instance) {
        return skills.get(instance.getSkill()) == instance;
    }

    @Override
    public boolean learnSkill(ManasSkill skill) {
        return learnSkill(skill.createDefaultInstance());
    }

    @Override
    public boolean learnSkill(ManasSkillInstance instance) {
        if (skills.containsKey(instance.getSkill())) return false;
        skills.put(instance.getSkill(), instance);
        LivingEntity entity = owner.get();
        if (entity != null) instance.onLearnSkill(entity);
        markDirty();
        return true;
    }

    /**
     * Empty in this stub, so learnSkill, copy and SkillActivation.toggle record no change;
     * ManasCore's skill storage marks itself as changed here.
     */
    @Override
    public void markDirty() {
    }
}
