// Stand-in for Tensura: the mod entry; the loader calls init() before the add-on to register configs and registries.
package io.github.manasmods.tensura;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.tensura.config.ReincarnationConfig;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.entity.magic.MagicCircle;
import io.github.manasmods.tensura.network.c2s.RequestAbilityModeChangePacket;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.item.misc.TensuraDataComponents;
import io.github.manasmods.tensura.registry.magic.AspectualMagics;
import io.github.manasmods.tensura.registry.magic.SpiritualMagics;
import io.github.manasmods.tensura.registry.particle.TensuraParticleTypes;
import io.github.manasmods.tensura.registry.skill.CommonSkills;
import io.github.manasmods.tensura.registry.skill.ExtraSkills;
import io.github.manasmods.tensura.registry.skill.IntrinsicSkills;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.storage.TensuraStorages;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public final class Tensura {
    public static final String MOD_ID = "tensura";
    private static boolean initialized;

    public static synchronized void init() {
        if (initialized) return;
        initialized = true;
        ConfigRegistry.registerConfig(new ReincarnationConfig());
        TensuraAttributes.init();
        TensuraMobEffects.init();
        TensuraParticleTypes.init();
        TensuraSoundEvents.init();
        TensuraDataComponents.init();
        TensuraDamageTypes.init();
        MagicCircle.init();
        CommonSkills.init();
        ExtraSkills.init();
        IntrinsicSkills.init();
        SpiritualMagics.init();
        AspectualMagics.init();
        RequestAbilityModeChangePacket.init();
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, PlayerEvent.Clone.class,
                event -> TensuraStorages.copy(event.getOriginal(), event.getEntity()));
    }
}
