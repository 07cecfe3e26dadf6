// Stand-in for Tensura: the magic circle shown in front of a caster while a spell is charged; lives a few ticks unless renewed.
package io.github.manasmods.tensura.entity.magic;

import com.mojang.datafixers.util.Pair;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.entity.variant.MagicCircleVariant;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public class MagicCircle extends Entity {
    public static final String TAG_ID = "MagicCircleID";
    public static final EntityType<MagicCircle> TYPE =
            EntityType.register("tensura:magic_circle", MagicCircle::new, MobCategory.MISC, 1.0F, 0.05F);

    private float radius = 1.0F;
    private int life;
    @Nullable
    private LivingEntity owner;
    private float distanceFromCaster;
    private Vec3 offset = Vec3.ZERO;
    private int mode;

    public MagicCircle(EntityType<? extends MagicCircle> type, Level level) {
        super(type, level);
        setNoGravity(true);
    }

    public static void init() {
    }

    public static MagicCircle castMagicCircle(float radius, int life, MagicCircleVariant variant, LivingEntity owner, CompoundTag tag,
                                              float distanceFromCaster, Vec3 offset, ManasSkillInstance instance, int mode,
                                              Pair<Double, Double> cost) {
        return castMagicCircle(radius, life, variant, owner, tag, distanceFromCaster, offset, instance.getSkillId(), mode, cost);
    }

    public static MagicCircle castMagicCircle(float radius, int life, MagicCircleVariant variant, LivingEntity owner, CompoundTag tag,
                                              float distanceFromCaster, Vec3 offset, ManasSkill skill, int mode,
                                              Pair<Double, Double> cost) {
        return castMagicCircle(radius, life, variant, owner, tag, distanceFromCaster, offset, skill.getRegistryName(), mode, cost);
    }

    // Renews the circle whose id the tag holds when it is still alive in the owner's level; otherwise spawns a new one.
    private static MagicCircle castMagicCircle(float radius, int life, MagicCircleVariant variant, LivingEntity owner, CompoundTag tag,
                                               float distanceFromCaster, Vec3 offset, @Nullable ResourceLocation skillId, int mode,
                                               Pair<Double, Double> cost) {
        Level level = owner.level();
        if (tag.contains(TAG_ID) && level.getEntity(tag.getInt(TAG_ID)) instanceof MagicCircle existing
                && existing.isAlive() && existing.owner == owner) {
            existing.life = Math.max(existing.life, life);
            existing.radius = radius;
            existing.distanceFromCaster = distanceFromCaster;
            existing.offset = offset;
            existing.followOwner();
            return existing;
        }
        MagicCircle circle = new MagicCircle(TYPE, level);
        circle.radius = radius;
        circle.life = life;
        circle.owner = owner;
        circle.distanceFromCaster = distanceFromCaster;
        circle.offset = offset;
        circle.mode = mode;
        circle.followOwner();
        level.addFreshEntity(circle);
        tag.putInt(TAG_ID, circle.getId());
        return circle;
    }

    @Override
    public void tick() {
        if (owner == null || !owner.isAlive() || owner.level() != level() || --life <= 0) {
            discard();
            return;
        }
        followOwner();
    }

    // In front of the owner's eyes along the look direction, then shifted by the offset.
    private void followOwner() {
        if (owner == null) return;
        Vec3 pos = owner.getEyePosition().add(owner.getLookAngle().scale(distanceFromCaster)).add(offset);
        setPos(pos.x, pos.y, pos.z);
        setYRot(owner.getYRot());
        setXRot(owner.getXRot());
    }
}
