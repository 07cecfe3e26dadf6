// Stand-in for Tensura: per-entity existence storage and per-player ability storage (kept by entity identity).
package io.github.manasmods.tensura.storage;

import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.storage.ability.IAbility;
import io.github.manasmods.tensura.storage.ep.IExistence;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import org.jetbrains.annotations.Nullable;

public final class TensuraStorages {
    /**
     * Storages live only in these in-memory maps, keyed by the entity object, and are never saved
     * or removed. In Tensura they are attached to the entity and saved with it.
     */
    private static final Map<LivingEntity, Existence> EXISTENCE = Collections.synchronizedMap(new IdentityHashMap<>());
    private static final Map<Player, Ability> ABILITY = Collections.synchronizedMap(new IdentityHashMap<>());

    public static IExistence getExistenceFrom(LivingEntity entity) {
        return EXISTENCE.computeIfAbsent(entity, Existence::new);
    }

    public static IAbility getAbilityFrom(Player player) {
        return ABILITY.computeIfAbsent(player, p -> new Ability());
    }

    // A respawned player keeps the storages of the player it replaces (the max energy attribute bases included).
    public static void copy(Player oldPlayer, Player newPlayer) {
        Existence old = EXISTENCE.get(oldPlayer);
        if (old != null) ((Existence) getExistenceFrom(newPlayer)).copyFrom(old);
        Ability oldAbility = ABILITY.get(oldPlayer);
        if (oldAbility != null) ((Ability) getAbilityFrom(newPlayer)).copyFrom(oldAbility);
    }

    // Read by the add-on through reflection: the player's spirit level of one element (0 = none).
    public static int getSpiritLevel(Player player, int element) {
        return getAbilityFrom(player).getSpiritLevel(element);
    }

    // The maxima live in the MAX_MAGICULE / MAX_AURA attributes: base value set here, modifiers count.
    public static final class Existence implements IExistence {
        private final LivingEntity entity;
        private int soulPoints;
        private double magicule;
        private double aura;
        private boolean demonLordSeed;

        Existence(LivingEntity entity) {
            this.entity = entity;
        }

        @Override
        public int getSoulPoints() {
            return soulPoints;
        }

        @Override
        public void setSoulPoints(int soulPoints) {
            this.soulPoints = soulPoints;
        }

        @Override
        public double getMagicule() {
            return magicule;
        }

        @Override
        public void setMagicule(double magicule) {
            this.magicule = magicule;
        }

        @Override
        public double getAura() {
            return aura;
        }

        @Override
        public void setAura(double aura) {
            this.aura = aura;
        }

        @Override
        public double getMaxMagicule() {
            return value(TensuraAttributes.MAX_MAGICULE);
        }

        @Override
        public void setMaxMagicule(double maxMagicule) {
            setBase(TensuraAttributes.MAX_MAGICULE, maxMagicule);
        }

        @Override
        public double getMaxAura() {
            return value(TensuraAttributes.MAX_AURA);
        }

        @Override
        public void setMaxAura(double maxAura) {
            setBase(TensuraAttributes.MAX_AURA, maxAura);
        }

        @Override
        public boolean isDemonLordSeed() {
            return demonLordSeed;
        }

        @Override
        public void setDemonLordSeed(boolean demonLordSeed) {
            this.demonLordSeed = demonLordSeed;
        }

        /**
         * Empty in this stub, so changes to energy, soul points or the demon lord seed are never
         * sent to clients. In Tensura, marking the storage dirty queues it for syncing.
         */
        @Override
        public void markDirty() {
        }

        void copyFrom(Existence other) {
            soulPoints = other.soulPoints;
            magicule = other.magicule;
            aura = other.aura;
            demonLordSeed = other.demonLordSeed;
            setBase(TensuraAttributes.MAX_MAGICULE, other.base(TensuraAttributes.MAX_MAGICULE));
            setBase(TensuraAttributes.MAX_AURA, other.base(TensuraAttributes.MAX_AURA));
            markDirty();
        }

        private double base(Holder<Attribute> attribute) {
            AttributeInstance instance = entity.getAttribute(attribute);
            return instance == null ? 0.0D : instance.getBaseValue();
        }

        private double value(Holder<Attribute> attribute) {
            AttributeInstance instance = entity.getAttribute(attribute);
            return instance == null ? 0.0D : instance.getValue();
        }

        private void setBase(Holder<Attribute> attribute, double value) {
            AttributeInstance instance = entity.getAttribute(attribute);
            if (instance != null) instance.setBaseValue(value);
        }
    }

    public static final class Ability implements IAbility {
        private final ResourceLocation[][] abilities = new ResourceLocation[PRESETS][SLOTS];
        private final int[][] modes = new int[PRESETS][SLOTS];
        private final boolean[][] locked = new boolean[PRESETS][SLOTS];
        private final Map<Integer, Integer> spiritLevels = new HashMap<>();
        private int activePreset;
        private int selectedSlot;
        private int subMode = -1;

        void copyFrom(Ability other) {
            for (int preset = 0; preset < PRESETS; preset++) {
                abilities[preset] = other.abilities[preset].clone();
                modes[preset] = other.modes[preset].clone();
                locked[preset] = other.locked[preset].clone();
            }
            spiritLevels.clear();
            spiritLevels.putAll(other.spiritLevels);
            activePreset = other.activePreset;
            selectedSlot = other.selectedSlot;
            subMode = other.subMode;
            markDirty();
        }

        @Override
        public int getActivePreset() {
            return activePreset;
        }

        @Override
        public void setActivePreset(int preset) {
            this.activePreset = Math.floorMod(preset, PRESETS);
            markDirty();
        }

        @Override
        public void setSelectedSlot(int slot) {
            this.selectedSlot = Math.floorMod(slot, SLOTS);
            markDirty();
        }

        @Override
        public @Nullable ResourceLocation getAbility(int preset, int slot) {
            return abilities[Math.floorMod(preset, PRESETS)][Math.floorMod(slot, SLOTS)];
        }

        @Override
        public @Nullable ResourceLocation getSelectedAbility() {
            return getAbility(activePreset, selectedSlot);
        }

        @Override
        public void setMode(int preset, int slot, int mode) {
            modes[Math.floorMod(preset, PRESETS)][Math.floorMod(slot, SLOTS)] = mode;
            markDirty();
        }

        @Override
        public void setSelectedMode(int mode) {
            setMode(activePreset, selectedSlot, mode);
        }

        @Override
        public void setSubMode(int subMode) {
            this.subMode = subMode;
            markDirty();
        }

        @Override
        public boolean isLocked(int preset, int slot) {
            return locked[Math.floorMod(preset, PRESETS)][Math.floorMod(slot, SLOTS)];
        }

        @Override
        public void setLocked(int preset, int slot, boolean value) {
            locked[Math.floorMod(preset, PRESETS)][Math.floorMod(slot, SLOTS)] = value;
            markDirty();
        }

        @Override
        public int getSpiritLevel(int element) {
            return spiritLevels.getOrDefault(element, 0);
        }

        @Override
        public void setSpiritLevel(int element, int level) {
            spiritLevels.put(element, level);
            markDirty();
        }

        /**
         * Also empty here, so preset, slot, mode, lock and spirit level changes are never synced
         * as they are in Tensura.
         */
        @Override
        public void markDirty() {
        }
    }
}
