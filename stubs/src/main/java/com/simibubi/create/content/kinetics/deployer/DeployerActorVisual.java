// Stand-in for Create's DeployerActorVisual: the hand it shows for a moving deployer.
package com.simibubi.create.content.kinetics.deployer;

import com.simibubi.create.content.contraptions.behaviour.MovementContext;
import com.simibubi.create.foundation.virtualWorld.VirtualRenderWorld;

import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import net.createmod.catnip.nbt.NBTHelper;

public class DeployerActorVisual {
    public final PartialModel hand;

    public DeployerActorVisual(VisualizationContext visualizationContext, VirtualRenderWorld renderWorld,
                               MovementContext context) {
        DeployerBlockEntity.Mode mode = NBTHelper.readEnum(context.blockEntityData, "Mode", DeployerBlockEntity.Mode.class);
        // Only the chosen hand is kept; Create's visual also builds the model instances it shows.
        hand = DeployerRenderer.getHandPose(mode);
    }
}
