/*
 * Replaces the hand pose lookup used when a deployer renders inside a contraption, so the pose can
 * depend on the physics flag carried in the movement context. The redirect receives the mode the
 * original would have used, followed by the arguments of renderInContraption captured from the
 * enclosing call. It hands the mode and the context's two tags to
 * BrateRelClientModels.getHandPose.
 */
package com.braterel.mixin;

import com.braterel.BrateRelClientModels;
import com.simibubi.create.content.contraptions.behaviour.MovementContext;
import com.simibubi.create.content.contraptions.render.ContraptionMatrices;
import com.simibubi.create.content.kinetics.deployer.DeployerRenderer;
import com.simibubi.create.foundation.virtualWorld.VirtualRenderWorld;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import net.minecraft.client.renderer.MultiBufferSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(DeployerRenderer.class)
public abstract class DeployerRendererMixin {

    /**
     * Static like the enclosing render method; only context is used among the captured trailing
     * arguments.
     */
    @Redirect(
            method = "renderInContraption",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/simibubi/create/content/kinetics/deployer/DeployerRenderer;"
                            + "getHandPose(Lcom/simibubi/create/content/kinetics/deployer/"
                            + "DeployerBlockEntity$Mode;)Ldev/engine_room/flywheel/lib/model/baked/PartialModel;"
            ),
            remap = false
    )
    private static PartialModel physics_deployer$getPhysicsHandPose(
            @Coerce Object mode,
            MovementContext context,
            VirtualRenderWorld renderWorld,
            ContraptionMatrices matrices,
            MultiBufferSource buffer
    ) {
        // The original mode and both tags are passed on, so BrateRelClientModels can fall
        // back to the normal pose.
        return BrateRelClientModels.getHandPose(mode, context.blockEntityData, context.data);
    }
}
