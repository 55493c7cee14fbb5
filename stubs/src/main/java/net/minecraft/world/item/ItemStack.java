// Stand-in for Minecraft's ItemStack: an item, a count and its custom data.
package net.minecraft.world.item;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);
    private final Item item;
    private int count;
    /** The stack's custom data component. */
    public CompoundTag tag = new CompoundTag();

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public Item getItem() {
        return item;
    }

    public int getCount() {
        return count;
    }

    public boolean isEmpty() {
        return item == null || count <= 0;
    }

    public void shrink(int amount) {
        count -= amount;
    }

    public ItemStack copyWithCount(int count) {
        ItemStack copy = new ItemStack(item, count);
        copy.tag = tag.copy();
        return copy;
    }

    /**
     * An empty stack gives an empty tag here, while Minecraft's save throws on an empty stack and
     * only saveOptional gives an empty tag.
     */
    public CompoundTag save(HolderLookup.Provider registries) {
        CompoundTag saved = new CompoundTag();
        if (!isEmpty()) {
            saved.putString("id", item.toString());
            saved.putInt("count", count);
            saved.put("tag", tag.copy());
        }
        return saved;
    }

    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag saved) {
        Item item = Item.byId(saved.getString("id"));
        if (item == null) {
            return EMPTY;
        }
        ItemStack stack = new ItemStack(item, saved.getInt("count"));
        stack.tag = saved.getCompound("tag").copy();
        return stack;
    }
}
