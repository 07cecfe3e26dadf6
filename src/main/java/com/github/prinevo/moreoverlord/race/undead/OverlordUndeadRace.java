/*
 * Defines one race class whose behaviour is chosen by a Kind constant, so a single class serves
 * every tier of the undead line. Numeric stats come from OverlordRaceConfig through Kind.stats(),
 * looked up on every call rather than stored in the race. Kind.next() and Kind.previous() build
 * the evolution graph from registry lookups. getEvolutionRequirements collects weighted
 * requirement objects in insertion order and passes them to normalize, which rescales the weights
 * to shares of 100. The nested requirement classes turn counters read from the entity into a
 * progress fraction between 0 and 1 and a display line.
 */
package com.github.prinevo.moreoverlord.race.undead;

import com.github.prinevo.moreoverlord.config.OverlordRaceConfig;
import com.github.prinevo.moreoverlord.handler.OverlordUndeadData;
import com.github.prinevo.moreoverlord.registry.items.OverlordItems;
import com.github.prinevo.moreoverlord.registry.races.OverlordRaces;
import com.github.prinevo.moreoverlord.registry.skills.Allskills;
import com.mojang.datafixers.util.Pair;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.DefaultRace;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;
import io.github.manasmods.tensura.registry.magic.AspectualMagics;
import io.github.manasmods.tensura.registry.magic.SpiritualMagics;
import io.github.manasmods.tensura.registry.skill.CommonSkills;
import io.github.manasmods.tensura.registry.skill.ExtraSkills;
import io.github.manasmods.tensura.registry.skill.IntrinsicSkills;
import io.github.manasmods.tensura.storage.Alignment;
import io.github.manasmods.tensura.storage.TensuraStorages;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;

import org.jetbrains.annotations.Nullable;

/**
 * Undead Overlord race line.
 * <p>
 * Numbers (aura, magicule, EP requirement) are read from the config. The evolution requirement
 * goals are per-race behaviour and are listed here.
 */
public class OverlordUndeadRace extends DefaultRace {

    /**
     * Tiers of the undead line, each carrying the difficulty handed to the superclass constructor.
     * UNDEAD is the root and branches into four lines: ZOMBIE, SKELETON, GHOUL and WIGHT.
     */
    public enum Kind {
        UNDEAD(ManasRace.Difficulty.INTERMEDIATE), ZOMBIE(ManasRace.Difficulty.INTERMEDIATE), DEATH_WARRIOR(ManasRace.Difficulty.HARD), DOOM_WARRIOR(ManasRace.Difficulty.HARD),
        DEATH_KNIGHT(ManasRace.Difficulty.HARD), DOOM_KNIGHT(ManasRace.Difficulty.HARD), SKELETON(ManasRace.Difficulty.INTERMEDIATE),
        SKELETON_WARRIOR(ManasRace.Difficulty.INTERMEDIATE), HEAVY_SKELETON_WARRIOR(ManasRace.Difficulty.HARD), DEATH_CAVALIER(ManasRace.Difficulty.HARD),
        SKELETON_MAGE(ManasRace.Difficulty.INTERMEDIATE), ELDER_LICH(ManasRace.Difficulty.HARD), OVERLORD(ManasRace.Difficulty.HARD),
        GHOUL(ManasRace.Difficulty.INTERMEDIATE), CORPSE_EATER(ManasRace.Difficulty.HARD), GHOUL_KING(ManasRace.Difficulty.HARD),
        WIGHT(ManasRace.Difficulty.INTERMEDIATE), HIGH_WIGHT(ManasRace.Difficulty.HARD), WIGHT_LORD(ManasRace.Difficulty.HARD);

