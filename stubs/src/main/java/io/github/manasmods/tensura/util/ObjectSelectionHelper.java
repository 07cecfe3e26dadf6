// Stand-in for Tensura: finds the living entity the user is looking at.
package io.github.manasmods.tensura.util;

import java.util.Optional;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public final class ObjectSelectionHelper {
    private static final double HITBOX_MARGIN = 0.3D;

    // The nearest living entity whose (slightly inflated) box the look ray crosses within distance;
    // with lineOfSight a block hit before it blocks it. nonSubordinate leaves out the user's allies.
    @Nullable
    public static LivingEntity getTargetingEntity(LivingEntity user, double distance, boolean nonSubordinate, boolean lineOfSight) {
        Vec3 eye = user.getEyePosition();
        Vec3 look = user.getLookAngle().normalize();
        Vec3 end = eye.add(look.scale(distance));
        double reach = distance;
        if (lineOfSight) {
            BlockHitResult blockHit = user.level().clip(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, user));
            if (blockHit.getType() != HitResult.Type.MISS) {
                reach = eye.distanceTo(blockHit.getLocation());
                end = blockHit.getLocation();
            }
        }
        AABB search = new AABB(eye, end).inflate(HITBOX_MARGIN + 2.0D);
        LivingEntity best = null;
        double bestDistance = Double.MAX_VALUE;
        for (LivingEntity candidate : user.level().getEntitiesOfClass(LivingEntity.class, search,
                e -> e != user && e.isAlive() && (!nonSubordinate || !e.isAlliedTo(user)))) {
            AABB box = candidate.getBoundingBox().inflate(HITBOX_MARGIN);
            double hitDistance;
            if (box.contains(eye)) {
                hitDistance = 0.0D;
            } else {
                Optional<Vec3> hit = box.clip(eye, end);
                if (hit.isEmpty()) continue;
                hitDistance = eye.distanceTo(hit.get());
            }
            if (hitDistance <= reach && hitDistance < bestDistance) {
                bestDistance = hitDistance;
                best = candidate;
            }
        }
        return best;
    }
}
