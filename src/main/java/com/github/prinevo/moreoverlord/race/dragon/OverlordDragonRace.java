/*
 * Defines seven dragon races through one race class, set apart by an enum Kind that supplies each
 * race's difficulty, config stats and place in the evolution graph: DRAGON to YOUNG_DRAGON to
 * ANCIENT_DRAGON, which branches into four lords. Every override reads its stats, neighbours and
 * skills through the stored kind, so behaviour is driven by Kind's switch tables. Evolution
 * requirements are built per kind from config thresholds with fixed raw weights, then rescaled so
 * the weights total 100. Two requirement types report progress as a fraction capped at 1: one
 * against a per-entity counter read through CounterGetter, one against stored soul points.
 */
package com.github.prinevo.moreoverlord.race.dragon;

import com.github.prinevo.moreoverlord.config.OverlordDragonRaceConfig;
import com.github.prinevo.moreoverlord.handler.OverlordDragonData;
import com.github.prinevo.moreoverlord.registry.races.OverlordDragonRaces;
import com.github.prinevo.moreoverlord.registry.skills.OverlordDragonSkills;
import com.mojang.datafixers.util.Pair;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.DefaultRace;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;
import io.github.manasmods.tensura.storage.Alignment;
import io.github.manasmods.tensura.storage.TensuraStorages;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

/**
 * One class serves every dragon race; instances differ only by the kind passed to the constructor.
 */
public class OverlordDragonRace extends DefaultRace {
    /**
     * Fixed at construction; stats, evolution neighbours, requirements and skills are all looked
     * up through it.
     */
    private final Kind kind;

    public OverlordDragonRace(Kind kind) {
        super(kind.difficulty);
        this.kind = kind;
        // kind is stored before this inherited call, so any override here that the call reaches,
        // such as getDefaultConfig, sees a non-null kind.
        this.applyDefaultAttributeModifiers();
    }

    public RaceConfig.Default getDefaultConfig() {
        return this.kind.stats();
    }

    public Pair<Double, Double> getBaseAuraRange() {
        // Both bounds come from the kind's config stats on each call, so nothing is cached in the
        // race.
        OverlordDragonRaceConfig.RaceStats stats = this.kind.stats();
        return Pair.of(stats.getMinAura(), stats.getMaxAura());
    }

    public Pair<Double, Double> getBaseMagiculeRange() {
        OverlordDragonRaceConfig.RaceStats stats = this.kind.stats();
        return Pair.of(stats.getMinMagicule(), stats.getMaxMagicule());
    }

    public Alignment getAlignment() {
        return Alignment.MAJIN;
    }

    @Nullable
    public ManasRace getDefaultEvolution(ManasRaceInstance raceInstance, LivingEntity entity) {
        List<ManasRace> next = this.getNextEvolutions(raceInstance, entity);
        // Takes the first listed successor, which for ANCIENT_DRAGON is PLATINUM_DRAGON_LORD; for
        // the four lords next() is empty, so null is returned.
        return next.isEmpty() ? null : next.get(0);
    }

    @Nullable
    public ManasRace getHarvestFestivalEvolution(ManasRaceInstance raceInstance, LivingEntity entity) {
        // The Harvest Festival path gives the same result as the default evolution.
        return this.getDefaultEvolution(raceInstance, entity);
    }

    public List<ManasRace> getNextEvolutions(ManasRaceInstance raceInstance, LivingEntity entity) {
        // The instance and entity are ignored; successors depend only on the kind.
        return this.kind.next();
    }

