// Stand-in for Minecraft 1.21.1: a living entity (attributes, health/absorption, effects, equipment with item modifiers, the hurt/death flow, skill ticking).
package net.minecraft.world.entity;

import dev.architectury.event.EventResult;
import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.EntityEvents;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.api.SkillEvents;
import io.github.manasmods.manascore.skill.impl.SkillActivation;
import io.github.manasmods.tensura.damage.TensuraDamageSource;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class LivingEntity extends Entity {
    private static final AttributeModifier SPEED_MODIFIER_SPRINTING =
            new AttributeModifier(ResourceLocation.withDefaultNamespace("sprinting"), 0.3F, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
    private static final EquipmentSlot[] ARMOR_SLOTS = {EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD};

    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, List<ItemAttributeModifiers.Entry>> appliedEquipmentModifiers = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float absorptionAmount;
    protected boolean dead;
    protected float lastHurt;
    public int hurtTime;
    public int hurtDuration;
    public int deathTime;
    @Nullable
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    public boolean swinging;
    public int swingTime;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        type.getDefaultAttributes().forEach((attribute, value) -> getAttribute(attribute).setBaseValue(value));
        this.health = getMaxHealth();
    }

    // --- attributes ---

    /** The entity's instance of the attribute, created from the attribute's default on first use. */
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        // Every attribute gets an instance here, created on first use; the game returns null for
        // an attribute the entity type lacks.
        return attributes.computeIfAbsent(attribute.value(), a -> new AttributeInstance(attribute, instance -> onAttributeUpdated(attribute)));
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return getAttribute(attribute).getValue();
    }

    public double getAttributeBaseValue(Holder<Attribute> attribute) {
        return getAttribute(attribute).getBaseValue();
    }

    protected void onAttributeUpdated(Holder<Attribute> attribute) {
        if (attribute.value() == Attributes.MAX_HEALTH.value() && health > getMaxHealth()) {
            setHealth(getMaxHealth());
        }
    }

    // --- health ---

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(health, getMaxHealth()));
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public void heal(float amount) {
        // No NeoForge LivingHealEvent is posted here, so nothing can change or cancel the heal,
        // unlike NeoForge.
        if (health > 0.0F) {
            setHealth(health + amount);
        }
    }

    public float getAbsorptionAmount() {
        return absorptionAmount;
    }

    public void setAbsorptionAmount(float amount) {
        // Absorption is only kept at zero or above here; the game also clamps it to the max
        // absorption attribute and lowers it when that attribute drops.
        this.absorptionAmount = Float.isNaN(amount) ? 0.0F : Math.max(0.0F, amount);
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && health > 0.0F;
    }

    // --- damage and death ---

    /** The hurt flow: NeoForge LivingIncomingDamageEvent, ManasCore skill pre-calculation, invulnerability window, absorption then health, death. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source) || level().isClientSide || isDeadOrDying()) {
            return false;
        }
        LivingIncomingDamageEvent event = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (event.isCanceled()) {
            return false;
        }
        amount = event.getAmount();
        if (((TensuraDamageSource) source).tensura$getAbilityInstance() != null) {
            Changeable<Float> changeable = Changeable.of(amount);
            SkillEvents.SKILL_DAMAGE_PRE_CALCULATION.invoker().calculate(SkillAPI.getSkillsFrom(this), this, source, changeable);
            amount = changeable.get() == null ? 0.0F : changeable.get();
        }
        if (!(amount > 0.0F)) {
            return false;
        }
        float applied;
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) {
                return false;
            }
            applied = amount - lastHurt;
        } else {
            applied = amount;
            invulnerableTime = 20;
            hurtDuration = 10;
            hurtTime = hurtDuration;
        }
        lastHurt = amount;
        if (source.getEntity() instanceof LivingEntity attacker) {
            setLastHurtByMob(attacker);
        }
        // Armor, toughness, resistance and enchantment reductions never apply here, and no
        // knockback follows; the game's hurt path applies both.
        actuallyHurt(source, applied);
        markHurt();
        if (isDeadOrDying()) {
            die(source);
        }
        return true;
    }

    protected void actuallyHurt(DamageSource source, float amount) {
        float absorbed = Math.min(absorptionAmount, amount);
        setAbsorptionAmount(absorptionAmount - absorbed);
        float rest = amount - absorbed;
        if (rest > 0.0F) {
            setHealth(health - rest);
        }
    }

    /** Posts LivingDeathEvent once; when not cancelled the entity is dead and leaves the level. */
    public void die(DamageSource source) {
        if (isRemoved() || dead) {
            return;
        }
        LivingDeathEvent event = NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source));
        if (event.isCanceled()) {
            return;
        }
        dead = true;
        // The entity is removed in the same call here, with no loot or kill credit; the game keeps
        // it for twenty ticks of death animation and removes it from tickDeath.
        removeAfterDeath();
    }

    protected void removeAfterDeath() {
        remove(RemovalReason.KILLED);
    }

    @Nullable
    public LivingEntity getLastHurtByMob() {
        return lastHurtByMob;
    }

    public void setLastHurtByMob(@Nullable LivingEntity entity) {
        this.lastHurtByMob = entity;
        this.lastHurtByMobTimestamp = tickCount;
    }

    // --- effects ---

    public boolean addEffect(MobEffectInstance instance) {
        return addEffect(instance, null);
    }

    /** ManasCore's LIVING_EFFECT_ADDED first (false = refused); HEAL/HARM act at once, other effects are stored or merged. */
    public boolean addEffect(MobEffectInstance instance, @Nullable Entity source) {
        Changeable<MobEffectInstance> changeable = Changeable.of(instance);
        // Only ManasCore's event decides here; no canBeAffected check runs and no NeoForge mob
        // effect event is posted, unlike the game.
        EventResult result = EntityEvents.LIVING_EFFECT_ADDED.invoker().addEffect(this, source, changeable);
        if (result.isFalse() || changeable.get() == null) {
            return false;
        }
        instance = changeable.get();
        MobEffect effect = instance.getEffect().value();
        if (effect == MobEffects.HEAL.value()) {
            heal(Math.max(4 << instance.getAmplifier(), 0));
            return true;
        }
        if (effect == MobEffects.HARM.value()) {
            hurt(damageSources().magic(), Math.max(6 << instance.getAmplifier(), 0));
            return true;
        }
        MobEffectInstance old = activeEffects.get(effect);
        boolean changed = false;
        if (old == null) {
            activeEffects.put(effect, instance);
            applyEffectModifiers(instance);
            changed = true;
        } else if (old.update(instance)) {
            applyEffectModifiers(old);
            changed = true;
        }
        return changed;
    }

    private void applyEffectModifiers(MobEffectInstance instance) {
        instance.getEffect().value().createModifiers(instance.getAmplifier(),
                (attribute, modifier) -> getAttribute(attribute).addOrUpdateTransientModifier(modifier));
        // Absorption starts with 4 points per level, as the game's absorption effect does.
        if (instance.getEffect().value() == MobEffects.ABSORPTION.value()) {
            setAbsorptionAmount(Math.max(getAbsorptionAmount(), 4.0F * (1 + instance.getAmplifier())));
        }
    }

    private void onEffectRemoved(MobEffectInstance instance) {
        instance.getEffect().value().createModifiers(instance.getAmplifier(),
                (attribute, modifier) -> getAttribute(attribute).removeModifier(modifier.id()));
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        MobEffectInstance removed = activeEffects.remove(effect.value());
        if (removed == null) {
            return false;
        }
        onEffectRemoved(removed);
        return true;
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect.value());
    }

    @Nullable
    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return activeEffects.get(effect.value());
    }

    protected void tickEffects() {
        for (MobEffectInstance instance : new ArrayList<>(activeEffects.values())) {
            if (!instance.tick() && activeEffects.remove(instance.getEffect().value(), instance)) {
                onEffectRemoved(instance);
            }
        }
    }

    // --- equipment ---

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
        updateEquipmentModifiers();
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public Iterable<ItemStack> getArmorSlots() {
        List<ItemStack> list = new ArrayList<>(ARMOR_SLOTS.length);
        for (EquipmentSlot slot : ARMOR_SLOTS) {
            list.add(getItemBySlot(slot));
        }
        return list;
    }

    /** Keeps each slot's item attribute modifiers (for the slot's group) applied as transient modifiers. */
    protected void updateEquipmentModifiers() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            List<ItemAttributeModifiers.Entry> wanted = modifiersFor(slot, getItemBySlot(slot));
            List<ItemAttributeModifiers.Entry> applied = appliedEquipmentModifiers.getOrDefault(slot, List.of());
            if (wanted.equals(applied)) {
                continue;
            }
            for (ItemAttributeModifiers.Entry entry : applied) {
                getAttribute(entry.attribute()).removeModifier(entry.modifier().id());
            }
            for (ItemAttributeModifiers.Entry entry : wanted) {
                getAttribute(entry.attribute()).addOrUpdateTransientModifier(entry.modifier());
            }
            appliedEquipmentModifiers.put(slot, wanted);
        }
    }

    private static List<ItemAttributeModifiers.Entry> modifiersFor(EquipmentSlot slot, ItemStack stack) {
        if (stack.isEmpty()) {
            return List.of();
        }
        ItemAttributeModifiers modifiers = stack.get(DataComponents.ATTRIBUTE_MODIFIERS);
        if (modifiers == null) {
            return List.of();
        }
        List<ItemAttributeModifiers.Entry> list = new ArrayList<>();
        for (ItemAttributeModifiers.Entry entry : modifiers.modifiers()) {
            if (entry.slot().test(slot)) {
                list.add(entry);
            }
        }
        return list;
    }

    // --- arm, swing, sprint ---

    public HumanoidArm getMainArm() {
        // Always right here; the game's mobs can be left-handed and players choose their main arm.
        return HumanoidArm.RIGHT;
    }

    public void swing(InteractionHand hand, boolean updateSelf) {
        // The hand and updateSelf arguments are ignored and the swing lasts a fixed six ticks,
        // unlike the game, which records the arm, sends the animation and lets haste and mining
        // fatigue change the length.
        if (!swinging || swingTime >= 3 || swingTime < 0) {
            swingTime = -1;
            swinging = true;
        }
    }

    protected void updateSwingTime() {
        if (swinging) {
            swingTime++;
            if (swingTime >= 6) {
                swingTime = 0;
                swinging = false;
            }
        } else {
            swingTime = 0;
        }
    }

    @Override
    public void setSprinting(boolean sprinting) {
        super.setSprinting(sprinting);
        AttributeInstance speed = getAttribute(Attributes.MOVEMENT_SPEED);
        speed.removeModifier(SPEED_MODIFIER_SPRINTING.id());
        if (sprinting) {
            speed.addOrUpdateTransientModifier(SPEED_MODIFIER_SPRINTING);
        }
    }

    // --- ticking ---

    /** Entity tick (fire, effects, timers, movement), equipment modifiers, swing, then ManasCore's skill tick. */
    @Override
    public void tick() {
        super.tick();
        updateEquipmentModifiers();
        updateSwingTime();
        SkillActivation.tick(this);
    }

    @Override
    public void baseTick() {
        super.baseTick();
        if (invulnerableTime > 0) {
            invulnerableTime--;
        }
        if (hurtTime > 0) {
            hurtTime--;
        }
        if (isDeadOrDying()) {
            deathTime++;
        }
        if (lastHurtByMob != null && (!lastHurtByMob.isAlive() || tickCount - lastHurtByMobTimestamp > 100)) {
            setLastHurtByMob(null);
        }
        tickEffects();
    }

    /** Moves by the motion, then gravity (0.08) and air/ground drag as the game applies them. */
    @Override
    protected void travel() {
        Vec3 motion = getDeltaMovement();
        double x = Math.abs(motion.x) < 0.003 ? 0.0 : motion.x;
        double y = Math.abs(motion.y) < 0.003 ? 0.0 : motion.y;
        double z = Math.abs(motion.z) < 0.003 ? 0.0 : motion.z;
        setDeltaMovement(x, y, z);
        move(MoverType.SELF, getDeltaMovement());
        motion = getDeltaMovement();
        // Ground friction is fixed at 0.6 here; the game uses the friction of the block underfoot,
        // so ice slides further.
        float friction = onGround() ? 0.6F * 0.91F : 0.91F;
        // Gravity is a fixed 0.08 here; the game reads it from the gravity attribute, whose
        // default is 0.08.
        double gravity = isNoGravity() ? 0.0 : 0.08;
        setDeltaMovement(motion.x * friction, (motion.y - gravity) * 0.98F, motion.z * friction);
    }
}
