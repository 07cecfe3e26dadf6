/*
 * Lists the four wild spells, each with a string id used as its mode name. cfg() maps each
 * constant to its own section of the wild magic config.
 */
package com.github.prinevo.moreoverlord.ability.magic.wild;

import com.github.prinevo.moreoverlord.config.OverlordWildMagicConfig;

public enum WildSpell {
    WORLD_ISOLATING_BARRIER("world_isolating_barrier"),
    OLD_WORLD_COOLDOWNS("old_world_cooldowns"),
    SOULBREAKER("soulbreaker"),
    DRAGON_EMPEROR_DISPLACEMENT("dragon_emperor_displacement");

    private final String id;

    WildSpell(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    /**
     * Fetches the config holder on every call and returns this spell's section. The switch has no
     * default, so a new constant needs a branch here before it compiles.
     */
    public OverlordWildMagicConfig.Spell cfg() {
        OverlordWildMagicConfig.Config config = OverlordWildMagicConfig.get();

        return switch (this) {
            case WORLD_ISOLATING_BARRIER -> config.WorldIsolatingBarrier;
            case OLD_WORLD_COOLDOWNS -> config.OldWorldCooldowns;
            case SOULBREAKER -> config.Soulbreaker;
            case DRAGON_EMPEROR_DISPLACEMENT -> config.DragonEmperorDisplacement;
        };
    }
}
