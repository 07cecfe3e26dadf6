// Stand-in for DataFixerUpper: the single-value Unit type (value of flag data components).
package com.mojang.datafixers.util;

public enum Unit {
    INSTANCE
}
