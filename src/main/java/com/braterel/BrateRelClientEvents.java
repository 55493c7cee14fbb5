/*
 * Client-only mod-bus listeners that make sure the physics hand partial model exists and is handed
 * to the model baker, so it can be drawn in place of the deployer's usual hand.
 */
package com.braterel;

import net.minecraft.client.resources.model.ModelResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ModelEvent;

@EventBusSubscriber(modid = BrateRel.MOD_ID, bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class BrateRelClientEvents {
    private BrateRelClientEvents() {
    }

    @SubscribeEvent
    public static void clientSetup(FMLClientSetupEvent event) {
        BrateRelClientModels.init();
    }

    @SubscribeEvent
    public static void registerAdditionalModels(ModelEvent.RegisterAdditional event) {
        BrateRelClientModels.init();
        // Registering the location as a standalone model makes the baker load it even though no
        // block state refers to it.
        event.register(ModelResourceLocation.standalone(BrateRelClientModels.DEPLOYER_HAND_PHYSICS.modelLocation()));
    }
}