        /**
         * Read directly by the outer class constructor, which Java allows because the enum is
         * nested in it.
         */
        private final ManasRace.Difficulty difficulty;
        Kind(ManasRace.Difficulty difficulty) { this.difficulty = difficulty; }
        /**
         * The switch expression has no default branch, so it must cover every constant; adding a
         * Kind without a case here stops compilation. The config is fetched on each call, so later
         * reads pick up whatever OverlordRaceConfig.get() returns at that moment.
         */
        public OverlordRaceConfig.RaceStats stats() {
            OverlordRaceConfig.Config config = OverlordRaceConfig.get();
            return switch (this) {
                case UNDEAD -> config.Undead; case ZOMBIE -> config.Zombie; case DEATH_WARRIOR -> config.DeathWarrior;
                case DOOM_WARRIOR -> config.DoomWarrior; case DEATH_KNIGHT -> config.DeathKnight; case DOOM_KNIGHT -> config.DoomKnight;
                case SKELETON -> config.Skeleton; case SKELETON_WARRIOR -> config.SkeletonWarrior;
                case HEAVY_SKELETON_WARRIOR -> config.HeavySkeletonWarrior; case DEATH_CAVALIER -> config.DeathCavalier;
                case SKELETON_MAGE -> config.SkeletonMage; case ELDER_LICH -> config.ElderLich; case OVERLORD -> config.Overlord;
                case GHOUL -> config.Ghoul; case CORPSE_EATER -> config.CorpseEater; case GHOUL_KING -> config.GhoulKing;
                case WIGHT -> config.Wight; case HIGH_WIGHT -> config.HighWight; case WIGHT_LORD -> config.WightLord;
            };
        }
        /**
         * Forward edges of the evolution graph. List order matters, because getDefaultEvolution
         * takes the first entry; for UNDEAD that is ZOMBIE. The registry suppliers are resolved
         * when this runs, not when the enum loads, so it must only be called after the races are
         * registered. The default branch returns an empty list for the final tiers DOOM_WARRIOR,
         * DOOM_KNIGHT, DEATH_CAVALIER, OVERLORD, GHOUL_KING and WIGHT_LORD.
         */
        public List<ManasRace> next() {
            return switch (this) {
                case UNDEAD -> List.of(OverlordRaces.ZOMBIE.get(), OverlordRaces.SKELETON.get(), OverlordRaces.GHOUL.get(), OverlordRaces.WIGHT.get());
                case ZOMBIE -> List.of(OverlordRaces.DEATH_WARRIOR.get(), OverlordRaces.DEATH_KNIGHT.get());
                case DEATH_WARRIOR -> List.of(OverlordRaces.DOOM_WARRIOR.get());
                case DEATH_KNIGHT -> List.of(OverlordRaces.DOOM_KNIGHT.get());
                case SKELETON -> List.of(OverlordRaces.SKELETON_WARRIOR.get(), OverlordRaces.SKELETON_MAGE.get());
                case SKELETON_WARRIOR -> List.of(OverlordRaces.HEAVY_SKELETON_WARRIOR.get());
                case HEAVY_SKELETON_WARRIOR -> List.of(OverlordRaces.DEATH_CAVALIER.get());
                case SKELETON_MAGE -> List.of(OverlordRaces.ELDER_LICH.get());
                case ELDER_LICH -> List.of(OverlordRaces.OVERLORD.get());
                case GHOUL -> List.of(OverlordRaces.CORPSE_EATER.get());
                case CORPSE_EATER -> List.of(OverlordRaces.GHOUL_KING.get());
                case WIGHT -> List.of(OverlordRaces.HIGH_WIGHT.get());
                case HIGH_WIGHT -> List.of(OverlordRaces.WIGHT_LORD.get());
                default -> List.of();
            };
        }
        /**
         * Backward edges, the mirror of next(); an edge edited in one switch needs the matching
         * change in the other. UNDEAD falls into the default branch and has no predecessor.
         */
        public List<ManasRace> previous() {
            return switch (this) {
                case ZOMBIE, SKELETON, GHOUL, WIGHT -> List.of(OverlordRaces.UNDEAD.get());
                case DEATH_WARRIOR, DEATH_KNIGHT -> List.of(OverlordRaces.ZOMBIE.get());
                case DOOM_WARRIOR -> List.of(OverlordRaces.DEATH_WARRIOR.get());
                case DOOM_KNIGHT -> List.of(OverlordRaces.DEATH_KNIGHT.get());
                case SKELETON_WARRIOR, SKELETON_MAGE -> List.of(OverlordRaces.SKELETON.get());
                case HEAVY_SKELETON_WARRIOR -> List.of(OverlordRaces.SKELETON_WARRIOR.get());
                case DEATH_CAVALIER -> List.of(OverlordRaces.HEAVY_SKELETON_WARRIOR.get());
                case ELDER_LICH -> List.of(OverlordRaces.SKELETON_MAGE.get());
                case OVERLORD -> List.of(OverlordRaces.ELDER_LICH.get());
                case CORPSE_EATER -> List.of(OverlordRaces.GHOUL.get());
                case GHOUL_KING -> List.of(OverlordRaces.CORPSE_EATER.get());
                case HIGH_WIGHT -> List.of(OverlordRaces.WIGHT.get());
                case WIGHT_LORD -> List.of(OverlordRaces.HIGH_WIGHT.get());
                default -> List.of();
            };
        }
    }

