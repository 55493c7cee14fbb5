/*
 * Adds a third, physics mode to the Create deployer's mode cycle and makes it persist, sync,
 * render and show in the goggle tooltip. In physics mode the stored mode is set to USE, activation
 * goes through Sable's helper so it can reach blocks on sub-levels, and a block the deployer
 * places within reach is passed to BrateRelPhysics.assemblePlacedBlock. The mode field and the
 * handler's activate method are found by reflection, once, when the class loads. Activation runs
 * in order: the HEAD hook records two candidate positions and their states, the redirected handler
 * call acts, and the RETURN hook compares states and clears the records.
 */
package com.braterel.mixin;

import com.braterel.BrateRelClientModels;
import com.braterel.BrateRelPhysics;
import com.braterel.PhysicsModeHolder;
import com.simibubi.create.content.kinetics.base.DirectionalKineticBlock;
import com.simibubi.create.content.kinetics.deployer.DeployerBlockEntity;
import com.simibubi.create.content.kinetics.deployer.DeployerFakePlayer;
import com.simibubi.create.content.kinetics.deployer.DeployerHandler;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;
import dev.ryanhcode.sable.Sable;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(DeployerBlockEntity.class)
public abstract class DeployerBlockEntityMixin implements PhysicsModeHolder {
    /**
     * This must be initialized before the activate lookup below, which uses this field's type as a
     * parameter type; static initializers run in textual order.
     */
    @Unique
    private static final Field physics_deployer$MODE_FIELD = physics_deployer$findModeField();
    @Unique
    private static final Method physics_deployer$ACTIVATE_METHOD = physics_deployer$findActivateMethod();
    /**
     * Saved and synced by the write and read hooks below, and read by ContraptionMixin through
     * PhysicsModeHolder.
     */
    @Unique
    private boolean physics_deployer$physicsMode;
    /**
     * Set at the head of activate and cleared at its return; it is index-aligned with the state
     * list below.
     */
    @Unique
    private List<BlockPos> physics_deployer$activationCandidates;

    @Unique
    private List<BlockState> physics_deployer$statesBeforeActivation;

    @Override
    public boolean brateRel$isPhysicsMode() {
        return physics_deployer$physicsMode;
    }

    @Override
    public void brateRel$setPhysicsMode(boolean physicsMode) {
        this.physics_deployer$physicsMode = physicsMode;
    }

    @Inject(method = "changeMode", at = @At("HEAD"), cancellable = true, remap = false)
    private void physics_deployer$cyclePhysicsMode(CallbackInfo ci) {
        // The cycle runs USE to PUNCH to physics (stored as USE) and back to plain USE; for
        // example, a PUNCH deployer turns physics on and switches to USE.
        if (physics_deployer$physicsMode) {
            physics_deployer$physicsMode = false;
            physics_deployer$setMode("USE");
        } else if ("PUNCH".equals(physics_deployer$getModeName())) {
            physics_deployer$physicsMode = true;
            physics_deployer$setMode("USE");
        } else {
            physics_deployer$setMode("PUNCH");
        }

        // Marking the block entity changed and sending data saves the new mode and syncs it to
        // clients.
        DeployerBlockEntity deployer = (DeployerBlockEntity) (Object) this;
        deployer.setChanged();
        deployer.sendData();

        // Cancelling skips Create's own toggle, which would otherwise change the mode a second
        // time.
        ci.cancel();
    }

    @Inject(method = "read", at = @At("TAIL"), remap = false)
    private void physics_deployer$readPhysicsMode(
            CompoundTag tag,
            HolderLookup.Provider registries,
            boolean clientPacket,
            CallbackInfo ci
    ) {
        // A missing key reads as false, so data without the flag loads in normal mode; physics
        // mode sets the mode back to USE in case the tag held another value.
        physics_deployer$physicsMode = tag.getBoolean("PhysicsMode");
        if (physics_deployer$physicsMode) {
            physics_deployer$setMode("USE");
        }
    }

    @Inject(method = "write", at = @At("TAIL"), remap = false)
    private void physics_deployer$writePhysicsMode(
            CompoundTag tag,
            HolderLookup.Provider registries,
            boolean clientPacket,
            CallbackInfo ci
    ) {
        // Running at TAIL lets this Mode value replace whatever the original write stored, keeping
        // saved and synced data in line with the flag.
        tag.putBoolean("PhysicsMode", physics_deployer$physicsMode);
        if (physics_deployer$physicsMode) {
            tag.putString("Mode", "USE");
        }
    }

