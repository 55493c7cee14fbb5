/*
 * Keeps the physics flag consistent while a movement context is serialised and rebuilt. Before
 * writeToNBT runs, a context flagged in either tag gets the flag written into both tags, and USE
 * into the block-entity Mode. After readNBT returns, a flag found in the moving data is copied
 * back into the block-entity data together with USE.
 */
package com.braterel.mixin;

import com.simibubi.create.content.contraptions.Contraption;
import com.simibubi.create.content.contraptions.behaviour.MovementContext;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(MovementContext.class)
public abstract class MovementContextMixin {

    /**
     * Runs at HEAD so the tags are updated before the original method writes them into the given
     * tag.
     */
    @Inject(method = "writeToNBT", at = @At("HEAD"), remap = false)
    private void physics_deployer$writePhysicsModeToMovingData(CompoundTag tag, CallbackInfoReturnable<CompoundTag> cir) {
        MovementContext context = (MovementContext) (Object) this;
        if (!physics_deployer$isPhysicsMode(context)) {
            return;
        }

        // The flag is written even if it came only from block-entity data, so it is also present
        // in data.
        context.data.putBoolean("PhysicsMode", true);

        if (context.blockEntityData != null) {
            context.blockEntityData.putBoolean("PhysicsMode", true);
            context.blockEntityData.putString("Mode", "USE");
        }
    }

    @Inject(method = "readNBT", at = @At("RETURN"), remap = false)
    private static void physics_deployer$readPhysicsModeFromMovingData(
            Level level,
            StructureTemplate.StructureBlockInfo info,
            CompoundTag tag,
            Contraption contraption,
            CallbackInfoReturnable<MovementContext> cir
    ) {
        // The freshly built context that readNBT returns; the hook adjusts it in place.
        MovementContext context = cir.getReturnValue();
        // Needs the flag in the moving data and a block-entity tag to write into; otherwise the
        // context is left as read.
        if (context.data == null
                || !context.data.getBoolean("PhysicsMode")
                || context.blockEntityData == null) {
            return;
        }

        context.blockEntityData.putBoolean("PhysicsMode", true);
        context.blockEntityData.putString("Mode", "USE");
    }

    /**
     * Same rule as in DeployerMovementBehaviourMixin: true if either tag holds PhysicsMode as
     * true.
     */
    private static boolean physics_deployer$isPhysicsMode(MovementContext context) {
        if (context.blockEntityData != null && context.blockEntityData.getBoolean("PhysicsMode")) {
            return true;
        }

        return context.data != null && context.data.getBoolean("PhysicsMode");
    }
}
