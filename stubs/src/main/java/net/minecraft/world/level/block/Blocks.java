// Stand-in for Minecraft's Blocks: air, the block of every empty position.
package net.minecraft.world.level.block;

public final class Blocks {
    public static final Block AIR = new Block("minecraft:air", null);

    private Blocks() {
    }
}
