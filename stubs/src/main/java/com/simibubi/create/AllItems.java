// Stand-in for Create's AllItems: the schematic.
package com.simibubi.create;

import com.tterrag.registrate.util.entry.ItemEntry;

import net.minecraft.world.item.Item;

public final class AllItems {
    public static final ItemEntry<Item> SCHEMATIC = new ItemEntry<>(new Item("create:schematic"));

    private AllItems() {
    }
}
