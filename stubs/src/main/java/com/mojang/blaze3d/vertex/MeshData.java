// Stand-in for blaze3d: a finished buffer (draw state plus the recorded vertices) handed to BufferUploader.
package com.mojang.blaze3d.vertex;

import java.util.List;

public class MeshData implements AutoCloseable {
    private final DrawState drawState;
    private final List<Vertex> vertices;
    private boolean closed;

    MeshData(DrawState drawState, List<Vertex> vertices) {
        this.drawState = drawState;
        this.vertices = List.copyOf(vertices);
    }

    public DrawState drawState() {
        return drawState;
    }

    public List<Vertex> vertices() {
        return vertices;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }

    public record DrawState(VertexFormat format, int vertexCount, int indexCount, VertexFormat.Mode mode) {
    }

    /** One vertex after the pose matrix: position and 0..255 colour channels. */
    public record Vertex(float x, float y, float z, int red, int green, int blue, int alpha) {
    }
}
