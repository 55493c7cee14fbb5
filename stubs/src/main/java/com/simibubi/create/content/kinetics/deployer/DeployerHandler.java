// Stand-in for Create's DeployerHandler: USE places a held block, PUNCH breaks the target.
package com.simibubi.create.content.kinetics.deployer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

public class DeployerHandler {
    static void activate(DeployerFakePlayer player, Vec3 vec, BlockPos clickedPos, Vec3 extensionVector,
                         DeployerBlockEntity.Mode mode) {
        ServerLevel level = player.serverLevel();
        if (mode == DeployerBlockEntity.Mode.PUNCH) {
            level.setBlockAndUpdate(clickedPos, Blocks.AIR.defaultBlockState());
            return;
        }

        ItemStack held = player.getMainHandItem();
        if (held.isEmpty() || !(held.getItem() instanceof BlockItem blockItem)) {
            return;
        }
        // Into the target when it is air, else on its side toward the start.
        Vec3 centre = Vec3.atCenterOf(clickedPos);
        BlockPos placeAt = level.getBlockState(clickedPos).isAir()
                ? clickedPos
                : BlockPos.containing(centre.subtract(centre.subtract(vec).normalize()));
        if (level.getBlockState(placeAt).isAir()) {
            level.setBlockAndUpdate(placeAt, blockItem.getBlock().defaultBlockState());
            held.shrink(1);
        }
    }
}
