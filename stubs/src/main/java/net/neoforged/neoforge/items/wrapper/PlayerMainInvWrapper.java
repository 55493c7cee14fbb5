// Stand-in for NeoForge's PlayerMainInvWrapper: the 36 main slots of a player's inventory.
package net.neoforged.neoforge.items.wrapper;

import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.items.ItemStackHandler;

public class PlayerMainInvWrapper extends ItemStackHandler {
    public PlayerMainInvWrapper(Inventory inventory) {
        super(inventory.items);
    }
}
