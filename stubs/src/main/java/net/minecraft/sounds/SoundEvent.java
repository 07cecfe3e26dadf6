// Stand-in for Minecraft 1.21.1: a sound identified by its location.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvent {
    private final ResourceLocation location;
    private final float range;

    private SoundEvent(ResourceLocation location, float range, boolean newSystem) {
        this.location = location;
        this.range = range;
    }

    public static SoundEvent createVariableRangeEvent(ResourceLocation location) {
        // Fixed at 16; the game's variable range grows with volume.
        return new SoundEvent(location, 16.0F, false);
    }

    @Override
    public String toString() {
        return location.toString();
    }
}
