// Stand-in for Sable's SubLevelAssemblyHelper: moves blocks out of the world into a new sub-level.
package dev.ryanhcode.sable.api;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

public final class SubLevelAssemblyHelper {
    /** How far apart plots lie, far off from where anything is built. */
    private static final int PLOT_SPACING = 1 << 20;

    private SubLevelAssemblyHelper() {
    }

    public static ServerSubLevel assembleBlocks(ServerLevel level, BlockPos anchor, Iterable<BlockPos> blocks,
                                                BoundingBox3ic bounds) {
        int plot = Sable.HELPER.subLevels.size() + 1;
        BlockPos plotCentre = new BlockPos(plot * PLOT_SPACING, anchor.getY(), plot * PLOT_SPACING);
        BlockPos toPlot = plotCentre.subtract(anchor);
        for (BlockPos pos : blocks) {
            BlockPos target = pos.offset(toPlot);
            BlockEntity blockEntity = level.getBlockEntity(pos);
            CompoundTag data = blockEntity == null ? null : blockEntity.saveWithoutMetadata(null);
            level.setBlockAndUpdate(target, level.getBlockState(pos));
            if (data != null) {
                level.getBlockEntity(target).loadWithComponents(data, null);
            }
            level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
        }
        ServerSubLevel subLevel = new ServerSubLevel(level, bounds, Vec3.atLowerCornerOf(anchor.subtract(plotCentre)));
        Sable.HELPER.subLevels.add(subLevel);
        return subLevel;
    }
}