    public List<ManasRace> getPreviousEvolutions(ManasRaceInstance raceInstance, LivingEntity entity) {
        return this.kind.previous();
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance previousRace, LivingEntity entity) {
        // Insertion order is kept because normalize gives the rounding remainder to whichever
        // entry was inserted last.
        Map<EvolutionRequirement, Float> raw = new LinkedHashMap<>();
        OverlordDragonRaceConfig.SystemValues system = OverlordDragonRaceConfig.get().System;
        // DRAGON has no case, so raw stays empty and normalize returns an empty map, meaning no
        // requirements.
        switch (this.kind) {
            case YOUNG_DRAGON:
                // EP goes first when present, so it never becomes the remainder entry. For
                // YOUNG_DRAGON the raw weights 35, 40 and 25 sum to 100 and pass through
                // unchanged; without EP, 40 and 25 sum to 65, so treasure gets 40*100/65, about
                // 61.54, and soul points take the remaining 38.46.
                this.addEp(raw);
                raw.put(new CounterRequirement("tensuramoreoverlord.requirement.dragon.main_hand_treasure", system.youngTreasureRequirement.get(), OverlordDragonData::getTreasureAbsorbed), 40.0F);
                raw.put(new SoulPointRequirement(system.youngSoulPointRequirement.get()), 25.0F);
                break;
            case ANCIENT_DRAGON:
                this.addEp(raw);
                raw.put(new CounterRequirement("tensuramoreoverlord.requirement.dragon.breath_kills", system.ancientBreathKillRequirement.get(), OverlordDragonData::getBreathKills), 30.0F);
                raw.put(new CounterRequirement("tensuramoreoverlord.requirement.dragon.main_hand_treasure", system.ancientTreasureRequirement.get(), OverlordDragonData::getTreasureAbsorbed), 20.0F);
                raw.put(new SoulPointRequirement(system.ancientSoulPointRequirement.get()), 15.0F);
                break;
            case PLATINUM_DRAGON_LORD:
                // Worked example with EP present: the weights 35+25+20+20+15 sum to 115. EP gets
                // about 30.43, trials 21.74, sky ticks and treasure 17.39 each, and high-EP kills
                // take the remaining 13.04.
                this.addEp(raw);
                raw.put(new CounterRequirement("tensuramoreoverlord.requirement.dragon.platinum_trials", system.platinumDominionTrials.get(), OverlordDragonData::getDominionTrials), 25.0F);
                raw.put(new CounterRequirement("tensuramoreoverlord.requirement.dragon.sky_ticks", system.platinumSkyTicks.get(), OverlordDragonData::getSkyTicks), 20.0F);
                raw.put(new CounterRequirement("tensuramoreoverlord.requirement.dragon.main_hand_treasure", system.platinumTreasureRequirement.get(), OverlordDragonData::getTreasureAbsorbed), 20.0F);
                raw.put(new CounterRequirement("tensuramoreoverlord.requirement.dragon.high_ep_kills", system.lordHighEpKillRequirement.get(), OverlordDragonData::getHighEpKills), 15.0F);
                break;
            case VAMPIRIC_DRAGON_LORD:
                this.addEp(raw);
                raw.put(new CounterRequirement("tensuramoreoverlord.requirement.dragon.undead_kills", system.vampiricUndeadKills.get(), OverlordDragonData::getUndeadKills), 20.0F);
                raw.put(new CounterRequirement("tensuramoreoverlord.requirement.dragon.souls_devoured", system.vampiricSoulsDevoured.get(), OverlordDragonData::getSoulsDevoured), 25.0F);
                raw.put(new CounterRequirement("tensuramoreoverlord.requirement.dragon.vampiric_offerings", system.vampiricBloodRites.get(), OverlordDragonData::getBloodRites), 20.0F);
                raw.put(new CounterRequirement("tensuramoreoverlord.requirement.dragon.dragon_kills", system.lordDragonKillRequirement.get(), OverlordDragonData::getDragonKills), 15.0F);
                break;
            case CATASTROPHE_DRAGON_LORD:
                this.addEp(raw);
                raw.put(new CounterRequirement("tensuramoreoverlord.requirement.dragon.damage_endured", system.catastropheDamageEndured.get(), OverlordDragonData::getDamageEndured), 25.0F);
                raw.put(new CounterRequirement("tensuramoreoverlord.requirement.dragon.catastrophe_offerings", system.catastropheCalamityRuptures.get(), OverlordDragonData::getCalamityRuptures), 25.0F);
                raw.put(new CounterRequirement("tensuramoreoverlord.requirement.dragon.high_ep_kills", system.catastropheHighEpKills.get(), OverlordDragonData::getHighEpKills), 15.0F);
                raw.put(new CounterRequirement("tensuramoreoverlord.requirement.dragon.dragon_kills", system.lordDragonKillRequirement.get(), OverlordDragonData::getDragonKills), 15.0F);
                break;
            case HEAVENLY_DRAGON_LORD:
                this.addEp(raw);
                raw.put(new CounterRequirement("tensuramoreoverlord.requirement.dragon.heavenly_ascent", system.heavenlyAscentTicks.get(), OverlordDragonData::getHeavenlyAscent), 30.0F);
                raw.put(new CounterRequirement("tensuramoreoverlord.requirement.dragon.heavenly_offerings", system.heavenlyDominions.get(), OverlordDragonData::getHeavenlyDominions), 25.0F);
                raw.put(new CounterRequirement("tensuramoreoverlord.requirement.dragon.dragon_kills", system.heavenlyDragonKills.get(), OverlordDragonData::getDragonKills), 20.0F);
                raw.put(new CounterRequirement("tensuramoreoverlord.requirement.dragon.main_hand_treasure", system.platinumTreasureRequirement.get(), OverlordDragonData::getTreasureAbsorbed), 15.0F);
        }

        // Raw weights are only relative; only their proportions survive normalization.
        return normalize(raw);
    }

