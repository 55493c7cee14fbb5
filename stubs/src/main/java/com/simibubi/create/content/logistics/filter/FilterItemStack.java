// Stand-in for Create's FilterItemStack: the item set as a filter.
package com.simibubi.create.content.logistics.filter;

import net.minecraft.world.item.ItemStack;

public record FilterItemStack(ItemStack item) {
    public static FilterItemStack of(ItemStack filter) {
        return new FilterItemStack(filter);
    }
}
