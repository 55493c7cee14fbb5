// Stand-in for Sable's ServerSubLevel: blocks in a plot of the level, moved into the world.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.SubLevelAccess;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/** Bounds: the place it takes in the world; position: where the plot's origin sits in the world. */
public record ServerSubLevel(ServerLevel level, BoundingBox3ic bounds, Vec3 position) implements SubLevelAccess {
    public boolean holds(Vec3 worldPoint) {
        BlockPos pos = BlockPos.containing(worldPoint);
        return bounds.minX() <= pos.getX() && pos.getX() <= bounds.maxX()
                && bounds.minY() <= pos.getY() && pos.getY() <= bounds.maxY()
                && bounds.minZ() <= pos.getZ() && pos.getZ() <= bounds.maxZ();
    }
}
