// Stand-in for Minecraft 1.21.1 (+NeoForge roll): the view point, placed at the entity's eyes with its look angles.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private float roll;
    private final Quaternionf rotation = new Quaternionf();

    public void setup(Entity entity, float partialTick) {
        // Unlike the game's setup, nothing here is interpolated or moved for third person.
        setRotation(entity.getYRot(), entity.getXRot(), 0.0F);
        setPosition(entity.getEyePosition(partialTick));
    }

    protected void setPosition(Vec3 position) {
        this.position = position;
    }

    public void setRotation(float yRot, float xRot, float roll) {
        this.yRot = yRot;
        this.xRot = xRot;
        this.roll = roll;
        float toRadians = (float) Math.PI / 180.0F;
        rotation.rotationYXZ((float) Math.PI - yRot * toRadians, -xRot * toRadians, -roll * toRadians);
    }

    public Vec3 getPosition() {
        return position;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public float getRoll() {
        return roll;
    }

    public Quaternionf rotation() {
        return rotation;
    }
}
