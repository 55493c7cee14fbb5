// Stand-in for NeoForge's IItemHandlerModifiable: slots that may be set directly.
package net.neoforged.neoforge.items;

public interface IItemHandlerModifiable extends IItemHandler {
}
