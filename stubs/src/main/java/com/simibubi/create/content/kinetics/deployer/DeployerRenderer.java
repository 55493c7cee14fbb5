// Stand-in for Create's DeployerRenderer: picks the hand drawn for a deployer on a contraption.
package com.simibubi.create.content.kinetics.deployer;

import com.simibubi.create.AllPartialModels;
import com.simibubi.create.content.contraptions.behaviour.MovementContext;
import com.simibubi.create.content.contraptions.render.ContraptionMatrices;
import com.simibubi.create.foundation.virtualWorld.VirtualRenderWorld;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import net.createmod.catnip.nbt.NBTHelper;
import net.minecraft.client.renderer.MultiBufferSource;

public class DeployerRenderer {
    static PartialModel getHandPose(DeployerBlockEntity.Mode mode) {
        return mode == DeployerBlockEntity.Mode.PUNCH
                ? AllPartialModels.DEPLOYER_HAND_PUNCHING
                : AllPartialModels.DEPLOYER_HAND_POINTING;
    }

    /**
     * Draws nothing, unlike Create: it ignores renderWorld and buffer and only records the chosen
     * hand model in matrices.drawn.
     */
    public static void renderInContraption(MovementContext context, VirtualRenderWorld renderWorld,
                                           ContraptionMatrices matrices, MultiBufferSource buffer) {
        DeployerBlockEntity.Mode mode = NBTHelper.readEnum(context.blockEntityData, "Mode", DeployerBlockEntity.Mode.class);
        matrices.drawn.add(getHandPose(mode));
    }
}
