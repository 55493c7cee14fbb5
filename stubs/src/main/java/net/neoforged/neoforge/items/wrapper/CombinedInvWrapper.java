// Stand-in for NeoForge's CombinedInvWrapper: several item handlers as one, in the given order.
package net.neoforged.neoforge.items.wrapper;

import java.util.function.BiFunction;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

public class CombinedInvWrapper implements IItemHandlerModifiable {
    private final IItemHandlerModifiable[] handlers;

    public CombinedInvWrapper(IItemHandlerModifiable... handlers) {
        this.handlers = handlers;
    }

    private <T> T inHandler(int slot, BiFunction<IItemHandlerModifiable, Integer, T> action) {
        for (IItemHandlerModifiable handler : handlers) {
            if (slot < handler.getSlots()) {
                return action.apply(handler, slot);
            }
            slot -= handler.getSlots();
        }
        // Out-of-range slots throw here, whereas NeoForge's CombinedInvWrapper falls back to an
        // empty handler, so reads there give ItemStack.EMPTY.
        throw new IndexOutOfBoundsException("No slot " + slot);
    }

    public int getSlots() {
        int slots = 0;
        for (IItemHandlerModifiable handler : handlers) {
            slots += handler.getSlots();
        }
        return slots;
    }

    public ItemStack getStackInSlot(int slot) {
        return inHandler(slot, IItemHandlerModifiable::getStackInSlot);
    }

    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        return inHandler(slot, (handler, local) -> handler.insertItem(local, stack, simulate));
    }

    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        return inHandler(slot, (handler, local) -> handler.extractItem(local, amount, simulate));
    }
}
