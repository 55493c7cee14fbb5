// Stand-in for Create's DeployerBlockEntity: its mode, fake player, filter, wrench toggle and activation.
package com.simibubi.create.content.kinetics.deployer;

import java.util.List;

import com.simibubi.create.content.kinetics.base.DirectionalKineticBlock;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.utility.CreateLang;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import net.createmod.catnip.nbt.NBTHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class DeployerBlockEntity extends SmartBlockEntity {
    protected Mode mode = Mode.USE;
    protected DeployerFakePlayer player;
    public ItemStack filter = ItemStack.EMPTY;

    public DeployerBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    public DeployerFakePlayer getPlayer() {
        if (player == null) {
            player = new DeployerFakePlayer((ServerLevel) level);
        }
        return player;
    }

    public void changeMode() {
        mode = mode == Mode.PUNCH ? Mode.USE : Mode.PUNCH;
        setChanged();
        sendData();
    }

    /**
     * Acts at once each time it is called, while Create reaches activation from the block entity's
     * tick, once the hand has extended.
     */
    public void activate() {
        Direction facing = getBlockState().getValue(DirectionalKineticBlock.FACING);
        Vec3 movementVector = Vec3.atLowerCornerOf(facing.getNormal());
        DeployerHandler.activate(getPlayer(), Vec3.atCenterOf(worldPosition), worldPosition.relative(facing, 2),
                movementVector, mode);
    }

    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        writeSafe(tag, registries);
    }

    /** Only what a copy of the deployer may keep: its mode and filter. */
    public void writeSafe(CompoundTag tag, HolderLookup.Provider registries) {
        NBTHelper.writeEnum(tag, "Mode", mode);
        tag.put("Filter", filter.save(registries));
    }

    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        mode = NBTHelper.readEnum(tag, "Mode", Mode.class);
        filter = ItemStack.parseOptional(registries, tag.getCompound("Filter"));
    }

    public PartialModel getHandPose() {
        return DeployerRenderer.getHandPose(mode);
    }

    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        CreateLang.translate("tooltip.deployer.header").forGoggles(tooltip);
        CreateLang.translate("tooltip.deployer." + (mode == Mode.USE ? "using" : "punching")).forGoggles(tooltip);
        return true;
    }

    public enum Mode {
        PUNCH, USE
    }
}
