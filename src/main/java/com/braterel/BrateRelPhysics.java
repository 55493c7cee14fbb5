package com.braterel;

import dev.ryanhcode.sable.api.SubLevelAssemblyHelper;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * Turns a block that a physics-mode deployer has just placed into a sub-level of its own.
 */
public final class BrateRelPhysics {
    private BrateRelPhysics() {
    }

    public static void assemblePlacedBlock(ServerLevel level, BlockPos pos) {
        // The one block is the sub-level's anchor and all of its bounds.
        BlockPos anchor = pos.immutable();
        SubLevelAssemblyHelper.assembleBlocks(level, anchor, List.of(anchor), new BoundingBox3i(
                anchor.getX(), anchor.getY(), anchor.getZ(), anchor.getX(), anchor.getY(), anchor.getZ()));
    }
}
