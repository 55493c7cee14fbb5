/*
 * Replaces the hand model chosen when a deployer's visual on a moving contraption is built, so a
 * deployer whose movement context carries the PhysicsMode flag shows the physics hand. The
 * original mode argument is passed through, so other deployers still get the punching or pointing
 * hand.
 */
package com.braterel.mixin;

import com.braterel.BrateRelClientModels;
import com.simibubi.create.content.contraptions.behaviour.MovementContext;
import com.simibubi.create.foundation.virtualWorld.VirtualRenderWorld;

import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(targets = "com.simibubi.create.content.kinetics.deployer.DeployerActorVisual")
public abstract class DeployerActorVisualMixin {
    @Redirect(
            method = "<init>",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/simibubi/create/content/kinetics/deployer/DeployerRenderer;getHandPose(Lcom/simibubi/create/content/kinetics/deployer/DeployerBlockEntity$Mode;)Ldev/engine_room/flywheel/lib/model/baked/PartialModel;"
            ),
            remap = false
    )
    private PartialModel physics_deployer$getPhysicsHandPose(
            @Coerce Object mode,
            VisualizationContext visualizationContext,
            VirtualRenderWorld renderWorld,
            MovementContext context
    ) {
        // Block entity data is checked before context data, and either flagged tag selects the
        // physics hand.
        return BrateRelClientModels.getHandPose(mode, context.blockEntityData, context.data);
    }
}
