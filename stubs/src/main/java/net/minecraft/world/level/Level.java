// Stand-in for Minecraft 1.21.1: a level holding entities and a sparse block map; ticks entities (posting NeoForge EntityTickEvent), day time, rain, ray-casts, collisions, recorded sounds.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_end"));

    public final boolean isClientSide;
    public final RandomSource random;
    private final ResourceKey<Level> dimension;
    private final List<Entity> entities = new ArrayList<>();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final GameRules gameRules = new GameRules();
    private final DamageSources damageSources = new DamageSources();
    private long gameTime;
    private long dayTime;
    private boolean raining;
    /** Every sound played in this level, oldest first. */
    public final List<PlayedSound> playedSounds = new ArrayList<>();

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
        // Seeded from the hash of the dimension id, so the same dimension always gives the same
        // random sequence; the game's level random is unseeded.
        this.random = RandomSource.create(dimension.location().hashCode());
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    // --- entities ---

    /** Adds the entity (moving it into this level); false when it is removed or one with its UUID is already here. */
    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || entities.contains(entity)) {
            return false;
        }
        for (Entity other : entities) {
            if (other.getUUID().equals(entity.getUUID())) {
                return false;
            }
        }
        // No NeoForge EntityJoinLevelEvent is posted when an entity is added, unlike the game's
        // server level.
        if (entity.level() != this) {
            entity.setLevel(this);
        }
        entities.add(entity);
        return true;
    }

    /** Takes the entity out of this level's list (called by Entity.remove; a player changing level uses it too). */
    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public Iterable<Entity> getAllEntities() {
        return List.copyOf(entities);
    }

    public List<? extends Player> players() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof Player player) {
                players.add(player);
            }
        }
        return players;
    }

    @Nullable
    public Entity getEntity(int id) {
        for (Entity entity : entities) {
            if (entity.getId() == id) {
                return entity;
            }
        }
        return null;
    }

    @Nullable
    public Entity getEntity(UUID uuid) {
        for (Entity entity : entities) {
            if (entity.getUUID().equals(uuid)) {
                return entity;
            }
        }
        return null;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (type.isInstance(entity) && !entity.isRemoved() && entity.getBoundingBox().intersects(area)) {
                T cast = type.cast(entity);
                if (filter.test(cast)) {
                    found.add(cast);
                }
            }
        }
        return found;
    }

    /** One tick: time advances, then each entity gets its old position, tickCount + 1, Pre event, tick() and the Post event. */
    public void tick() {
        gameTime++;
        if (getGameRules().getBoolean(GameRules.RULE_DAYLIGHT)) {
            dayTime++;
        }
        for (Entity entity : new ArrayList<>(entities)) {
            if (entity.isRemoved() || entity.level() != this) {
                continue;
            }
            entity.setOldPosAndRot();
            entity.tickCount++;
            // Cancelling the Pre event does not skip tick() here, whereas NeoForge skips the
            // entity's tick when it is cancelled.
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity));
            entity.tick();
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
        }
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    /** The nether and the end have a fixed time and no sky light. */
    public boolean hasFixedTimeAndNoSkyLight() {
        return dimension == NETHER || dimension == END;
    }

    /** The sun angle as a 0..1 fraction of the day (0 = noon), as the overworld computes it. */
    public float getTimeOfDay(float partialTick) {
        // Every dimension uses the overworld curve here; in the game the nether and the end return
        // their fixed time instead.
        double frac = (dayTime / 24000.0 - 0.25) - Math.floor(dayTime / 24000.0 - 0.25);
        double eased = 0.5 - Math.cos(frac * Math.PI) / 2.0;
        return (float) (frac * 2.0 + eased) / 3.0F;
    }

    /** How much the sky is darkened (0..11) by the time of day and rain; day while below 4. */
    public int getSkyDarken() {
        // Rain counts fully or not at all, and thunder is ignored; the game uses its gradual rain
        // and thunder levels.
        double rain = 1.0 - (raining ? 5.0 : 0.0) / 16.0;
        double sun = 0.5 + 2.0 * Math.max(-0.25, Math.min(0.25, Math.cos(getTimeOfDay(1.0F) * (Math.PI * 2))));
        return (int) ((1.0 - sun * rain) * 11.0);
    }

    public boolean isDay() {
        return !hasFixedTimeAndNoSkyLight() && getSkyDarken() < 4;
    }

    public boolean isRainingAt(BlockPos pos) {
        // The game also needs the biome at pos to have rain rather than snow or no precipitation.
        return raining && canSeeSky(pos);
    }

    // --- blocks ---

    public int getSeaLevel() {
        // These overworld values hold in every dimension here; in the game the nether and the end
        // build only from 0 to 256.
        return 63;
    }

    public int getMinBuildHeight() {
        return -64;
    }

    public int getMaxBuildHeight() {
        return 320;
    }

    public boolean isOutsideBuildHeight(BlockPos pos) {
        return pos.getY() < getMinBuildHeight() || pos.getY() >= getMaxBuildHeight();
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // The game returns void air outside the build height, not plain air.
        BlockState state = isOutsideBuildHeight(pos) ? null : blocks.get(pos);
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    /** Sets a block (air clears it); false outside the build height or when nothing changed. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // flags is ignored: no neighbour updates, block entity changes or client sync happen,
        // unlike the game.
        if (isOutsideBuildHeight(pos)) {
            return false;
        }
        BlockState old = getBlockState(pos);
        if (old == state) {
            return false;
        }
        if (state.isAir()) {
            blocks.remove(pos);
        } else {
            blocks.put(pos.immutable(), state);
        }
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, 3);
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        return destroyBlock(pos, dropBlock, null);
    }

    /** Breaks a non-air block; with dropBlock a server level spawns the block's item there. */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity breaker) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        if (dropBlock && !isClientSide) {
            // Drops the block's own item instead of rolling its loot table, and no break particles
            // or sound play, unlike the game.
            ItemStack drop = new ItemStack(state.getBlock());
            if (!drop.isEmpty()) {
                addFreshEntity(new ItemEntity(this, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, drop));
            }
        }
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    /** Whether a block stops movement and rays: every non-air block, as a full cube. */
    protected boolean isSolid(BlockState state) {
        return !state.isAir();
    }

    /** No non-air block above the position up to the build height (and the dimension has sky light). */
    public boolean canSeeSky(BlockPos pos) {
        if (hasFixedTimeAndNoSkyLight()) {
            return false;
        }
        for (Map.Entry<BlockPos, BlockState> entry : blocks.entrySet()) {
            BlockPos p = entry.getKey();
            // Glass blocks the sky here too; the game tests for full sky light, which glass lets
            // through.
            if (p.getX() == pos.getX() && p.getZ() == pos.getZ() && p.getY() > pos.getY() && isSolid(entry.getValue())) {
                return false;
            }
        }
        return true;
    }

    private List<AABB> blockBoxes(AABB area) {
        List<AABB> boxes = new ArrayList<>();
        int minX = (int) Math.floor(area.minX);
        int minY = (int) Math.floor(area.minY);
        int minZ = (int) Math.floor(area.minZ);
        int maxX = (int) Math.floor(area.maxX);
        int maxY = (int) Math.floor(area.maxY);
        int maxZ = (int) Math.floor(area.maxZ);
        double volume = (double) (maxX - minX + 1) * (maxY - minY + 1) * (maxZ - minZ + 1);
        if (volume <= blocks.size()) {
            for (BlockPos pos : BlockPos.betweenClosed(minX, minY, minZ, maxX, maxY, maxZ)) {
                addBox(boxes, pos, getBlockState(pos), area);
            }
        } else {
            blocks.forEach((pos, state) -> addBox(boxes, pos, state, area));
        }
        return boxes;
    }

    private void addBox(List<AABB> boxes, BlockPos pos, BlockState state, AABB area) {
        if (isSolid(state)) {
            AABB box = new AABB(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + 1, pos.getY() + 1, pos.getZ() + 1);
            if (box.intersects(area)) {
                boxes.add(box);
            }
        }
    }

    public boolean noCollision(@Nullable Entity entity, AABB area) {
        // The entity is ignored: the game also tests the world border and entities that others
        // collide with, such as boats.
        return blockBoxes(area).isEmpty();
    }

    /** The part of a movement of the box that blocks allow, axis by axis (Y, then X, then Z). */
    public Vec3 collide(@Nullable Entity entity, AABB box, Vec3 movement) {
        if (movement.lengthSqr() == 0.0) {
            return movement;
        }
        List<AABB> boxes = blockBoxes(box.expandTowards(movement));
        if (boxes.isEmpty()) {
            return movement;
        }
        double dy = movement.y;
        for (AABB b : boxes) {
            if (b.maxX > box.minX && b.minX < box.maxX && b.maxZ > box.minZ && b.minZ < box.maxZ) {
                dy = clipAxis(dy, b.minY, b.maxY, box.minY, box.maxY);
            }
        }
        box = box.move(0.0, dy, 0.0);
        // X always moves before Z here; the game moves along Z first when the Z movement is the
        // larger one.
        double dx = movement.x;
        for (AABB b : boxes) {
            if (b.maxY > box.minY && b.minY < box.maxY && b.maxZ > box.minZ && b.minZ < box.maxZ) {
                dx = clipAxis(dx, b.minX, b.maxX, box.minX, box.maxX);
            }
        }
        box = box.move(dx, 0.0, 0.0);
        double dz = movement.z;
        for (AABB b : boxes) {
            if (b.maxY > box.minY && b.minY < box.maxY && b.maxX > box.minX && b.minX < box.maxX) {
                dz = clipAxis(dz, b.minZ, b.maxZ, box.minZ, box.maxZ);
            }
        }
        return new Vec3(dx, dy, dz);
    }

    private static double clipAxis(double move, double blockMin, double blockMax, double boxMin, double boxMax) {
        if (move > 0.0 && blockMin >= boxMax - 1.0E-7) {
            return Math.min(move, blockMin - boxMax);
        }
        if (move < 0.0 && blockMax <= boxMin + 1.0E-7) {
            return Math.max(move, blockMax - boxMin);
        }
        return move;
    }

    /** Walks the segment block by block and returns the first non-air block hit, else a MISS at the end point. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        Vec3 d = to.subtract(from);
        Vec3 back = from.subtract(to);
        BlockHitResult miss = BlockHitResult.miss(to, Direction.getNearest(back.x, back.y, back.z), BlockPos.containing(to));
        if (d.lengthSqr() < 1.0E-7) {
            return miss;
        }
        int x = (int) Math.floor(from.x);
        int y = (int) Math.floor(from.y);
        int z = (int) Math.floor(from.z);
        BlockPos start = new BlockPos(x, y, z);
        if (isSolid(getBlockState(start))) {
            return new BlockHitResult(from, Direction.getNearest(d.x, d.y, d.z).getOpposite(), start, true);
        }
        int stepX = (int) Math.signum(d.x);
        int stepY = (int) Math.signum(d.y);
        int stepZ = (int) Math.signum(d.z);
        double deltaX = stepX == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(d.x);
        double deltaY = stepY == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(d.y);
        double deltaZ = stepZ == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(d.z);
        double maxX = stepX == 0 ? Double.MAX_VALUE : ((stepX > 0 ? x + 1 : x) - from.x) / d.x;
        double maxY = stepY == 0 ? Double.MAX_VALUE : ((stepY > 0 ? y + 1 : y) - from.y) / d.y;
        double maxZ = stepZ == 0 ? Double.MAX_VALUE : ((stepZ > 0 ? z + 1 : z) - from.z) / d.z;
        while (true) {
            double t;
            Direction face;
            if (maxX <= maxY && maxX <= maxZ) {
                t = maxX;
                x += stepX;
                maxX += deltaX;
                face = stepX > 0 ? Direction.WEST : Direction.EAST;
            } else if (maxY <= maxZ) {
                t = maxY;
                y += stepY;
                maxY += deltaY;
                face = stepY > 0 ? Direction.DOWN : Direction.UP;
            } else {
                t = maxZ;
                z += stepZ;
                maxZ += deltaZ;
                face = stepZ > 0 ? Direction.NORTH : Direction.SOUTH;
            }
            if (t > 1.0) {
                return miss;
            }
            BlockPos pos = new BlockPos(x, y, z);
            if (isSolid(getBlockState(pos))) {
                return new BlockHitResult(from.add(d.scale(t)), face, pos, false);
            }
        }
    }

    // --- sounds ---

    public void playSound(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // Only recorded; nothing reaches any player, as it would through the game's server level.
        playedSounds.add(new PlayedSound(except, x, y, z, sound, source, volume, pitch));
    }

    /** A sound played at a position (except: the player who is not sent it). */
    public record PlayedSound(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + dimension.location() + "]";
    }
}
