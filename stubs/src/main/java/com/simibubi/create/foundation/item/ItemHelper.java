// Stand-in for Create's ItemHelper: takes items out of an inventory.
package com.simibubi.create.foundation.item;

import java.util.function.Predicate;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

public final class ItemHelper {
    private ItemHelper() {
    }

    /** Takes exactly amount items from the first slot that passes the test and holds enough, else nothing. */
    public static ItemStack extract(IItemHandler inventory, Predicate<ItemStack> test, ExtractionCountMode mode,
                                    int amount, boolean simulate) {
        for (int slot = 0; slot < inventory.getSlots(); slot++) {
            ItemStack stack = inventory.getStackInSlot(slot);
            if (!stack.isEmpty() && test.test(stack) && stack.getCount() >= amount) {
                return inventory.extractItem(slot, amount, simulate);
            }
        }
        return ItemStack.EMPTY;
    }

    public enum ExtractionCountMode {
        EXACTLY
    }
}
