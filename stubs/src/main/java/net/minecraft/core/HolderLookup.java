// Stand-in for Minecraft's HolderLookup; there are no registries here.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
