// Stand-in for Minecraft's Item, with the item registry looked up by id.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class Item {
    private static final Map<String, Item> REGISTRY = new HashMap<>();
    private final String id;

    public Item(String id) {
        this.id = id;
        REGISTRY.put(id, this);
    }

    public static Item byId(String id) {
        return REGISTRY.get(id);
    }

    public String toString() {
        return id;
    }
}