    /**
     * Chooses the behaviour of every override below; set once in the constructor and never
     * changed.
     */
    private final Kind kind;

    /**
     * The superclass receives the tier's difficulty before this.kind exists.
     */
    public OverlordUndeadRace(Kind kind) {
        super(kind.difficulty);
        this.kind = kind;
        // Runs after kind is assigned. The overrides in this class dereference kind, so running
        // this step before the assignment would risk a NullPointerException if it reaches them.
        this.applyDefaultAttributeModifiers();
    }

    /**
     * Hands the tier's RaceStats object to the framework as its default config; this compiles only
     * because RaceStats is a RaceConfig.Default.
     */
    @Override
    public RaceConfig.Default getDefaultConfig() {
        return this.kind.stats();
    }

    /**
     * Minimum and maximum aura as a pair, both read from the tier's config entry at call time.
     */
    @Override
    public Pair<Double, Double> getBaseAuraRange() {
        OverlordRaceConfig.RaceStats stats = this.kind.stats();
        return Pair.of(stats.getMinAura(), stats.getMaxAura());
    }

    /**
     * Same pattern as the aura range, using the magicule bounds.
     */
    @Override
    public Pair<Double, Double> getBaseMagiculeRange() {
        OverlordRaceConfig.RaceStats stats = this.kind.stats();
        return Pair.of(stats.getMinMagicule(), stats.getMaxMagicule());
    }

    /**
     * Every tier reports MAJIN whatever its Kind.
     */
    @Override
    public Alignment getAlignment() {
        return Alignment.MAJIN;
    }

    /**
     * Picks the first entry of getNextEvolutions, so ZOMBIE defaults to DEATH_WARRIOR and SKELETON
     * to SKELETON_WARRIOR. The final tiers get an empty list and therefore null.
     */
    @Override
    public @Nullable ManasRace getDefaultEvolution(ManasRaceInstance manasRaceInstance, LivingEntity livingEntity) {
        List<ManasRace> next = this.getNextEvolutions(manasRaceInstance, livingEntity);
        return next.isEmpty() ? null : next.get(0);
    }

    /**
     * The harvest festival target is the same as the default evolution, so it is null for the
     * final tiers as well.
     */
    @Override
    public @Nullable ManasRace getHarvestFestivalEvolution(ManasRaceInstance manasRaceInstance, LivingEntity livingEntity) {
        return this.getDefaultEvolution(manasRaceInstance, livingEntity);
    }

