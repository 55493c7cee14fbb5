// Stand-in for Minecraft's Component: text, here only translated text.
package net.minecraft.network.chat;

import net.minecraft.locale.Language;

public interface Component {
    String getString();

    static Component translatable(String key, Object... args) {
        return () -> String.format(Language.getInstance().getOrDefault(key), args);
    }
}