    @Inject(method = "writeSafe", at = @At("TAIL"), remap = false)
    private void physics_deployer$writeSafePhysicsMode(CompoundTag tag, HolderLookup.Provider registries, CallbackInfo ci) {
        // Mirrors the write hook for writeSafe output, so that copy keeps the flag too.
        tag.putBoolean("PhysicsMode", physics_deployer$physicsMode);
        if (physics_deployer$physicsMode) {
            tag.putString("Mode", "USE");
        }
    }

    @Inject(method = "getHandPose", at = @At("HEAD"), cancellable = true, remap = false)
    private void physics_deployer$getPhysicsHandPose(CallbackInfoReturnable<PartialModel> cir) {
        // When physics mode is off, the hook returns without a value and Create's normal punch or
        // point choice runs.
        if (physics_deployer$physicsMode) {
            cir.setReturnValue(BrateRelClientModels.DEPLOYER_HAND_PHYSICS);
        }
    }

    @ModifyArg(
            method = "addToGoggleTooltip",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/simibubi/create/foundation/utility/CreateLang;translate(Ljava/lang/String;[Ljava/lang/Object;)Lnet/createmod/catnip/lang/LangBuilder;",
                    ordinal = 1
            ),
            index = 0,
            remap = false
    )
    private String physics_deployer$showPhysicsModeInGoggles(String key) {
        // ordinal 1 targets the second CreateLang.translate call in the method; only its key is
        // swapped, and its arguments are kept.
        return physics_deployer$physicsMode ? "tooltip.deployer.physics" : key;
    }