    /**
     * The instance and entity arguments are ignored; the result depends only on kind.
     */
    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance manasRaceInstance, LivingEntity livingEntity) {
        return this.kind.next();
    }

    /**
     * Ignores its arguments like getNextEvolutions, and gives an empty list for UNDEAD.
     */
    @Override
    public List<ManasRace> getPreviousEvolutions(ManasRaceInstance manasRaceInstance, LivingEntity livingEntity) {
        return this.kind.previous();
    }

    /**
     * Builds this tier's requirements as raw weights, then normalize rescales them to shares of
     * 100. A LinkedHashMap keeps insertion order, which decides the entry that normalize gives the
     * remainder to. Example, DEATH_WARRIOR: EP 40, zombie kills 35 and otherworlder kills 25
     * already sum to 100 and stay unchanged. If the configured EP is zero or less, only 35 and 25
     * remain, and they become 58.33 and 41.67.
     */
    @Override
    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance manasRaceInstance, LivingEntity livingEntity) {
        Map<EvolutionRequirement, Float> requirements = new LinkedHashMap<>();
        switch (this.kind) {
            // Raw weights are 40 for EP and 50 for kills. Their total of 90 normalizes to about
            // 44.44 and 55.56; with EP disabled the single kill entry becomes 100.
            case ZOMBIE -> {
                addEp(requirements);
                requirements.put(new KillCounterRequirement("Zombie kills", 8, OverlordUndeadData::getZombieKills), 50.0F);
            }
            case DEATH_WARRIOR -> {
                addEp(requirements);
                requirements.put(new KillCounterRequirement("Zombie kills", 24, OverlordUndeadData::getZombieKills), 35.0F);
                requirements.put(new KillCounterRequirement("Otherworlder kills", 1, OverlordUndeadData::getOtherworlderKills), 25.0F);
            }
            case DOOM_WARRIOR -> {
                addEp(requirements);
                requirements.put(new KillCounterRequirement("Otherworlder kills", 3, OverlordUndeadData::getOtherworlderKills), 35.0F);
                requirements.put(new SoulPointRequirement(600), 25.0F);
            }
            case DEATH_KNIGHT -> {
                addEp(requirements);
                requirements.put(new KillCounterRequirement("Skeleton kills", 16, OverlordUndeadData::getSkeletonKills), 40.0F);
                requirements.put(new DamageEnduredRequirement(700), 25.0F);
            }
            case DOOM_KNIGHT -> {
                addEp(requirements);
                requirements.put(new KillCounterRequirement("Knight kills", 10, OverlordUndeadData::getKnightKills), 35.0F);
                requirements.put(new SoulPointRequirement(900), 25.0F);
            }
            case SKELETON -> {
                addEp(requirements);
                // KillCounterRequirement accepts any int getter, so here it tracks relic uses
                // through the label and getter given, not kills.
                requirements.put(new KillCounterRequirement("Bone Relics used", 1, OverlordUndeadData::getBoneRelics), 40.0F);
                requirements.put(new KillCounterRequirement("Skeleton kills", 6, OverlordUndeadData::getSkeletonKills), 35.0F);
            }
            case SKELETON_WARRIOR -> {
                addEp(requirements);
                requirements.put(new KillCounterRequirement("Bone Relics used", 2, OverlordUndeadData::getBoneRelics), 40.0F);
                requirements.put(new MasteredSkillRequirement(IntrinsicSkills.BODY_ARMOR.get(), "Master Body Armor"), 25.0F);
            }
            case HEAVY_SKELETON_WARRIOR -> {
                addEp(requirements);
                requirements.put(new KillCounterRequirement("Bone Relics used", 3, OverlordUndeadData::getBoneRelics), 40.0F);
                requirements.put(new MasteredSkillRequirement(ExtraSkills.STEEL_STRENGTH.get(), "Master Steel Strength"), 25.0F);
            }
            case DEATH_CAVALIER -> {
                addEp(requirements);
                requirements.put(new KillCounterRequirement("Bone Relics used", 4, OverlordUndeadData::getBoneRelics), 35.0F);
                requirements.put(new SoulPointRequirement(700), 25.0F);
            }
            case SKELETON_MAGE -> {
                addEp(requirements);
                requirements.put(new KillCounterRequirement("Bone Relics used", 2, OverlordUndeadData::getBoneRelics), 40.0F);
                requirements.put(new MasteredSkillRequirement(ExtraSkills.MAGIC_SENSE.get(), "Master Magic Sense"), 25.0F);
            }
            case ELDER_LICH -> {
                addEp(requirements);
                requirements.put(new KillCounterRequirement("Bone Relics used", 4, OverlordUndeadData::getBoneRelics), 35.0F);
                requirements.put(new KillCounterRequirement("Defeat spirits", 3, OverlordUndeadData::getSpiritKills), 25.0F);
            }
            case OVERLORD -> {
                addEp(requirements);
                // A single entry with weight 35 whose progress is the lower of the two counters.
                // Six relics with no condensed soul still shows 0 for this entry.
                requirements.put(new DualCounterRequirement("Bone Relics used", 6, OverlordUndeadData::getBoneRelics,
                        "Condensed Souls used", 1, OverlordUndeadData::getCondensedSouls), 35.0F);
                requirements.put(new SoulPointRequirement(10000), 25.0F);
            }
            case GHOUL -> {
                addEp(requirements);
                requirements.put(new KillCounterRequirement("Animal kills", 10, OverlordUndeadData::getPreyKills), 50.0F);
            }
            case CORPSE_EATER -> {
                addEp(requirements);
                requirements.put(new KillCounterRequirement("Animal kills", 28, OverlordUndeadData::getPreyKills), 40.0F);
                requirements.put(new MasteredSkillRequirement(IntrinsicSkills.DRAIN.get(), "Master Drain"), 25.0F);
            }
            case GHOUL_KING -> {
                addEp(requirements);
                requirements.put(new KillCounterRequirement("Animal kills", 55, OverlordUndeadData::getPreyKills), 35.0F);
                requirements.put(new SoulPointRequirement(1800), 25.0F);
            }
            case WIGHT -> {
                addEp(requirements);
                requirements.put(new KillCounterRequirement("Phantom kills", 2, OverlordUndeadData::getPhantomKills), 50.0F);
            }
            case HIGH_WIGHT -> {
                addEp(requirements);
                requirements.put(new KillCounterRequirement("Phantom kills", 8, OverlordUndeadData::getPhantomKills), 40.0F);
                requirements.put(new MasteredSkillRequirement(SpiritualMagics.SHADOW_BIND.get(), "Master Shadow Bind"), 25.0F);
            }
            case WIGHT_LORD -> {
                addEp(requirements);
                requirements.put(new KillCounterRequirement("Phantom kills", 18, OverlordUndeadData::getPhantomKills), 35.0F);
                requirements.put(new SoulPointRequirement(2500), 25.0F);
            }
            // Only UNDEAD reaches this branch. Its map stays empty, and normalize returns it
            // unchanged, so UNDEAD has no requirements.
            default -> {
            }
        }
        // Turns the raw weights into shares that add up to 100.
        return normalize(requirements);
    }

    /**
     * Adds the EP requirement with a raw weight of 40 only when the configured value is positive.
     * A zero or negative config value drops the entry, and the remaining weights then scale up to
     * fill 100.
     */
    private void addEp(Map<EvolutionRequirement, Float> requirements) {
        double requiredEp = this.kind.stats().epRequirement.get();
        if (requiredEp > 0) {
            requirements.put(new EvolutionRequirement.EPRequirement(requiredEp), 40.0F);
        }
    }

    /**
     * Builds a fresh list on each call. Each case lists that tier's complete set of skills, not
     * only additions to the previous tier, so a skill meant to carry over has to be repeated in
     * the later case. UNDEAD takes the default branch and gets only the shared skill added above
     * the switch.
     */
    @Override
    public List<ManasSkill> getIntrinsicSkills(ManasRaceInstance manasRaceInstance, LivingEntity livingEntity) {
        List<ManasSkill> skills = new ArrayList<>();
        // Every tier carries Undead Body.
        skills.add(Allskills.UNDEAD_BODY.get());
        switch (this.kind) {
            case ZOMBIE -> {
                skills.add(CommonSkills.SELF_REGENERATION.get());
            }
            case DEATH_WARRIOR -> {
                skills.add(CommonSkills.STRENGTH.get());
            }
            case DOOM_WARRIOR -> {
                skills.add(CommonSkills.STRENGTH.get());
                skills.add(ExtraSkills.STEEL_STRENGTH.get());
                skills.add(Allskills.DOOMED_VANGUARD.get());
            }
            case DEATH_KNIGHT -> {
                skills.add(IntrinsicSkills.BODY_ARMOR.get());
                skills.add(CommonSkills.RANGED_BARRIER.get());
            }
            case DOOM_KNIGHT -> {
                skills.add(IntrinsicSkills.BODY_ARMOR.get());
                skills.add(CommonSkills.RANGED_BARRIER.get());
                skills.add(ExtraSkills.MULTILAYER_BARRIER.get());
                skills.add(Allskills.DOOM_KNIGHT_AUTHORITY.get());
            }
            case SKELETON -> {
                skills.add(IntrinsicSkills.BODY_ARMOR.get());
            }
            case SKELETON_WARRIOR -> {
                skills.add(IntrinsicSkills.BODY_ARMOR.get());
                skills.add(ExtraSkills.STEEL_STRENGTH.get());
            }
            case HEAVY_SKELETON_WARRIOR -> {
                skills.add(IntrinsicSkills.BODY_ARMOR.get());
                skills.add(ExtraSkills.STEEL_STRENGTH.get());
            }
            case DEATH_CAVALIER -> {
                skills.add(IntrinsicSkills.BODY_ARMOR.get());
                skills.add(ExtraSkills.STEEL_STRENGTH.get());
                skills.add(CommonSkills.GRAVITY_FLIGHT.get());
                skills.add(ExtraSkills.SPATIAL_MOTION.get());
                skills.add(Allskills.DEATH_CAVALIER_CHARGE.get());
            }
            case SKELETON_MAGE -> {
                skills.add(ExtraSkills.MAGIC_SENSE.get());
                skills.add(SpiritualMagics.CURSE.get());
                skills.add(SpiritualMagics.DARKNESS.get());
            }
            case ELDER_LICH -> {
                skills.add(SpiritualMagics.CURSE.get());
                skills.add(SpiritualMagics.CURSE_BIND.get());
                skills.add(SpiritualMagics.CREATE_LESSER_UNDEAD.get());
                skills.add(SpiritualMagics.DARKNESS_CANNON.get());
                skills.add(ExtraSkills.CHANT_ANNULMENT.get());
            }
            case OVERLORD -> {
                skills.add(SpiritualMagics.CURSE.get());
                skills.add(SpiritualMagics.CURSE_BIND.get());
                skills.add(SpiritualMagics.CREATE_LESSER_UNDEAD.get());
                skills.add(SpiritualMagics.CREATE_GREATER_UNDEAD.get());
                skills.add(SpiritualMagics.TRUE_DARKNESS.get());
                skills.add(ExtraSkills.CHANT_ANNULMENT.get());
                skills.add(Allskills.TWIN_ARCANA.get());
            }
            case GHOUL -> {
                skills.add(IntrinsicSkills.DRAIN.get());
            }
            case CORPSE_EATER -> {
                skills.add(IntrinsicSkills.DRAIN.get());
                skills.add(ExtraSkills.MORTAL_FEAR.get());
            }
            case GHOUL_KING -> {
                skills.add(IntrinsicSkills.DRAIN.get());
                skills.add(ExtraSkills.MORTAL_FEAR.get());
                skills.add(ExtraSkills.ULTRASPEED_REGENERATION.get());
                skills.add(Allskills.GHOUL_KING_HUNGER.get());
            }
            case WIGHT -> {
                skills.add(IntrinsicSkills.DRAIN.get());
                skills.add(SpiritualMagics.SHADOW_BIND.get());
                skills.add(CommonSkills.GRAVITY_FLIGHT.get());
            }
            case HIGH_WIGHT -> {
                skills.add(IntrinsicSkills.DRAIN.get());
                skills.add(SpiritualMagics.SHADOW_BIND.get());
                skills.add(AspectualMagics.MENTAL_CRUSH.get());
                skills.add(CommonSkills.GRAVITY_FLIGHT.get());
            }
            case WIGHT_LORD -> {
                skills.add(IntrinsicSkills.DRAIN.get());
                skills.add(SpiritualMagics.SHADOW_BIND.get());
                skills.add(AspectualMagics.MENTAL_CRUSH.get());
                skills.add(CommonSkills.GRAVITY_FLIGHT.get());
                skills.add(Allskills.WIGHT_LORD_DOMINION.get());
            }
            // Reached only by UNDEAD, because all eighteen other constants have cases.
            default -> {
            }
        }
        return skills;
    }

    /**
     * Reads one integer counter from an entity. The static OverlordUndeadData getters fit it as
     * method references.
     */
    @FunctionalInterface
    public interface CounterGetter { int get(LivingEntity livingEntity); }

    /**
     * Progress toward a target count for any counter supplied as a CounterGetter, shown as "label:
     * current/target".
     */
    public static final class KillCounterRequirement extends EvolutionRequirement {
        private final String label;
        private final int amount;
        /**
         * Queried anew for both progress and display, so the two always show the current counter
         * value.
         */
        private final CounterGetter getter;

        public KillCounterRequirement(String label, int amount, CounterGetter getter) {
            this.label = label;
            this.amount = amount;
            this.getter = getter;
        }

        @Override
        public float getProgress(ManasRaceInstance instance, LivingEntity livingEntity) {
            // A target of zero or less counts as complete and keeps the division below from
            // dividing by zero. Otherwise the fraction is capped at 1: for example 3 of 8 gives
            // 0.375, and 12 of 8 gives 1.0.
            if (this.amount <= 0) { return 1.0F; }
            return Math.min(1.0F, (float) this.getter.get(livingEntity) / this.amount);
        }

        @Override
        public Component getRequirementComponent(ManasRaceInstance instance, LivingEntity livingEntity) {
            // Shows the raw count, which can exceed the target, for example "Zombie kills: 12/8".
            return Component.literal(this.label + ": " + this.getter.get(livingEntity) + "/" + this.amount);
        }
    }

    /**
     * Combines two counters into one requirement that is only as far along as its weaker half.
     */
    public static final class DualCounterRequirement extends EvolutionRequirement {
        private final String firstLabel;
        private final int firstAmount;
        private final CounterGetter firstGetter;
        private final String secondLabel;
        private final int secondAmount;
        private final CounterGetter secondGetter;

        public DualCounterRequirement(String firstLabel, int firstAmount, CounterGetter firstGetter, String secondLabel, int secondAmount, CounterGetter secondGetter) {
            this.firstLabel = firstLabel;
            this.firstAmount = firstAmount;
            this.firstGetter = firstGetter;
            this.secondLabel = secondLabel;
            this.secondAmount = secondAmount;
            this.secondGetter = secondGetter;
        }

        @Override
        public float getProgress(ManasRaceInstance instance, LivingEntity livingEntity) {
            // Each half follows the same zero-target and cap rules as KillCounterRequirement. For
            // example, relics 3 of 6 gives 0.5 and souls 1 of 1 gives 1.0, so the entry reports
            // 0.5.
            float first = this.firstAmount <= 0 ? 1.0F : Math.min(1.0F, (float) this.firstGetter.get(livingEntity) / (float) this.firstAmount);
            float second = this.secondAmount <= 0 ? 1.0F : Math.min(1.0F, (float) this.secondGetter.get(livingEntity) / (float) this.secondAmount);
            return Math.min(first, second);
        }

        @Override
        public Component getRequirementComponent(ManasRaceInstance instance, LivingEntity livingEntity) {
            // Both halves appear on one line, separated by a comma, each with its raw count.
            return Component.literal(this.firstLabel + ": " + this.firstGetter.get(livingEntity) + "/" + this.firstAmount + ", " + this.secondLabel + ": " + this.secondGetter.get(livingEntity) + "/" + this.secondAmount);
        }
    }

    /**
     * Binary requirement: 1 once the entity holds the skill and it reports mastered, otherwise 0,
     * with no partial progress.
     */
    public static final class MasteredSkillRequirement extends EvolutionRequirement {
        private final ManasSkill skill;
        private final String label;

        public MasteredSkillRequirement(ManasSkill skill, String label) {
            this.skill = skill;
            this.label = label;
        }

        @Override
        public float getProgress(ManasRaceInstance instance, LivingEntity livingEntity) {
            // A skill the entity lacks yields an empty Optional and so 0, the same as held but not
            // mastered.
            return SkillAPI.getSkillsFrom(livingEntity).getSkill(this.skill).map(skillInstance -> skillInstance.isMastered(livingEntity) ? 1.0F : 0.0F).orElse(0.0F);
        }

        @Override
        public Component getRequirementComponent(ManasRaceInstance instance, LivingEntity livingEntity) {
            // The display is only the label, with no counter, because progress has just two
            // states.
            return Component.literal(this.label);
        }
    }

    /**
     * Compares the entity's soul points from TensuraStorages with a fixed target; for example 300
     * of 600 gives 0.5.
     */
    public static final class SoulPointRequirement extends EvolutionRequirement {
        private final int amount;

        public SoulPointRequirement(int amount) {
            this.amount = amount;
        }

        @Override
        public float getProgress(ManasRaceInstance instance, LivingEntity livingEntity) {
            // Capped at 1, so surplus soul points do not count beyond completion.
            return Math.min(1.0F, (float) TensuraStorages.getExistenceFrom(livingEntity).getSoulPoints() / this.amount);
        }

        @Override
        public Component getRequirementComponent(ManasRaceInstance instance, LivingEntity livingEntity) {
            return Component.literal("Soul Points: " + TensuraStorages.getExistenceFrom(livingEntity).getSoulPoints() + "/" + this.amount);
        }
    }

    /**
     * Despite the item field, nothing is read from the inventory; count() maps the item to one of
     * the use counters in OverlordUndeadData.
     */
    public static final class InventoryItemRequirement extends EvolutionRequirement {
        private final Item item;
        private final String label;
        private final int amount;

        public InventoryItemRequirement(Item item, String label, int amount) {
            this.item = item;
            this.label = label;
            this.amount = amount;
        }

        @Override
        public float getProgress(ManasRaceInstance instance, LivingEntity livingEntity) {
            // The fraction is capped at 1 in the same way as the other counter requirements.
            return Math.min(1.0F, (float) this.count(livingEntity) / this.amount);
        }

        @Override
        public Component getRequirementComponent(ManasRaceInstance instance, LivingEntity livingEntity) {
            // The label gets " used" appended, so callers should pass just the item's name.
            return Component.literal(this.label + " used: " + this.count(livingEntity) + "/" + this.amount);
        }

        /**
         * Compares Item instances by reference against the registered objects. Any item other than
         * the two handled gives 0, so its progress stays at 0.
         */
        private int count(LivingEntity livingEntity) {
            if (this.item == OverlordItems.ANCIENT_BONE_RELIC.get()) {
                return OverlordUndeadData.getBoneRelics(livingEntity);
            }
            if (this.item == OverlordItems.CONDENSED_DEATH_SOUL.get()) {
                return OverlordUndeadData.getCondensedSouls(livingEntity);
            }
            return 0;
        }
    }

    /**
     * Progress from the total damage endured, as counted in OverlordUndeadData; DEATH_KNIGHT uses
     * it with a target of 700.
     */
    public static final class DamageEnduredRequirement extends EvolutionRequirement {
        private final int amount;

        public DamageEnduredRequirement(int amount) {
            this.amount = amount;
        }

        @Override
        public float getProgress(ManasRaceInstance instance, LivingEntity livingEntity) {
            // For example, 350 of 700 gives 0.5, capped at 1 beyond the target.
            return Math.min(1.0F, (float) OverlordUndeadData.getDamageEndured(livingEntity) / this.amount);
        }

        @Override
        public Component getRequirementComponent(ManasRaceInstance instance, LivingEntity livingEntity) {
            return Component.literal("Damage endured: " + OverlordUndeadData.getDamageEndured(livingEntity) + "/" + this.amount);
        }
    }

    /**
     * Like DamageEnduredRequirement, but reads the counter kept for damage taken while armored.
     */
    public static final class ArmoredDamageRequirement extends EvolutionRequirement {
        private final int amount;

        public ArmoredDamageRequirement(int amount) {
            this.amount = amount;
        }

        @Override
        public float getProgress(ManasRaceInstance instance, LivingEntity livingEntity) {
            return Math.min(1.0F, (float) OverlordUndeadData.getArmoredDamageEndured(livingEntity) / this.amount);
        }

        @Override
        public Component getRequirementComponent(ManasRaceInstance instance, LivingEntity livingEntity) {
            return Component.literal("Damage endured while armored: " + OverlordUndeadData.getArmoredDamageEndured(livingEntity) + "/" + this.amount);
        }
    }

    /**
     * Progress from the counter that the display text describes as mounted or sprinting kills.
     */
    public static final class MomentumKillRequirement extends EvolutionRequirement {
        private final int amount;

        public MomentumKillRequirement(int amount) {
            this.amount = amount;
        }

        @Override
        public float getProgress(ManasRaceInstance instance, LivingEntity livingEntity) {
            return Math.min(1.0F, (float) OverlordUndeadData.getMomentumKills(livingEntity) / this.amount);
        }

        @Override
        public Component getRequirementComponent(ManasRaceInstance instance, LivingEntity livingEntity) {
            return Component.literal("Mounted or sprinting kills: " + OverlordUndeadData.getMomentumKills(livingEntity) + "/" + this.amount);
        }
    }

    /**
     * Rescales raw weights so the shares add up to 100. Every entry but the last gets weight * 100
     * / total; the last gets whatever is left, so float rounding cannot leave the sum short of or
     * over 100. Example, ZOMBIE with EP: weights 40 and 50, total 90, give 44.444 and then 100 -
     * 44.444 = 55.556.
     */
    private static Map<EvolutionRequirement, Float> normalize(Map<EvolutionRequirement, Float> requirements) {
        // An empty map is returned as the same mutable instance, not a copy.
        if (requirements.isEmpty()) {
            return requirements;
        } else {
            float total = 0.0F;
            for (Float value : requirements.values()) {
                total += value;
            }

            // A zero or negative total would make the division meaningless, so the result is an
            // immutable empty map instead.
            if (total <= 0.0F) {
                return Map.of();
            } else {
                Map<EvolutionRequirement, Float> normalized = new LinkedHashMap<>();
                float assigned = 0.0F;
                int index = 0;
                int size = requirements.size();

                for (Map.Entry<EvolutionRequirement, Float> entry : requirements.entrySet()) {
                    float share;
                    // The pre-incremented index equals size only on the last entry of the
                    // iteration, which gets the remainder.
                    if (++index == size) {
                        share = Math.max(0.0F, 100.0F - assigned);
                    } else {
                        share = entry.getValue() * 100.0F / total;
                        // The clamp keeps each share from being negative or from pushing the
                        // running total past 100, so the remainder for the last entry stays
                        // between 0 and 100.
                        share = Math.max(0.0F, Math.min(100.0F - assigned, share));
                        assigned += share;
                    }

                    normalized.put(entry.getKey(), share);
                }

                return normalized;
            }
        }
    }
}
