// Stand-in for Minecraft 1.21.1: a dropped item stack in the level (tossed up a little, falls with gravity).
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.EMPTY;
    public int age;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(level, x, y, z, stack, level.random.nextDouble() * 0.2 - 0.1, 0.2, level.random.nextDouble() * 0.2 - 0.1);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack, double dx, double dy, double dz) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        setDeltaMovement(dx, dy, dz);
        setYRot(random.nextFloat() * 360.0F);
        this.item = stack;
    }

    public ItemStack getItem() {
        return item;
    }

    @Override
    public void tick() {
        if (item.isEmpty()) {
            discard();
            return;
        }
        baseTick();
        Vec3 motion = getDeltaMovement();
        if (!isNoGravity()) {
            setDeltaMovement(motion.x, motion.y - 0.04, motion.z);
        }
        move(MoverType.SELF, getDeltaMovement());
        // Always 0.6 on the ground, where the game uses the friction of the block below.
        float friction = onGround() ? 0.6F * 0.98F : 0.98F;
        motion = getDeltaMovement();
        setDeltaMovement(motion.x * friction, motion.y * 0.98, motion.z * friction);
        // age only counts up; the game also despawns an item at its lifespan and merges it with
        // nearby stacks.
        age++;
    }
}
