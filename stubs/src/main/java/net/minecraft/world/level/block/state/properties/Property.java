// Stand-in for Minecraft's block state Property, known by its identity.
package net.minecraft.world.level.block.state.properties;

public class Property<T extends Comparable<T>> {
}
