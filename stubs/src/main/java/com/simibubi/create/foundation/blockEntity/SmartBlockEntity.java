// Stand-in for Create's SmartBlockEntity: saves and loads through write/read and keeps the last client packet.
package com.simibubi.create.foundation.blockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public abstract class SmartBlockEntity extends BlockEntity {
    /** The data of the last packet sent to clients. */
    public CompoundTag sentData;

    protected SmartBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        write(tag, registries, false);
    }

    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        read(tag, registries, false);
    }

    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
    }

    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
    }

    public void sendData() {
        CompoundTag packet = new CompoundTag();
        write(packet, null, true);
        sentData = packet;
    }
}
