// Stand-in for Tensura: a player's ability storage (presets of ability slots, selection, modes, locks).
package io.github.manasmods.tensura.storage.ability;

import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

public interface IAbility {
    int PRESETS = 9;
    int SLOTS = 9;

    int getActivePreset();

    void setActivePreset(int preset);

    void setSelectedSlot(int slot);

    @Nullable
    ResourceLocation getAbility(int preset, int slot);

    @Nullable
    ResourceLocation getSelectedAbility();

    void setMode(int preset, int slot, int mode);

    void setSelectedMode(int mode);

    void setSubMode(int subMode);

    boolean isLocked(int preset, int slot);

    void setLocked(int preset, int slot, boolean locked);

    int getSpiritLevel(int element);

    void setSpiritLevel(int element, int level);

    void markDirty();
}
