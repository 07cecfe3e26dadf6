// Stand-in for Minecraft 1.21.1: chat text (literal or translatable) with style and siblings.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {

    List<Component> getSiblings();

    /** This component's own text: the literal, or the translated and formatted key. */
    String getContentsString();

    default String getString() {
        StringBuilder sb = new StringBuilder(getContentsString());
        for (Component sibling : getSiblings()) sb.append(sibling.getString());
        return sb.toString();
    }

    static MutableComponent empty() {
        return literal("");
    }

    static MutableComponent literal(String text) {
        return MutableComponent.literal(text);
    }

    static MutableComponent translatable(String key) {
        return MutableComponent.translatable(key, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return MutableComponent.translatable(key, null, args);
    }
}
