// Stand-in for Tensura: client request to change the selected mode/preset/ability, toggle or lock an ability slot, or drop the sub mode.
package io.github.manasmods.tensura.network.c2s;

import dev.architectury.networking.NetworkManager;
import dev.architectury.utils.Env;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillActivation;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ability.IAbility;
import java.util.Optional;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import org.jetbrains.annotations.Nullable;

public class RequestAbilityModeChangePacket implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<RequestAbilityModeChangePacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("tensura", "request_ability_mode_change"));
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestAbilityModeChangePacket> STREAM_CODEC =
            CustomPacketPayload.codec(RequestAbilityModeChangePacket::write, RequestAbilityModeChangePacket::new);

    public enum Action {
        CHANGE_MODE, CHANGE_PRESET, CHANGE_ABILITY, TOGGLE_ABILITY, LOCK_ABILITY, REMOVE_SUB_MODE
    }

    private final Action action;
    private final int value;

    public RequestAbilityModeChangePacket(Action action, int value) {
        this.action = action;
        this.value = value;
    }

    private RequestAbilityModeChangePacket(RegistryFriendlyByteBuf buf) {
        this(Action.values()[buf.readVarInt()], buf.readVarInt());
    }

    public static void init() {
        NetworkManager.registerReceiver(NetworkManager.Side.C2S, TYPE, STREAM_CODEC, (packet, context) -> packet.handle(context));
    }

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeVarInt(action.ordinal());
        buf.writeVarInt(value);
    }

    public Action action() {
        return action;
    }

    @Override
    public CustomPacketPayload.Type<RequestAbilityModeChangePacket> type() {
        return TYPE;
    }

    public void handle(NetworkManager.PacketContext context) {
        if (context.getEnvironment() != Env.SERVER) return;
        Player player = context.getPlayer();
        if (player == null) return;
        context.queue(() -> apply(player));
    }

    private void apply(Player player) {
        IAbility ability = TensuraStorages.getAbilityFrom(player);
        int preset = ability.getActivePreset();
        switch (action) {
            case CHANGE_MODE -> {
                Optional<ManasSkillInstance> selected = learned(player, ability.getSelectedAbility());
                int modes = selected.map(ManasSkillInstance::getModes).orElse(1);
                ability.setSelectedMode(Math.floorMod(value, Math.max(1, modes)));
            }
            case CHANGE_PRESET -> ability.setActivePreset(value);
            case CHANGE_ABILITY -> ability.setSelectedSlot(value);
            case TOGGLE_ABILITY -> learned(player, ability.getAbility(preset, value))
                    .ifPresent(instance -> SkillActivation.toggle(player, instance));
            case LOCK_ABILITY -> ability.setLocked(preset, value, !ability.isLocked(preset, value));
            case REMOVE_SUB_MODE -> ability.setSubMode(-1);
        }
    }

    private static Optional<ManasSkillInstance> learned(Player player, @Nullable ResourceLocation id) {
        if (id == null) return Optional.empty();
        ManasSkill skill = SkillRegistry.SKILLS.get(id);
        return skill == null ? Optional.empty() : SkillAPI.getSkillsFrom(player).getSkill(skill);
    }
}