    private void addEp(Map<EvolutionRequirement, Float> raw) {
        double ep = this.kind.stats().getEpRequirement();
        // A non-positive EP requirement in config drops this entry, and the other weights are then
        // rescaled without its 35.
        if (ep > 0.0) {
            raw.put(new EvolutionRequirement.EPRequirement(ep), 35.0F);
        }

    }

    public List<ManasSkill> getIntrinsicSkills(ManasRaceInstance raceInstance, LivingEntity entity) {
        // DRAGON_BODY comes first for every kind, then authority for the four lords, then at most
        // one skill for the specific lord.
        List<ManasSkill> skills = new ArrayList<>();
        skills.add(OverlordDragonSkills.DRAGON_BODY.get());
        if (this.kind.isLord()) {
            skills.add(OverlordDragonSkills.DRAGON_LORD_AUTHORITY.get());
        }

        switch (this.kind) {
            case VAMPIRIC_DRAGON_LORD -> skills.add(OverlordDragonSkills.VAMPIRIC_DRAGON_LORD.get());
            case CATASTROPHE_DRAGON_LORD -> skills.add(OverlordDragonSkills.CATASTROPHE_DRAGON_LORD.get());
            case HEAVENLY_DRAGON_LORD -> skills.add(OverlordDragonSkills.HEAVENLY_DRAGON_LORD.get());
            // DRAGON, YOUNG_DRAGON, ANCIENT_DRAGON and PLATINUM_DRAGON_LORD add nothing here, so
            // the platinum lord ends with only the body and authority skills.
            default -> {
            }
        }

        return skills;
    }

    public static boolean isDragon(ManasRace race) {
        // Compares by identity against each kind's registered race; there are seven kinds, each
        // with a one-element list.
        for(Kind kind : Kind.values()) {
            for(ManasRace own : kind.self()) {
                if (own == race) {
                    return true;
                }
            }
        }

        return false;
    }

    public static boolean isLord(ManasRace race) {
        // Matches the same four lords as Kind.isLord, but starting from a race object instead of a
        // kind.
        return race == OverlordDragonRaces.PLATINUM_DRAGON_LORD.get() || race == OverlordDragonRaces.VAMPIRIC_DRAGON_LORD.get() || race == OverlordDragonRaces.CATASTROPHE_DRAGON_LORD.get() || race == OverlordDragonRaces.HEAVENLY_DRAGON_LORD.get();
    }

    public static boolean isAncientOrLord(ManasRace race) {
        return race == OverlordDragonRaces.ANCIENT_DRAGON.get() || isLord(race);
    }

