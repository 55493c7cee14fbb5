// Stand-in for Minecraft's BlockPos: a block position, a value type.
package net.minecraft.core;

import net.minecraft.world.phys.Vec3;

public class BlockPos extends Vec3i {
    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    public static BlockPos containing(Vec3 vec) {
        return new BlockPos((int) Math.floor(vec.x()), (int) Math.floor(vec.y()), (int) Math.floor(vec.z()));
    }

    public BlockPos offset(Vec3i vec) {
        return new BlockPos(getX() + vec.getX(), getY() + vec.getY(), getZ() + vec.getZ());
    }

    public BlockPos subtract(Vec3i vec) {
        return new BlockPos(getX() - vec.getX(), getY() - vec.getY(), getZ() - vec.getZ());
    }

    public BlockPos relative(Direction direction) {
        return relative(direction, 1);
    }

    public BlockPos relative(Direction direction, int distance) {
        Vec3i normal = direction.getNormal();
        return offset(new Vec3i(normal.getX() * distance, normal.getY() * distance, normal.getZ() * distance));
    }

    public BlockPos immutable() {
        return this;
    }
}
