// Stand-in for Minecraft 1.21.1: an entity in a level (id, UUID, position, motion with block collision, rotation, fire, flags, NeoForge persistent data).
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid;
    protected final RandomSource random;
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB bb;
    private float yRot;
    private float xRot;
    public double xo;
    public double yo;
    public double zo;
    public int tickCount;
    private boolean onGround;
    public boolean horizontalCollision;
    public boolean hurtMarked;
    public boolean hasImpulse;
    public float fallDistance;
    public int invulnerableTime;
    private int remainingFireTicks;
    protected boolean wasTouchingWater;
    protected boolean inLava;
    private boolean invulnerable;
    private boolean noGravity;
    private boolean shiftKeyDown;
    private boolean sprinting;
    @Nullable
    private String team;
    @Nullable
    private Entity vehicle;
    /**
     * No startRiding exists, so nothing in this class fills this list or sets vehicle.
     */
    private final List<Entity> passengers = new ArrayList<>();
    @Nullable
    private RemovalReason removalReason;
    @Nullable
    private CompoundTag persistentData;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        // Vanilla creates this source unseeded; here it is seeded from the level's random.
        this.random = RandomSource.create(level.random.nextLong());
        this.uuid = createInsecureUUID(random);
        this.bb = makeBoundingBox();
    }

    private static UUID createInsecureUUID(RandomSource random) {
        long most = random.nextLong() & -61441L | 16384L;
        long least = random.nextLong() & 4611686018427387903L | Long.MIN_VALUE;
        return new UUID(most, least);
    }

    // --- identity ---

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public String getStringUUID() {
        return uuid.toString();
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public RandomSource getRandom() {
        return random;
    }

    public DamageSources damageSources() {
        return level.damageSources();
    }

    public String getScoreboardName() {
        return getStringUUID();
    }

    /** NeoForge IEntityExtension: data kept with this entity (not copied to a respawned player). */
    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    // --- position, size, rotation ---

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public Vec3 position() {
        return position;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(position.x, position.y, position.z);
    }

    public void setPos(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
        this.bb = makeBoundingBox();
    }

    public void setOldPosAndRot() {
        xo = position.x;
        yo = position.y;
        zo = position.z;
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        setOldPosAndRot();
    }

    public void moveTo(double x, double y, double z) {
        moveTo(x, y, z, yRot, xRot);
    }

    public void absMoveTo(double x, double y, double z, float yRot, float xRot) {
        moveTo(x, y, z, yRot, xRot);
    }

    public void teleportTo(double x, double y, double z) {
        moveTo(x, y, z, yRot, xRot);
    }

    /**
     * Always the type's fixed size; vanilla reads the current dimensions, which follow pose and
     * scale, as does its eye height.
     */
    public float getBbWidth() {
        return type.getWidth();
    }

    public float getBbHeight() {
        return type.getHeight();
    }

    protected AABB makeBoundingBox() {
        double half = getBbWidth() / 2.0;
        return new AABB(position.x - half, position.y, position.z - half, position.x + half, position.y + getBbHeight(), position.z + half);
    }

    public AABB getBoundingBox() {
        return bb;
    }

    public float getEyeHeight() {
        return type.getEyeHeight();
    }

    public double getEyeY() {
        return position.y + getEyeHeight();
    }

    public Vec3 getEyePosition() {
        return new Vec3(position.x, getEyeY(), position.z);
    }

    public Vec3 getEyePosition(float partialTick) {
        double x = xo + (position.x - xo) * partialTick;
        double y = yo + (position.y - yo) * partialTick + getEyeHeight();
        double z = zo + (position.z - zo) * partialTick;
        return new Vec3(x, y, z);
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        if (Float.isFinite(yRot)) {
            this.yRot = yRot;
        }
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        if (Float.isFinite(xRot)) {
            this.xRot = xRot;
        }
    }

    public Vec3 getLookAngle() {
        return calculateViewVector(xRot, yRot);
    }

    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        float pitch = xRot * ((float) Math.PI / 180F);
        float yaw = -yRot * ((float) Math.PI / 180F);
        float cosYaw = (float) Math.cos(yaw);
        float sinYaw = (float) Math.sin(yaw);
        float cosPitch = (float) Math.cos(pitch);
        float sinPitch = (float) Math.sin(pitch);
        return new Vec3(sinYaw * cosPitch, -sinPitch, cosYaw * cosPitch);
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = position.x - x;
        double dy = position.y - y;
        double dz = position.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Vec3 pos) {
        return distanceToSqr(pos.x, pos.y, pos.z);
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.position());
    }

    public float distanceTo(Entity other) {
        return (float) Math.sqrt(distanceToSqr(other));
    }

    // --- motion ---

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    public void markHurt() {
        hurtMarked = true;
    }

    public boolean onGround() {
        return onGround;
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public void resetFallDistance() {
        fallDistance = 0.0F;
    }

    /** Moves by the given offset, stopped by non-air blocks of the level (each block a full cube). */
    public void move(MoverType type, Vec3 movement) {
        // No step-up, sneak edge check, block effects or fall damage as in vanilla's move.
        Vec3 allowed = level.collide(this, getBoundingBox(), movement);
        boolean collidedX = allowed.x != movement.x;
        boolean collidedY = allowed.y != movement.y;
        boolean collidedZ = allowed.z != movement.z;
        horizontalCollision = collidedX || collidedZ;
        setPos(position.x + allowed.x, position.y + allowed.y, position.z + allowed.z);
        onGround = collidedY && movement.y < 0.0;
        if (onGround) {
            resetFallDistance();
        } else if (allowed.y < 0.0) {
            fallDistance -= (float) allowed.y;
        }
        if (horizontalCollision || collidedY) {
            setDeltaMovement(collidedX ? 0.0 : deltaMovement.x, collidedY ? 0.0 : deltaMovement.y, collidedZ ? 0.0 : deltaMovement.z);
        }
    }

    // --- ticking ---

    /** One game tick: base bookkeeping (fire), then movement. The level bumps tickCount and the old position first. */
    public void tick() {
        // Vanilla's Entity.tick only calls baseTick; the travel step, which moves plain entities
        // by their motion, is this stub's own.
        baseTick();
        travel();
    }

    /**
     * Vanilla's baseTick also updates fluid contact and checks falling out of the world; nothing
     * in this class sets wasTouchingWater or inLava.
     */
    public void baseTick() {
        if (remainingFireTicks > 0) {
            if (fireImmune()) {
                setRemainingFireTicks(Math.max(0, remainingFireTicks - 4));
            } else {
                if (remainingFireTicks % 20 == 0 && !isInLava()) {
                    hurt(damageSources().onFire(), 1.0F);
                }
                setRemainingFireTicks(remainingFireTicks - 1);
            }
        }
        // Vanilla also hurts and ignites the entity in lava here (lavaHurt); this stub only halves
        // fall distance.
        if (isInLava()) {
            fallDistance *= 0.5F;
        }
        if (isOnFire() && isInWaterRainOrBubble()) {
            clearFire();
        }
    }

    /** Plain entities keep their motion and move by it. */
    protected void travel() {
        if (!deltaMovement.equals(Vec3.ZERO)) {
            move(MoverType.SELF, deltaMovement);
        }
    }

    // --- damage, fire, water ---

    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) {
            return false;
        }
        markHurt();
        return false;
    }

    public boolean isInvulnerableTo(DamageSource source) {
        // Vanilla also lets damage that bypasses invulnerability and creative players through, and
        // makes fire-immune types ignore fire damage; neither is checked here.
        return isRemoved() || invulnerable;
    }

    public boolean fireImmune() {
        return type.fireImmune();
    }

    public int getRemainingFireTicks() {
        return remainingFireTicks;
    }

    public void setRemainingFireTicks(int ticks) {
        this.remainingFireTicks = ticks;
    }

    public void igniteForSeconds(float seconds) {
        igniteForTicks((int) Math.floor(seconds * 20.0F));
    }

    public void igniteForTicks(int ticks) {
        if (remainingFireTicks < ticks) {
            setRemainingFireTicks(ticks);
        }
    }

    public void clearFire() {
        setRemainingFireTicks(0);
    }

    public boolean isOnFire() {
        return !fireImmune() && remainingFireTicks > 0;
    }

    public boolean isInWater() {
        return wasTouchingWater;
    }

    /**
     * Bubble columns are not checked, unlike vanilla.
     */
    public boolean isInWaterOrBubble() {
        return isInWater();
    }

    public boolean isInWaterRainOrBubble() {
        return isInWater() || isInRain();
    }

    public boolean isInLava() {
        return inLava;
    }

    private boolean isInRain() {
        BlockPos pos = blockPosition();
        return level.isRainingAt(pos) || level.isRainingAt(BlockPos.containing(position.x, bb.maxY, position.z));
    }

    // --- flags, team, riding ---

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    /** Host: the scoreboard team name (null = no team). */
    public void setTeam(@Nullable String team) {
        this.team = team;
    }

    public boolean isAlliedTo(Entity other) {
        return team != null && team.equals(other.team);
    }

    public void stopRiding() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }

    public boolean isPassenger() {
        return vehicle != null;
    }

    public List<Entity> getPassengers() {
        return List.copyOf(passengers);
    }

    // --- removal ---

    public boolean isAlive() {
        return !isRemoved();
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public void remove(RemovalReason reason) {
        if (removalReason == null) {
            removalReason = reason;
        }
        // Runs for every reason; vanilla leaves the vehicle only when the reason destroys the
        // entity, a flag this stub's RemovalReason drops.
        stopRiding();
        for (Entity passenger : getPassengers()) {
            passenger.stopRiding();
        }
        level.removeEntity(this);
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public void sendSystemMessage(Component message) {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + type + " #" + id + " " + String.format("%.2f, %.2f, %.2f", getX(), getY(), getZ()) + "]";
    }

    public enum RemovalReason {
        KILLED(true),
        DISCARDED(true),
        UNLOADED_WITH_PLAYER(false);

        RemovalReason(boolean destroy) {
        }
    }
}
