// Stand-in for Create's DeployerMovementBehaviour: a deployer acting as its contraption moves.
package com.simibubi.create.content.kinetics.deployer;

import com.simibubi.create.AllItems;
import com.simibubi.create.content.contraptions.behaviour.MovementContext;
import com.simibubi.create.content.kinetics.base.DirectionalKineticBlock;
import com.simibubi.create.foundation.item.ItemHelper;

import net.createmod.catnip.nbt.NBTHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.items.IItemHandler;

public class DeployerMovementBehaviour {
    /**
     * Create's version returns early on the client side; this stub has no such check and acts on
     * any level.
     */
    public void visitNewPosition(MovementContext context, BlockPos pos) {
        DeployerBlockEntity.Mode mode = NBTHelper.readEnum(context.blockEntityData, "Mode", DeployerBlockEntity.Mode.class);
        activate(context, pos, getPlayer(context), mode);
        tryDisposeOfExcess(context);
    }

    public void activate(MovementContext context, BlockPos pos, DeployerFakePlayer player, DeployerBlockEntity.Mode mode) {
        ItemStack filter = context.getFilterFromBE().item();
        if (AllItems.SCHEMATIC.isIn(filter)) {
            activateAsSchematicPrinter(context, pos, player, context.world, filter);
            return;
        }
        Vec3 facing = Vec3.atLowerCornerOf(context.state.getValue(DirectionalKineticBlock.FACING).getNormal());
        DeployerHandler.activate(player, Vec3.atCenterOf(pos).subtract(facing), pos, facing, mode);
    }

    /** Places the block the schematic asks for (its "Block" data) with material from the contraption. */
    protected void activateAsSchematicPrinter(MovementContext context, BlockPos pos, DeployerFakePlayer player,
                                              Level world, ItemStack filter) {
        if (!world.getBlockState(pos).isAir() || !(Item.byId(filter.tag.getString("Block")) instanceof BlockItem required)) {
            return;
        }
        ItemStack material = ItemHelper.extract(context.contraption.storage, stack -> stack.getItem() == required,
                ItemHelper.ExtractionCountMode.EXACTLY, 1, false);
        if (!material.isEmpty()) {
            world.setBlockAndUpdate(pos, required.getBlock().defaultBlockState());
        }
    }

    /** Moves everything but the held item into the contraption's storage. */
    protected void tryDisposeOfExcess(MovementContext context) {
        Inventory inventory = getPlayer(context).getInventory();
        IItemHandler storage = context.contraption.storage;
        for (int i = 0; i < inventory.items.size(); i++) {
            ItemStack stack = inventory.items.get(i);
            for (int slot = 0; slot < storage.getSlots() && i != inventory.selected && !stack.isEmpty(); slot++) {
                stack = storage.insertItem(slot, stack, false);
            }
            // Whatever storage cannot take stays in the player's slot, while Create drops such
            // leftovers into the world.
            inventory.items.set(i, stack);
        }
    }

    public void writeExtraData(MovementContext context) {
        context.data.put("HeldItem", getPlayer(context).getMainHandItem().save(null));
    }

    private DeployerFakePlayer getPlayer(MovementContext context) {
        if (!(context.temporaryData instanceof DeployerFakePlayer)) {
            context.temporaryData = new DeployerFakePlayer((ServerLevel) context.world);
        }
        return (DeployerFakePlayer) context.temporaryData;
    }
}
