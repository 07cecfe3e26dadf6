// Stand-in for Tensura: the base of Tensura races; applies the race's base stats, energy and intrinsic skills when set.
package io.github.manasmods.tensura.race.template;

import com.mojang.datafixers.util.Pair;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.storage.Alignment;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.jetbrains.annotations.Nullable;

public class DefaultRace extends ManasRace {
    private static final RaceConfig.Default DEFAULT_CONFIG = new RaceConfig.Default();
    private static final ResourceLocation SIZE_ID = ResourceLocation.fromNamespaceAndPath("tensura", "race_size");
    private static final ResourceLocation ATTACK_SPEED_ID = ResourceLocation.fromNamespaceAndPath("tensura", "race_attack_speed");
    private static final ResourceLocation MOVEMENT_SPEED_ID = ResourceLocation.fromNamespaceAndPath("tensura", "race_movement_speed");

    private boolean defaultAttributeModifiers;

    public DefaultRace(Difficulty difficulty) {
        super(difficulty);
    }

    // Marks the race as one whose config stats are applied to the entity when the race is set (read live then).
    public void applyDefaultAttributeModifiers() {
        this.defaultAttributeModifiers = true;
    }

    public RaceConfig.Default getDefaultConfig() {
        return DEFAULT_CONFIG;
    }

    public Pair<Double, Double> getBaseAuraRange() {
        RaceConfig.Default config = getDefaultConfig();
        return Pair.of(config.getMinAura(), config.getMaxAura());
    }

    public Pair<Double, Double> getBaseMagiculeRange() {
        RaceConfig.Default config = getDefaultConfig();
        return Pair.of(config.getMinMagicule(), config.getMaxMagicule());
    }

    public Alignment getAlignment() {
        return Alignment.NEUTRAL;
    }

    @Nullable
    public ManasRace getHarvestFestivalEvolution(ManasRaceInstance instance, LivingEntity entity) {
        return getDefaultEvolution(instance, entity);
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance instance, LivingEntity entity) {
        return Map.of();
    }

    public List<ManasSkill> getIntrinsicSkills(ManasRaceInstance instance, LivingEntity entity) {
        return List.of();
    }

    @Override
    public void onRaceSet(ManasRaceInstance instance, LivingEntity entity) {
        if (defaultAttributeModifiers) applyConfigAttributes(entity, getDefaultConfig());

        Pair<Double, Double> magicule = getBaseMagiculeRange();
        Pair<Double, Double> aura = getBaseAuraRange();
        double maxMagicule = (magicule.getFirst() + magicule.getSecond()) / 2.0D;
        double maxAura = (aura.getFirst() + aura.getSecond()) / 2.0D;
        EnergyHelper.setMaxMagicule(entity, maxMagicule);
        EnergyHelper.setMaxAura(entity, maxAura);
        IExistence existence = TensuraStorages.getExistenceFrom(entity);
        existence.setMagicule(EnergyHelper.getMaxMagicule(entity));
        existence.setAura(EnergyHelper.getMaxAura(entity));
        existence.markDirty();

        for (ManasSkill skill : getIntrinsicSkills(instance, entity)) {
            SkillHelper.learnSkill(entity, skill);
        }
    }

    @Override
    public void onRaceRemoved(ManasRaceInstance instance, LivingEntity entity) {
        remove(entity, Attributes.SCALE, SIZE_ID);
        remove(entity, Attributes.ATTACK_SPEED, ATTACK_SPEED_ID);
        remove(entity, Attributes.MOVEMENT_SPEED, MOVEMENT_SPEED_ID);
    }

    // Weighted progress of this race's requirements, judged from the entity's current race instance.
    @Override
    public float getEvolutionProgress(ManasRaceInstance current, LivingEntity entity) {
        Map<EvolutionRequirement, Float> requirements = getEvolutionRequirements(current, entity);
        double total = 0.0D;
        double reached = 0.0D;
        for (Map.Entry<EvolutionRequirement, Float> entry : requirements.entrySet()) {
            double weight = entry.getValue();
            if (weight <= 0.0D) continue;
            double progress = Math.max(0.0D, Math.min(1.0D, entry.getKey().getProgress(current, entity)));
            total += weight;
            reached += progress * weight;
        }
        return total <= 0.0D ? 1.0F : (float) (reached / total);
    }

    private static void applyConfigAttributes(LivingEntity entity, RaceConfig.Default config) {
        setBase(entity, Attributes.MAX_HEALTH, config.getMaxHealth());
        setBase(entity, TensuraAttributes.MAX_SPIRITUAL_HEALTH, config.getMaxSpiritualHealth());
        setBase(entity, Attributes.ATTACK_DAMAGE, config.getAttack());
        setBase(entity, Attributes.KNOCKBACK_RESISTANCE, config.getKnockbackResistance());
        multiply(entity, Attributes.SCALE, SIZE_ID, config.getSize());
        multiply(entity, Attributes.ATTACK_SPEED, ATTACK_SPEED_ID, config.getAttackSpeed());
        multiply(entity, Attributes.MOVEMENT_SPEED, MOVEMENT_SPEED_ID, config.getMovementSpeed());
        entity.setHealth(entity.getMaxHealth());
    }

    private static void setBase(LivingEntity entity, Holder<Attribute> attribute, double value) {
        AttributeInstance instance = entity.getAttribute(attribute);
        if (instance != null) instance.setBaseValue(value);
    }

    private static void multiply(LivingEntity entity, Holder<Attribute> attribute, ResourceLocation id, double amount) {
        AttributeInstance instance = entity.getAttribute(attribute);
        if (instance == null) return;
        instance.removeModifier(id);
        if (amount != 0.0D) {
            instance.addOrReplacePermanentModifier(new AttributeModifier(id, amount, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        }
    }

    private static void remove(LivingEntity entity, Holder<Attribute> attribute, ResourceLocation id) {
        AttributeInstance instance = entity.getAttribute(attribute);
        if (instance != null) instance.removeModifier(id);
    }
}
