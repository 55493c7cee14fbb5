/*
 * Mod entry class for the physics_deployer id; its constructor registers nothing.
 */
package com.braterel;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

@Mod(BrateRel.MOD_ID)
public final class BrateRel {
    public static final String MOD_ID = "physics_deployer";

    public BrateRel(IEventBus modEventBus) {
    }
}
