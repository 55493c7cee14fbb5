// Stand-in for Registrate's ItemEntry: a registered item.
package com.tterrag.registrate.util.entry;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class ItemEntry<T extends Item> {
    private final T item;

    public ItemEntry(T item) {
        this.item = item;
    }

    public T get() {
        return item;
    }

    public boolean isIn(ItemStack stack) {
        return stack.getItem() == item;
    }
}
