/*
 * Carries a deployer's physics mode flag through a contraption's life, so the moving deployer and
 * the one placed back after disassembly stay in physics mode. When a block entity is captured, the
 * PhysicsMode flag and a USE mode are written into the captured NBT and into the contraption's
 * stored block info. Before blocks return to the world, every actor whose movement context holds
 * the flag is marked again in each tag it carries. Marking always sets Mode to USE alongside
 * PhysicsMode.
 */
package com.braterel.mixin;

import com.braterel.PhysicsModeHolder;
import com.simibubi.create.content.contraptions.Contraption;
import com.simibubi.create.content.contraptions.StructureTransform;
import com.simibubi.create.content.contraptions.behaviour.MovementContext;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.apache.commons.lang3.tuple.MutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Contraption.class)
public abstract class ContraptionMixin {
    @Shadow
    public abstract Map<BlockPos, StructureTemplate.StructureBlockInfo> getBlocks();

    @Shadow
    public abstract List<MutablePair<StructureTemplate.StructureBlockInfo, MovementContext>> getActors();

    @Shadow
    protected abstract BlockPos toLocalPos(BlockPos pos);

    @Inject(method = "getBlockEntityNBT", at = @At("RETURN"), remap = false)
    private void physics_deployer$copyPhysicsModeToCapturedNbt(
            Level level,
            BlockPos pos,
            CallbackInfoReturnable<CompoundTag> cir
    ) {
        // A null return means no block entity data was captured, so there is nothing to tag.
        CompoundTag tag = cir.getReturnValue();
        if (tag == null) {
            return;
        }

        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (blockEntity instanceof PhysicsModeHolder holder && holder.brateRel$isPhysicsMode()) {
            physics_deployer$markPhysicsMode(tag);
        }
    }

    @Inject(method = "addBlock", at = @At("TAIL"), remap = false)
    private void physics_deployer$copyPhysicsModeOnCapture(
            Level level,
            BlockPos pos,
            Pair<StructureTemplate.StructureBlockInfo, BlockEntity> pair,
            CallbackInfo ci
    ) {
        BlockEntity blockEntity = pair.getRight();
        if (!(blockEntity instanceof PhysicsModeHolder holder) || !holder.brateRel$isPhysicsMode()) {
            return;
        }

        // Both the pair's info and the entry stored under the local position are marked, since
        // they may hold separate tag objects; a missing entry is skipped.
        physics_deployer$markPhysicsMode(pair.getLeft().nbt());
        StructureTemplate.StructureBlockInfo blockInfo = getBlocks().get(toLocalPos(pos));
        if (blockInfo != null) {
            physics_deployer$markPhysicsMode(blockInfo.nbt());
        }
    }

    @Inject(method = "addBlocksToWorld", at = @At("HEAD"), remap = false)
    private void physics_deployer$copyPhysicsModeToDisassemblyNbt(
            Level level,
            StructureTransform transform,
            CallbackInfo ci
    ) {
        // Runs at HEAD, before any block is placed, so the NBT used to rebuild each deployer
        // already carries the flag.
        for (MutablePair<StructureTemplate.StructureBlockInfo, MovementContext> actor : getActors()) {
            MovementContext context = actor.getRight();
            if (!physics_deployer$isPhysicsMode(context)) {
                continue;
            }

            physics_deployer$markPhysicsMode(actor.getLeft().nbt());
            StructureTemplate.StructureBlockInfo blockInfo = getBlocks().get(context.localPos);
            if (blockInfo != null) {
                physics_deployer$markPhysicsMode(blockInfo.nbt());
            }

            if (context.blockEntityData != null) {
                physics_deployer$markPhysicsMode(context.blockEntityData);
            }

            // The context data is flagged too, because the actor visual's hand pose choice also
            // reads context.data.
            context.data.putBoolean("PhysicsMode", true);
        }
    }

    @Unique
    private static boolean physics_deployer$isPhysicsMode(MovementContext context) {
        // Either the block entity data or the context's own data may carry the flag, and either
        // one counts.
        if (context.blockEntityData != null && context.blockEntityData.getBoolean("PhysicsMode")) {
            return true;
        }

        return context.data != null && context.data.getBoolean("PhysicsMode");
    }

    @Unique
    private static void physics_deployer$markPhysicsMode(CompoundTag tag) {
        // Null tags are ignored, so callers can pass nbt() results without checking them.
        if (tag == null) {
            return;
        }

        tag.putBoolean("PhysicsMode", true);
        // Mode is set to USE to match the block entity's write hooks, which also store USE
        // whenever physics mode is on.
        tag.putString("Mode", "USE");
    }
}
