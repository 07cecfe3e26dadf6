// Stand-in for Minecraft 1.21.1: a player (name, offline UUID, abilities, food, game mode, received chat/action-bar messages).
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public abstract class Player extends LivingEntity {
    private final String name;
    private final Abilities abilities = new Abilities();
    protected FoodData foodData = new FoodData();
    private GameType gameMode = GameType.SURVIVAL;
    /** Every message shown to this player (system chat and action bar), oldest first. */
    public final List<Component> receivedMessages = new ArrayList<>();

    public Player(Level level, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String getScoreboardName() {
        return name;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    /** Called after abilities changed (the server would send them to the client). */
    public void onUpdateAbilities() {
    }

    public FoodData getFoodData() {
        return foodData;
    }

    public GameType getGameMode() {
        return gameMode;
    }

    /** Sets the game mode and the abilities that come with it. */
    public boolean setGameMode(GameType gameMode) {
        if (this.gameMode == gameMode) {
            return false;
        }
        this.gameMode = gameMode;
        gameMode.updatePlayerAbilities(abilities);
        onUpdateAbilities();
        return true;
    }

    public boolean isCreative() {
        return gameMode == GameType.CREATIVE;
    }

    public boolean isSpectator() {
        return gameMode == GameType.SPECTATOR;
    }

    public void displayClientMessage(Component message, boolean actionBar) {
        receivedMessages.add(message);
    }

    @Override
    public void sendSystemMessage(Component message) {
        receivedMessages.add(message);
    }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        return super.isInvulnerableTo(source) || abilities.invulnerable;
    }

    /** A dead player stays in the level until the server respawns it. */
    @Override
    protected void removeAfterDeath() {
    }

    @Override
    protected void travel() {
        if (abilities.flying) {
            double y = getDeltaMovement().y;
            super.travel();
            Vec3 motion = getDeltaMovement();
            setDeltaMovement(motion.x, y * 0.6, motion.z);
            resetFallDistance();
        } else {
            super.travel();
        }
    }
}
