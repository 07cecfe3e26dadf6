// Stand-in for Tensura: the look (element) of a magic circle.
package io.github.manasmods.tensura.entity.variant;

public enum MagicCircleVariant {
    FLAME, WATER, DARK
}
