// Stand-in for ManasCore: the race registry (manascore:races).
package io.github.manasmods.manascore.race.impl;

import dev.architectury.registry.registries.Registrar;
import io.github.manasmods.manascore.race.api.ManasRace;
import net.minecraft.resources.ResourceLocation;

public final class RaceRegistry {
    public static final Registrar<ManasRace> RACES = Registrar.create(ResourceLocation.fromNamespaceAndPath("manascore", "races"));
}
