// Stand-in for blaze3d: a vertex layout named by its elements, plus the primitive modes.
package com.mojang.blaze3d.vertex;

import java.util.List;

public class VertexFormat {
    private final List<String> elementNames;

    VertexFormat(String... elementNames) {
        this.elementNames = List.of(elementNames);
    }

    public boolean contains(String elementName) {
        return elementNames.contains(elementName);
    }

    @Override
    public String toString() {
        return "VertexFormat" + elementNames;
    }

    public enum Mode {
        QUADS(4, 4);

        Mode(int primitiveLength, int primitiveStride) {
        }

        public int indexCount(int vertices) {
            return this == QUADS ? vertices / 4 * 6 : vertices;
        }
    }
}
