// Stand-in for blaze3d: "draws" a mesh by recording it, with the render state at that moment, in DRAWS.
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.systems.RenderSystem;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.ShaderInstance;

public class BufferUploader {
    /** Every draw since the last clear, oldest first. */
    public static final List<DrawCall> DRAWS = new ArrayList<>();

    public static void drawWithShader(MeshData mesh) {
        if (mesh.isClosed()) {
            throw new IllegalStateException("Mesh data already drawn");
        }
        ShaderInstance shader = RenderSystem.getShader();
        if (shader == null) {
            throw new IllegalStateException("No shader set before drawing");
        }
        MeshData.DrawState state = mesh.drawState();
        DRAWS.add(new DrawCall(state.mode(), state.format(), state.vertexCount(), mesh.vertices(), shader,
                RenderSystem.isBlendEnabled(), RenderSystem.getBlendFunc(), RenderSystem.isDepthTestEnabled(),
                RenderSystem.isDepthMaskEnabled(), RenderSystem.isCullEnabled()));
        mesh.close();
    }

    public static void reset() {
        DRAWS.clear();
    }

    /** blendFunc holds GL enum values: source RGB, destination RGB, source alpha, destination alpha. */
    public record DrawCall(VertexFormat.Mode mode, VertexFormat format, int vertexCount, List<MeshData.Vertex> vertices,
                           ShaderInstance shader, boolean blend, int[] blendFunc, boolean depthTest, boolean depthMask,
                           boolean cull) {
    }
}
