/*
 * Mod class that the loader constructs with the mod event bus and container. The constructor
 * registers the common race config under a custom "-races.toml" file name, then runs the init of
 * three other config classes, then hands the event bus to the registries, then sets up network
 * payloads. It logs a line once all of these have returned.
 */
package com.github.prinevo.moreoverlord;

import com.github.prinevo.moreoverlord.config.OverlordDragonRaceConfig;
import com.github.prinevo.moreoverlord.config.OverlordRaceConfig;
import com.github.prinevo.moreoverlord.config.OverlordSoulMagicConfig;
import com.github.prinevo.moreoverlord.config.OverlordWildMagicConfig;
import com.github.prinevo.moreoverlord.net.ModPayloads;
import com.github.prinevo.moreoverlord.registry.OverlordRegistries;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(TensuraMoreOverlord.MOD_ID)
public final class TensuraMoreOverlord {

    public static final String MOD_ID = "tensuramoreoverlord";
    public static final String MOD_NAME = "TensuraMoreOverlord";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_NAME);

    public TensuraMoreOverlord(IEventBus modEventBus, ModContainer modContainer) {
        modContainer.registerConfig(ModConfig.Type.COMMON,
                OverlordRaceConfig.SPEC,
                MOD_ID + "-races.toml");
        OverlordSoulMagicConfig.init();
        OverlordDragonRaceConfig.init();
        OverlordWildMagicConfig.init();

        OverlordRegistries.init(modEventBus);
        ModPayloads.init();

        LOGGER.info("{} loaded", MOD_NAME);
    }

    /**
     * Builds a location in this mod's namespace, so id("x") gives "tensuramoreoverlord:x"; no
     * check is made on the path.
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }
}
