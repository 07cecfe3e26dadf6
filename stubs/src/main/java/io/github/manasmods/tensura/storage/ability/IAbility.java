// Stand-in for Tensura: a player's ability storage (presets of ability slots, selection, modes, locks).
package io.github.manasmods.tensura.storage.ability;

import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

public interface IAbility {
    int PRESETS = 9;
    int SLOTS = 9;

    int getActivePreset();

    void setActivePreset(int preset);

    int getSelectedSlot();

    void setSelectedSlot(int slot);

    @Nullable
    ResourceLocation getAbility(int preset, int slot);

    void setAbility(int preset, int slot, @Nullable ResourceLocation ability);

    @Nullable
    ResourceLocation getSelectedAbility();

    int getMode(int preset, int slot);

    void setMode(int preset, int slot, int mode);

    int getSelectedMode();

    void setSelectedMode(int mode);

    int getSubMode();

    void setSubMode(int subMode);

    boolean isLocked(int preset, int slot);

    void setLocked(int preset, int slot, boolean locked);

    int getSpiritLevel(int element);

    void setSpiritLevel(int element, int level);

    void markDirty();

    boolean isDirty();

    void clearDirty();
}
