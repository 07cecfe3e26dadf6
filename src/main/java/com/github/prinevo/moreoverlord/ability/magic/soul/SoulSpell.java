/*
 * Lists the five soul spells, each with a string id and an int effect index numbered 0 to 4 in
 * declaration order. cfg() maps each constant to its own section of the soul magic config.
 */
package com.github.prinevo.moreoverlord.ability.magic.soul;

import com.github.prinevo.moreoverlord.config.OverlordSoulMagicConfig;

public enum SoulSpell {
    GRASP_HEART("grasp_heart", 0),
    CRY_OF_THE_BANSHEE("cry_of_the_banshee", 1),
    BLACK_HOLE("black_hole", 2),
    FALLEN_DOWN("fallen_down", 3),
    REALITY_SLASH("reality_slash", 4);

    private final String id;
    private final int vfx;

    SoulSpell(String id, int vfx) {
        this.id = id;
        this.vfx = vfx;
    }

    public String id() {
        return id;
    }

    public int vfx() {
        return vfx;
    }

    /**
     * Reads the config holder anew on every call and picks this spell's section. The switch has no
     * default, so a new constant will not compile until it gets a branch here.
     */
    public OverlordSoulMagicConfig.Spell cfg() {
        OverlordSoulMagicConfig.Config config = OverlordSoulMagicConfig.get();

        return switch (this) {
            case GRASP_HEART -> config.GraspHeart;
            case CRY_OF_THE_BANSHEE -> config.CryOfTheBanshee;
            case BLACK_HOLE -> config.BlackHole;
            case FALLEN_DOWN -> config.FallenDown;
            case REALITY_SLASH -> config.RealitySlash;
        };
    }
}
