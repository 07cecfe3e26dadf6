// Stand-in for blaze3d: collects vertices (matrix-transformed position + colour) for one mesh instead of writing bytes.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;
import org.jetbrains.annotations.Nullable;

public class BufferBuilder implements VertexConsumer {
    private final VertexFormat.Mode mode;
    private final VertexFormat format;
    private final boolean needsColor;
    private final List<MeshData.Vertex> vertices = new ArrayList<>();
    private boolean building = true;
    private boolean open;
    private float x;
    private float y;
    private float z;
    private int red = -1;
    private int green;
    private int blue;
    private int alpha;

    public BufferBuilder(VertexFormat.Mode mode, VertexFormat format) {
        this.mode = mode;
        this.format = format;
        this.needsColor = format.contains("Color");
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        ensureBuilding();
        endLastVertex();
        this.x = x;
        this.y = y;
        this.z = z;
        this.red = -1;
        this.open = true;
        return this;
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        if (!open) {
            throw new IllegalStateException("Not currently building vertex");
        }
        this.red = red & 255;
        this.green = green & 255;
        this.blue = blue & 255;
        this.alpha = alpha & 255;
        return this;
    }

    @Nullable
    public MeshData build() {
        ensureBuilding();
        endLastVertex();
        building = false;
        if (vertices.isEmpty()) {
            return null;
        }
        int count = vertices.size();
        return new MeshData(new MeshData.DrawState(format, count, mode.indexCount(count), mode), vertices);
    }

    public MeshData buildOrThrow() {
        MeshData mesh = build();
        if (mesh == null) {
            throw new IllegalStateException("BufferBuilder was empty");
        }
        return mesh;
    }

    private void ensureBuilding() {
        if (!building) {
            throw new IllegalStateException("Not building!");
        }
    }

    private void endLastVertex() {
        if (!open) {
            return;
        }
        if (needsColor && red < 0) {
            throw new IllegalStateException("Missing elements in vertex: Color");
        }
        // Formats without Color still get white recorded here; the real builder writes only the
        // format's own elements.
        vertices.add(needsColor ? new MeshData.Vertex(x, y, z, red, green, blue, alpha) : new MeshData.Vertex(x, y, z, 255, 255, 255, 255));
        open = false;
    }
}