    // Scales the weights so they add up to 100; the last entry takes whatever remains.
    private static Map<EvolutionRequirement, Float> normalize(Map<EvolutionRequirement, Float> raw) {
        float total = 0.0F;

        for(float value : raw.values()) {
            total += value;
        }

        // The raw weights added above are all positive, so this branch is taken only for an empty
        // map, and no division by zero happens.
        if (total <= 0.0F) {
            return Map.of();
        } else {
            Map<EvolutionRequirement, Float> normalized = new LinkedHashMap<>();
            float assigned = 0.0F;
            int index = 0;
            int size = raw.size();

            for(Map.Entry<EvolutionRequirement, Float> entry : raw.entrySet()) {
                ++index;
                float weight;
                if (index == size) {
                    // The last entry takes 100 minus what earlier entries took, floored at 0, so
                    // float rounding cannot push the sum away from 100.
                    weight = Math.max(0.0F, 100.0F - assigned);
                } else {
                    weight = entry.getValue() * 100.0F / total;
                    // The clamp keeps the running total from passing 100 and keeps each share
                    // non-negative.
                    weight = Math.max(0.0F, Math.min(100.0F - assigned, weight));
                    assigned += weight;
                }

                normalized.put(entry.getKey(), weight);
            }

            return normalized;
        }
    }

    /**
     * Each constant maps to a config section, its registered race and its neighbours through
     * switch tables. stats and self use switch expressions with no default, so a new constant
     * fails to compile until it is added there. next and previous fall back to an empty list, and
     * getEvolutionRequirements falls back to no requirements.
     */
    public enum Kind {
        DRAGON(ManasRace.Difficulty.INTERMEDIATE),
        YOUNG_DRAGON(ManasRace.Difficulty.INTERMEDIATE),
        ANCIENT_DRAGON(ManasRace.Difficulty.HARD),
        PLATINUM_DRAGON_LORD(ManasRace.Difficulty.HARD),
        VAMPIRIC_DRAGON_LORD(ManasRace.Difficulty.HARD),
        CATASTROPHE_DRAGON_LORD(ManasRace.Difficulty.HARD),
        HEAVENLY_DRAGON_LORD(ManasRace.Difficulty.HARD);

        private final ManasRace.Difficulty difficulty;

        Kind(ManasRace.Difficulty difficulty) {
            this.difficulty = difficulty;
        }

        public OverlordDragonRaceConfig.RaceStats stats() {
            // The config is fetched on each call rather than held in the enum.
            OverlordDragonRaceConfig.Config config = OverlordDragonRaceConfig.get();
            return switch (this) {
                case DRAGON -> config.Dragon;
                case YOUNG_DRAGON -> config.YoungDragon;
                case ANCIENT_DRAGON -> config.AncientDragon;
                case PLATINUM_DRAGON_LORD -> config.PlatinumDragonLord;
                case VAMPIRIC_DRAGON_LORD -> config.VampiricDragonLord;
                case CATASTROPHE_DRAGON_LORD -> config.CatastropheDragonLord;
                case HEAVENLY_DRAGON_LORD -> config.HeavenlyDragonLord;
            };
        }

        public List<ManasRace> next() {
            return switch (this) {
                case DRAGON -> List.of(OverlordDragonRaces.YOUNG_DRAGON.get());
                case YOUNG_DRAGON -> List.of(OverlordDragonRaces.ANCIENT_DRAGON.get());
                // Order matters here: the first entry becomes the default evolution.
                case ANCIENT_DRAGON -> List.of(OverlordDragonRaces.PLATINUM_DRAGON_LORD.get(), OverlordDragonRaces.VAMPIRIC_DRAGON_LORD.get(), OverlordDragonRaces.CATASTROPHE_DRAGON_LORD.get(), OverlordDragonRaces.HEAVENLY_DRAGON_LORD.get());
                default -> List.of();
            };
        }

