// Stand-in for Catnip's LangBuilder: builds a translated line under a namespace.
package net.createmod.catnip.lang;

import java.util.List;

import net.minecraft.network.chat.Component;

public class LangBuilder {
    private final String namespace;
    private Component component;

    public LangBuilder(String namespace) {
        this.namespace = namespace;
    }

    /**
     * Replaces any earlier text, whereas Catnip's translate appends to it.
     */
    public LangBuilder translate(String key, Object... args) {
        component = Component.translatable(namespace + "." + key, args);
        return this;
    }

    public void forGoggles(List<? super Component> tooltip) {
        tooltip.add(component);
    }
}
