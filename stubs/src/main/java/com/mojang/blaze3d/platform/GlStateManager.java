// Stand-in for blaze3d: the GL blend factor constants (GL enum values) used with RenderSystem.blendFunc*.
package com.mojang.blaze3d.platform;

public class GlStateManager {
    public enum SourceFactor {
        ZERO(0),
        ONE(1),
        SRC_ALPHA(770),
        ONE_MINUS_SRC_ALPHA(771);

        public final int value;

        SourceFactor(int value) {
            this.value = value;
        }
    }

    public enum DestFactor {
        ZERO(0),
        ONE(1),
        SRC_ALPHA(770),
        ONE_MINUS_SRC_ALPHA(771);

        public final int value;

        DestFactor(int value) {
            this.value = value;
        }
    }
}
