// Stand-in for Tensura: the alignment of a race.
package io.github.manasmods.tensura.storage;

public enum Alignment {
    NEUTRAL, MAJIN
}
