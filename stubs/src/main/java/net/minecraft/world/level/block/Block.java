// Stand-in for Minecraft's Block: an id, and the block entity it makes where it has one.
package net.minecraft.world.level.block;

import java.util.Map;
import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final String id;
    private final BiFunction<BlockPos, BlockState, BlockEntity> blockEntityFactory;

    public Block(String id, BiFunction<BlockPos, BlockState, BlockEntity> blockEntityFactory) {
        this.id = id;
        this.blockEntityFactory = blockEntityFactory;
    }

    /**
     * A new propertyless state on each call; Minecraft returns one shared state holding each
     * property's default.
     */
    public BlockState defaultBlockState() {
        return new BlockState(this, Map.of());
    }

    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return blockEntityFactory == null ? null : blockEntityFactory.apply(pos, state);
    }

    public String toString() {
        return id;
    }
}
