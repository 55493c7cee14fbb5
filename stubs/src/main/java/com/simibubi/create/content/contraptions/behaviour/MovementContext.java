// Stand-in for Create's MovementContext: what a block moving on a contraption knows and keeps.
package com.simibubi.create.content.contraptions.behaviour;

import com.simibubi.create.content.contraptions.Contraption;
import com.simibubi.create.content.logistics.filter.FilterItemStack;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;

public class MovementContext {
    public Level world;
    public BlockState state;
    public BlockPos localPos;
    public CompoundTag blockEntityData;
    public CompoundTag data = new CompoundTag();
    public Contraption contraption;
    public Object temporaryData;

    public MovementContext(Level world, StructureBlockInfo info, Contraption contraption) {
        this.world = world;
        this.state = info.state();
        this.localPos = info.pos();
        this.blockEntityData = info.nbt() == null ? null : info.nbt().copy();
        this.contraption = contraption;
    }

    public FilterItemStack getFilterFromBE() {
        // Parses the filter with null registries, where Create's MovementContext passes the
        // level's registry access.
        return FilterItemStack.of(blockEntityData == null
                ? ItemStack.EMPTY
                : ItemStack.parseOptional(null, blockEntityData.getCompound("Filter")));
    }

    public CompoundTag writeToNBT(CompoundTag nbt) {
        nbt.put("Data", data.copy());
        return nbt;
    }

    public static MovementContext readNBT(Level world, StructureBlockInfo info, CompoundTag nbt, Contraption contraption) {
        MovementContext context = new MovementContext(world, info, contraption);
        context.data = nbt.getCompound("Data");
        return context;
    }
}
