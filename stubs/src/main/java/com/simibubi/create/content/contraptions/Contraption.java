// Stand-in for Create's Contraption: blocks taken out of the world, their actors and storage, and put back.
package com.simibubi.create.content.contraptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.contraptions.behaviour.MovementContext;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.apache.commons.lang3.tuple.MutablePair;
import org.apache.commons.lang3.tuple.Pair;

/**
 * Create's Contraption is abstract and finds its own blocks to move; this stub takes exactly the
 * positions it is given.
 */
public class Contraption {
    public BlockPos anchor;
    public IItemHandler storage = new ItemStackHandler(27);
    protected final Map<BlockPos, StructureBlockInfo> blocks = new HashMap<>();
    protected final List<MutablePair<StructureBlockInfo, MovementContext>> actors = new ArrayList<>();

    public Map<BlockPos, StructureBlockInfo> getBlocks() {
        return blocks;
    }

    public List<MutablePair<StructureBlockInfo, MovementContext>> getActors() {
        return actors;
    }

    /** Captures the blocks at the positions, takes them out of the world and starts their actors. */
    public void assemble(Level level, BlockPos anchor, Iterable<BlockPos> positions) {
        this.anchor = anchor;
        for (BlockPos pos : positions) {
            BlockEntity blockEntity = level.getBlockEntity(pos);
            StructureBlockInfo info = new StructureBlockInfo(pos, level.getBlockState(pos), getBlockEntityNBT(level, pos));
            addBlock(level, pos, Pair.of(info, blockEntity));
        }
        for (BlockPos pos : positions) {
            level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
        }
        for (MutablePair<StructureBlockInfo, MovementContext> actor : actors) {
            actor.setRight(new MovementContext(level, actor.getLeft(), this));
        }
    }

    protected CompoundTag getBlockEntityNBT(Level level, BlockPos pos) {
        BlockEntity blockEntity = level.getBlockEntity(pos);
        return blockEntity == null ? null : blockEntity.saveWithoutMetadata(null);
    }

    protected void addBlock(Level level, BlockPos pos, Pair<StructureBlockInfo, BlockEntity> pair) {
        StructureBlockInfo captured = pair.getLeft();
        BlockPos localPos = toLocalPos(pos);
        StructureBlockInfo info = new StructureBlockInfo(localPos, captured.state(), captured.nbt());
        blocks.put(localPos, info);
        // Here only deployers become actors, while Create adds an actor for any block that has a
        // movement behaviour.
        if (captured.state().getBlock() == AllBlocks.DEPLOYER) {
            actors.add(MutablePair.of(info, null));
        }
    }

    public void addBlocksToWorld(Level level, StructureTransform transform) {
        for (StructureBlockInfo info : blocks.values()) {
            BlockPos target = transform.apply(info.pos());
            level.setBlockAndUpdate(target, info.state());
            BlockEntity blockEntity = level.getBlockEntity(target);
            if (blockEntity != null && info.nbt() != null) {
                blockEntity.loadWithComponents(info.nbt(), null);
            }
        }
    }

    protected BlockPos toLocalPos(BlockPos pos) {
        return pos.subtract(anchor);
    }
}
