// Stand-in for Minecraft's Direction, in Minecraft's order.
package net.minecraft.core;

public enum Direction {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

    private final Vec3i normal;

    Direction(int x, int y, int z) {
        normal = new Vec3i(x, y, z);
    }

    public Vec3i getNormal() {
        return normal;
    }

    public Direction getOpposite() {
        // Opposites stand in pairs: DOWN/UP, NORTH/SOUTH, WEST/EAST.
        return values()[ordinal() ^ 1];
    }
}
