// Stand-in for blaze3d: the built-in vertex layouts the mod uses.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    public static final VertexFormat POSITION_COLOR = new VertexFormat("Position", "Color");
}