    @Redirect(
            method = "activate",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/simibubi/create/content/kinetics/deployer/DeployerHandler;activate(Lcom/simibubi/create/content/kinetics/deployer/DeployerFakePlayer;Lnet/minecraft/world/phys/Vec3;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/phys/Vec3;Lcom/simibubi/create/content/kinetics/deployer/DeployerBlockEntity$Mode;)V"
            ),
            remap = false
    )
    private void physics_deployer$activateIncludingSubLevels(
            DeployerFakePlayer player,
            Vec3 start,
            BlockPos target,
            Vec3 facing,
            @Coerce Object mode
    ) {
        // Normal deployers still call the same handler method, only through reflection, so their
        // activation keeps the original arguments.
        if (physics_deployer$physicsMode) {
            physics_deployer$invokeActivateIncludingSubLevels(player, start, target, facing, mode);
        } else {
            physics_deployer$invokeActivate(player, start, target, facing, mode);
        }
    }

    @Inject(method = "activate", at = @At("HEAD"), cancellable = true, remap = false)
    private void physics_deployer$capturePlacedBlockBeforeActivation(CallbackInfo ci) {
        // Cleared first, so a record from an earlier call is never compared by the return hook,
        // including on clients or when physics mode is off.
        physics_deployer$activationCandidates = null;
        physics_deployer$statesBeforeActivation = null;

        DeployerBlockEntity deployer = (DeployerBlockEntity) (Object) this;
        if (!physics_deployer$physicsMode || !(deployer.getLevel() instanceof ServerLevel serverLevel)) {
            return;
        }

        Direction facing = deployer.getBlockState().getValue(DirectionalKineticBlock.FACING);
        // The candidates are two and three blocks ahead in the facing direction; for example,
        // facing north from 0,64,0 they are 0,64,-2 and 0,64,-3.
        List<BlockPos> candidates = List.of(
                deployer.getBlockPos().relative(facing, 2),
                deployer.getBlockPos().relative(facing, 3)
        );
        physics_deployer$activationCandidates = candidates;
        // States are taken before activation so the return hook can tell which candidate went from
        // air to a block.
        physics_deployer$statesBeforeActivation = candidates.stream().map(serverLevel::getBlockState).toList();
    }

    @Inject(method = "activate", at = @At("RETURN"), remap = false)
    private void physics_deployer$assemblePlacedBlockAfterActivation(CallbackInfo ci) {
        DeployerBlockEntity deployer = (DeployerBlockEntity) (Object) this;
        // Null lists mean the head hook did not record this call, so nothing is compared.
        if (!physics_deployer$physicsMode
                || !(deployer.getLevel() instanceof ServerLevel serverLevel)
                || physics_deployer$activationCandidates == null
                || physics_deployer$statesBeforeActivation == null) {
            return;
        }

        for (int i = 0; i < physics_deployer$activationCandidates.size(); i++) {
            BlockPos pos = physics_deployer$activationCandidates.get(i);
            BlockState oldState = physics_deployer$statesBeforeActivation.get(i);
            BlockState newState = serverLevel.getBlockState(pos);
            // Candidates are checked nearest first, and break stops the loop so at most one block
            // is assembled per activation.
            if (oldState.isAir() && !newState.isAir()) {
                BrateRelPhysics.assemblePlacedBlock(serverLevel, pos);
                break;
            }
        }

        // Clearing drops the recorded positions and states so they are not reused by a later call.
        physics_deployer$activationCandidates = null;
        physics_deployer$statesBeforeActivation = null;
    }

    @Unique
    private String physics_deployer$getModeName() {
        try {
            // The field holds a constant of the deployer's mode enum, so its name is compared as
            // text.
            return ((Enum<?>) physics_deployer$MODE_FIELD.get(this)).name();
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Could not read deployer mode", e);
        }
    }

    @Unique
    private void physics_deployer$setMode(String modeName) {
        try {
            // Enum.valueOf throws IllegalArgumentException for a name that is not a constant of
            // the mode enum; only USE and PUNCH are passed here.
            Class<? extends Enum> modeClass = physics_deployer$MODE_FIELD.getType().asSubclass(Enum.class);
            physics_deployer$MODE_FIELD.set(this, Enum.valueOf(modeClass, modeName));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Could not set deployer mode", e);
        }
    }

    @Unique
    private static Method physics_deployer$findActivateMethod() {
        try {
            // The mode field's type is used as the last parameter, so the mode enum type need not
            // be named in source.
            Method method =
                    DeployerHandler.class.getDeclaredMethod(
                            "activate",
                            DeployerFakePlayer.class,
                            Vec3.class,
                            BlockPos.class,
                            Vec3.class,
                            physics_deployer$MODE_FIELD.getType());
            method.setAccessible(true);
            return method;
        } catch (NoSuchMethodException e) {
            // A failed lookup aborts class initialization, so a missing member surfaces when the
            // class loads rather than at the first activation.
            throw new ExceptionInInitializerError(e);
        }
    }

    @Unique
    private static void physics_deployer$invokeActivateIncludingSubLevels(
            DeployerFakePlayer player,
            Vec3 start,
            BlockPos target,
            Vec3 facing,
            Object mode
    ) {
        ServerLevel level = player.serverLevel();
        // The callback retargets activation to the positions local to the sub-level.
        Boolean handled = Sable.HELPER.runIncludingSubLevels(
                level,
                Vec3.atCenterOf(target),
                false,
                null,
                (subLevel, localTarget) -> {
                    // The start point is shifted by the same offset that moved target to
                    // localTarget; for example, target 10,64,0 with localTarget 2,5,0 moves start
                    // by -8,-59,0, while facing stays unchanged.
                    Vec3 localStart = start.subtract(Vec3.atLowerCornerOf(target.subtract(localTarget)));
                    physics_deployer$invokeActivate(player, localStart, localTarget, facing, mode);
                    return Boolean.TRUE;
                });

        // When the helper returns null, activation runs once in the ordinary level with the
        // original coordinates.
        if (handled == null) {
            physics_deployer$invokeActivate(player, start, target, facing, mode);
        }
    }

    @Unique
    private static void physics_deployer$invokeActivate(
            DeployerFakePlayer player,
            Vec3 start,
            BlockPos target,
            Vec3 facing,
            Object mode
    ) {
        try {
            // The handler method is static, so the receiver is null; exceptions it throws arrive
            // wrapped in a ReflectiveOperationException and are rethrown as IllegalStateException.
            physics_deployer$ACTIVATE_METHOD.invoke(null, player, start, target, facing, mode);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not activate deployer", e);
        }
    }

    @Unique
    private static Field physics_deployer$findModeField() {
        try {
            // Create's mode field is looked up by name, so if that name is absent, initialization
            // fails through the error below.
            Field field = DeployerBlockEntity.class.getDeclaredField("mode");
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            throw new ExceptionInInitializerError(e);
        }
    }
}
