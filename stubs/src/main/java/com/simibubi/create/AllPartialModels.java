// Stand-in for Create's AllPartialModels: the deployer's punching and pointing hands.
package com.simibubi.create;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import net.minecraft.resources.ResourceLocation;

public final class AllPartialModels {
    public static final PartialModel DEPLOYER_HAND_POINTING = hand("hand_pointing");
    public static final PartialModel DEPLOYER_HAND_PUNCHING = hand("hand_punching");

    private AllPartialModels() {
    }

    private static PartialModel hand(String name) {
        return PartialModel.of(ResourceLocation.fromNamespaceAndPath("create", "block/deployer/" + name));
    }
}