        public List<ManasRace> previous() {
            return switch (this) {
                case YOUNG_DRAGON -> List.of(OverlordDragonRaces.DRAGON.get());
                case ANCIENT_DRAGON -> List.of(OverlordDragonRaces.YOUNG_DRAGON.get());
                // All four lords share ANCIENT_DRAGON as their single predecessor.
                case PLATINUM_DRAGON_LORD, VAMPIRIC_DRAGON_LORD, CATASTROPHE_DRAGON_LORD, HEAVENLY_DRAGON_LORD -> List.of(OverlordDragonRaces.ANCIENT_DRAGON.get());
                default -> List.of();
            };
        }

        public List<ManasRace> self() {
            // Returns a one-element list so isDragon can treat every kind the same way.
            return switch (this) {
                case DRAGON -> List.of(OverlordDragonRaces.DRAGON.get());
                case YOUNG_DRAGON -> List.of(OverlordDragonRaces.YOUNG_DRAGON.get());
                case ANCIENT_DRAGON -> List.of(OverlordDragonRaces.ANCIENT_DRAGON.get());
                case PLATINUM_DRAGON_LORD -> List.of(OverlordDragonRaces.PLATINUM_DRAGON_LORD.get());
                case VAMPIRIC_DRAGON_LORD -> List.of(OverlordDragonRaces.VAMPIRIC_DRAGON_LORD.get());
                case CATASTROPHE_DRAGON_LORD -> List.of(OverlordDragonRaces.CATASTROPHE_DRAGON_LORD.get());
                case HEAVENLY_DRAGON_LORD -> List.of(OverlordDragonRaces.HEAVENLY_DRAGON_LORD.get());
            };
        }

        public boolean isLord() {
            return this == PLATINUM_DRAGON_LORD || this == VAMPIRIC_DRAGON_LORD || this == CATASTROPHE_DRAGON_LORD || this == HEAVENLY_DRAGON_LORD;
        }
    }

    /**
     * A requirement that is met when an integer counter for the entity reaches amount;
     * translationKey receives the current count and the target as its two arguments.
     */
    public static final class CounterRequirement extends EvolutionRequirement {
        private final String translationKey;
        private final int amount;
        private final CounterGetter getter;

        public CounterRequirement(String translationKey, int amount, CounterGetter getter) {
            this.translationKey = translationKey;
            this.amount = amount;
            this.getter = getter;
        }

        public float getProgress(ManasRaceInstance raceInstance, LivingEntity entity) {
            // Example: a counter of 3 against an amount of 10 gives 0.3, and a counter of 15 is
            // capped at 1.0. A non-positive amount counts as complete, which also avoids a
            // division by zero.
            return this.amount <= 0 ? 1.0F : Math.min(1.0F, (float)this.getter.get(entity) / this.amount);
        }

        public Component getRequirementComponent(ManasRaceInstance raceInstance, LivingEntity entity) {
            // The count is read from the getter on each call, the same way as in getProgress.
            return Component.translatable(this.translationKey, this.getter.get(entity), this.amount);
        }
    }

    /**
     * A requirement met by soul points in the entity's existence storage, read on each call.
     */
    public static final class SoulPointRequirement extends EvolutionRequirement {
        private final int amount;

        public SoulPointRequirement(int amount) {
            this.amount = amount;
        }

        public float getProgress(ManasRaceInstance raceInstance, LivingEntity entity) {
            // The same rule applies: a non-positive amount counts as complete, and 50 of 200 soul
            // points gives 0.25.
            return this.amount <= 0 ? 1.0F : Math.min(1.0F, (float)TensuraStorages.getExistenceFrom(entity).getSoulPoints() / this.amount);
        }

        public Component getRequirementComponent(ManasRaceInstance raceInstance, LivingEntity entity) {
            return Component.translatable("tensuramoreoverlord.requirement.dragon.stored_souls", TensuraStorages.getExistenceFrom(entity).getSoulPoints(), this.amount);
        }
    }

    /**
     * Reads one per-entity counter; method references such as
     * OverlordDragonData::getTreasureAbsorbed implement it.
     */
    public interface CounterGetter {
        int get(LivingEntity entity);
    }
}
