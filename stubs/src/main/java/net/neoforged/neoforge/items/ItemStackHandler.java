// Stand-in for NeoForge's ItemStackHandler: item slots over a list of stacks.
package net.neoforged.neoforge.items;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class ItemStackHandler implements IItemHandlerModifiable {
    protected final List<ItemStack> stacks;

    public ItemStackHandler(int size) {
        this(new ArrayList<>(Collections.nCopies(size, ItemStack.EMPTY)));
    }

    public ItemStackHandler(List<ItemStack> stacks) {
        this.stacks = stacks;
    }

    public int getSlots() {
        return stacks.size();
    }

    public ItemStack getStackInSlot(int slot) {
        return stacks.get(slot);
    }

    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        ItemStack existing = stacks.get(slot);
        // Unlike NeoForge, which also matches components and caps insertion at the slot limit,
        // this compares only items and merges the whole count.
        if (!existing.isEmpty() && existing.getItem() != stack.getItem()) {
            return stack;
        }
        if (!simulate) {
            stacks.set(slot, stack.copyWithCount(existing.getCount() + stack.getCount()));
        }
        return ItemStack.EMPTY;
    }

    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        ItemStack existing = stacks.get(slot);
        int extracted = Math.min(amount, existing.getCount());
        if (existing.isEmpty() || extracted <= 0) {
            return ItemStack.EMPTY;
        }
        ItemStack result = existing.copyWithCount(extracted);
        if (!simulate) {
            existing.shrink(extracted);
        }
        return result;
    }
}
