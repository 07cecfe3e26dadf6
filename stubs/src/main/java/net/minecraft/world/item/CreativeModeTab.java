// Stand-in for Minecraft 1.21.1: a creative inventory tab (title, icon and the items put in it).
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;

import java.util.function.Supplier;

public class CreativeModeTab {
    /**
     * Both arguments are dropped, so a tab keeps no title or icon, unlike the game's tab.
     */
    CreativeModeTab(Component displayName, Supplier<ItemStack> iconGenerator) {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private Component displayName = Component.empty();
        private Supplier<ItemStack> iconGenerator = () -> ItemStack.EMPTY;

        public Builder title(Component displayName) {
            this.displayName = displayName;
            return this;
        }

        public Builder icon(Supplier<ItemStack> iconGenerator) {
            this.iconGenerator = iconGenerator;
            return this;
        }

        public CreativeModeTab build() {
            return new CreativeModeTab(displayName, iconGenerator);
        }
    }
}
