/*
 * Makes a moving deployer on a contraption act as a USE deployer when its movement data carries a
 * PhysicsMode flag, and passes any block it places to BrateRelPhysics.assemblePlacedBlock. Around
 * each activate call, the HEAD hook records block states at the deployer position and its
 * neighbours. The RETURN hook compares them against the world to find the first air position that
 * became solid. The two instance lists carry that snapshot between the hooks and are cleared
 * afterwards. The redirected handler call forces USE mode through a reflected
 * DeployerHandler.activate, first trying Sable sub-levels at the target. Schematic printing also
 * draws from the fake player's main inventory and keeps leftover materials in hand, and
 * writeExtraData copies the flag into both tags.
 */
package com.braterel.mixin;

import com.braterel.BrateRelPhysics;
import com.simibubi.create.AllItems;
import com.simibubi.create.content.contraptions.behaviour.MovementContext;
import com.simibubi.create.content.kinetics.base.DirectionalKineticBlock;
import com.simibubi.create.content.kinetics.deployer.DeployerBlockEntity;
import com.simibubi.create.content.kinetics.deployer.DeployerFakePlayer;
import com.simibubi.create.content.kinetics.deployer.DeployerHandler;
import com.simibubi.create.content.kinetics.deployer.DeployerMovementBehaviour;
import com.simibubi.create.foundation.item.ItemHelper;

import dev.ryanhcode.sable.Sable;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.IItemHandlerModifiable;
import net.neoforged.neoforge.items.wrapper.CombinedInvWrapper;
import net.neoforged.neoforge.items.wrapper.PlayerMainInvWrapper;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(DeployerMovementBehaviour.class)
public abstract class DeployerMovementBehaviourMixin {

    /**
     * Reflected DeployerBlockEntity.mode, used for its declared type (the Mode enum); if the field
     * is missing, ExceptionInInitializerError stops this class from initialising.
     */
    @Unique
    private static final Field physics_deployer$MODE_FIELD = physics_deployer$findModeField();

    /**
     * Must stay below MODE_FIELD: static initialisers run in textual order and findMode reads
     * MODE_FIELD, which would still be null if declared later.
     */
    @Unique
    private static final Object physics_deployer$USE_MODE = physics_deployer$findMode("USE");

    /**
     * Also depends on MODE_FIELD being initialised first, since its type is the last parameter
     * type in the method lookup.
     */
    @Unique
    private static final Method physics_deployer$ACTIVATE_METHOD = physics_deployer$findActivateMethod();

    /**
     * Positions snapshotted at activate HEAD and read at RETURN; null means no physics activation
     * is pending.
     */
    @Unique
    private List<BlockPos> physics_deployer$activationCandidates;

    /**
     * Parallel to activationCandidates: index i holds the state of candidate i before the original
     * activate ran.
     */
    @Unique
    private List<BlockState> physics_deployer$statesBeforeActivation;

    @Inject(method = "visitNewPosition", at = @At("HEAD"), remap = false)
    private void physics_deployer$treatPhysicsModeAsUse(
            MovementContext context,
            BlockPos pos,
            CallbackInfo ci
    ) {
        // Non-physics deployers keep their stored mode, and without block-entity data there is no
        // Mode string to rewrite.
        if (!physics_deployer$isPhysicsMode(context) || context.blockEntityData == null) {
            return;
        }

        // Runs at HEAD, so the Mode string already reads USE before any of the original
        // visitNewPosition code executes.
        context.blockEntityData.putString("Mode", "USE");
    }

    @Inject(method = "activate", at = @At("HEAD"), cancellable = true, remap = false)
    private void physics_deployer$capturePlacedBlockBeforeActivation(
            MovementContext context,
            BlockPos pos,
            DeployerFakePlayer player,
            @Coerce Object mode,
            CallbackInfo ci
    ) {
        // Cleared first so a non-physics or client-side call cannot leave a stale snapshot for the
        // RETURN hook to act on.
        physics_deployer$activationCandidates = null;
        physics_deployer$statesBeforeActivation = null;

        if (!physics_deployer$isPhysicsMode(context) || !(context.world instanceof ServerLevel serverLevel)) {
            return;
        }

        // For a deployer facing north at (0,64,0), this gives seven positions: (0,64,0),
        // (0,64,-1), (0,64,1), then down, up, west and east. States are read now, before the
        // deployer acts.
        physics_deployer$activationCandidates = physics_deployer$getPlacementCandidates(context, pos);
        physics_deployer$statesBeforeActivation = physics_deployer$activationCandidates.stream()
                .map(serverLevel::getBlockState)
                .toList();
    }

    @Inject(method = "activate", at = @At("RETURN"), remap = false)
    private void physics_deployer$assemblePlacedBlockAfterActivation(
            MovementContext context,
            BlockPos pos,
            DeployerFakePlayer player,
            @Coerce Object mode,
            CallbackInfo ci
    ) {
        // A null snapshot means HEAD skipped this call. If activate throws, this hook does not
        // run, but the next HEAD clears the fields.
        if (physics_deployer$activationCandidates == null
                || physics_deployer$statesBeforeActivation == null
                || !(context.world instanceof ServerLevel serverLevel)) {
            return;
        }

        // Candidate order decides priority: the deployer's own cell, then the facing and opposite
        // cells, then the other neighbours.
        for (int i = 0; i < physics_deployer$activationCandidates.size(); i++) {
            BlockPos candidate = physics_deployer$activationCandidates.get(i);
            BlockState oldState = physics_deployer$statesBeforeActivation.get(i);
            BlockState newState = serverLevel.getBlockState(candidate);
            // Only an air-to-non-air change counts, so swapping or breaking blocks triggers
            // nothing. The break limits assembly to one block per activation.
            if (oldState.isAir() && !newState.isAir()) {
                BrateRelPhysics.assemblePlacedBlock(serverLevel, candidate);
                break;
            }
        }

        // Reset so the next activate starts without a snapshot, even if this one assembled
        // nothing.
        physics_deployer$activationCandidates = null;
        physics_deployer$statesBeforeActivation = null;
    }

    @Redirect(
            method = "activate",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/simibubi/create/content/kinetics/deployer/DeployerHandler;"
                            + "activate(Lcom/simibubi/create/content/kinetics/deployer/DeployerFakePlayer;"
                            + "Lnet/minecraft/world/phys/Vec3;"
                            + "Lnet/minecraft/core/BlockPos;"
                            + "Lnet/minecraft/world/phys/Vec3;"
                            + "Lcom/simibubi/create/content/kinetics/deployer/DeployerBlockEntity$Mode;)V"
            ),
            remap = false
    )
    private void physics_deployer$activatePhysicsModeAsUse(
            DeployerFakePlayer player,
            Vec3 start,
            BlockPos target,
            Vec3 facing,
            @Coerce Object mode,
            MovementContext context,
            BlockPos pos,
            DeployerFakePlayer originalPlayer,
            @Coerce Object originalMode
    ) {
        // Physics mode discards whatever mode the caller computed and passes the reflected USE
        // constant, trying sub-levels first.
        if (physics_deployer$isPhysicsMode(context)) {
            physics_deployer$invokeActivateIncludingSubLevels(player, start, target, facing, physics_deployer$USE_MODE);
            return;
        }

        // Other deployers get the same call with their original mode, made through reflection
        // because the mode is only known as Object here.
        physics_deployer$invokeActivate(player, start, target, facing, mode);
    }

    @Redirect(
            method = "activateAsSchematicPrinter",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/simibubi/create/foundation/item/ItemHelper;"
                            + "extract(Lnet/neoforged/neoforge/items/IItemHandler;"
                            + "Ljava/util/function/Predicate;"
                            + "Lcom/simibubi/create/foundation/item/ItemHelper$ExtractionCountMode;"
                            + "IZ)Lnet/minecraft/world/item/ItemStack;"
            ),
            remap = false
    )
    private ItemStack physics_deployer$extractSchematicMaterialFromHeldItems(
            IItemHandler inventory,
            Predicate<ItemStack> predicate,
            ItemHelper.ExtractionCountMode mode,
            int amount,
            boolean simulate,
            MovementContext context,
            BlockPos pos,
            DeployerFakePlayer player,
            Level level,
            ItemStack schematic
    ) {
        // Non-physics deployers, and inventories that cannot be wrapped (CombinedInvWrapper takes
        // modifiable handlers), get the unchanged extraction.
        if (!physics_deployer$isPhysicsMode(context)
                || !(inventory instanceof IItemHandlerModifiable modifiableInventory)) {
            return ItemHelper.extract(inventory, predicate, mode, amount, simulate);
        }

        // The contraption inventory occupies the first slot indices and the fake player's main
        // inventory follows, so both sources can supply schematic material.
        CombinedInvWrapper combinedInventory = new CombinedInvWrapper(
                modifiableInventory,
                new PlayerMainInvWrapper(player.getInventory())
        );
        return ItemHelper.extract(combinedInventory, predicate, mode, amount, simulate);
    }

    @Inject(
            method = "tryDisposeOfExcess",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private void physics_deployer$keepSchematicMaterialsInHand(
            MovementContext context,
            CallbackInfo ci
    ) {
        // Only when the filter holds a schematic. Skipping disposal leaves materials in the fake
        // player's inventory, where the extraction redirect above can still reach them.
        if (physics_deployer$isPhysicsMode(context)
                && AllItems.SCHEMATIC.isIn(context.getFilterFromBE().item())) {
            ci.cancel();
        }
    }

    @Inject(method = "writeExtraData", at = @At("HEAD"), remap = false)
    private void physics_deployer$keepPhysicsModeInMovingData(MovementContext context, CallbackInfo ci) {
        if (context.blockEntityData == null) {
            return;
        }

        // Computed from either tag and written to both, so a flag set in one tag appears in both
        // when the deployer's data is saved for movement.
        boolean physicsMode = physics_deployer$isPhysicsMode(context);
        context.blockEntityData.putBoolean("PhysicsMode", physicsMode);
        context.data.putBoolean("PhysicsMode", physicsMode);
    }

    @Unique
    private boolean physics_deployer$isPhysicsMode(MovementContext context) {
        // Block-entity data is checked first. A missing key reads as false, so only an explicit
        // true in either tag counts.
        if (context.blockEntityData != null && context.blockEntityData.getBoolean("PhysicsMode")) {
            return true;
        }

        return context.data != null && context.data.getBoolean("PhysicsMode");
    }

    @Unique
    private List<BlockPos> physics_deployer$getPlacementCandidates(MovementContext context, BlockPos pos) {
        List<BlockPos> candidates = new ArrayList<>();
        // The deployer's own cell comes first so it wins when several cells change in one
        // activation.
        candidates.add(pos.immutable());

        // Facing-based candidates are added only when the state has FACING; otherwise the list is
        // the position plus its six neighbours.
        if (context.state.hasProperty(DirectionalKineticBlock.FACING)) {
            Direction facing = context.state.getValue(DirectionalKineticBlock.FACING);
            candidates.add(pos.relative(facing).immutable());
            candidates.add(pos.relative(facing.getOpposite()).immutable());
        }

        for (Direction direction : Direction.values()) {
            BlockPos candidate = pos.relative(direction).immutable();
            // Skips the facing and opposite cells already added, so no position appears twice and
            // the list has at most seven entries.
            if (!candidates.contains(candidate)) {
                candidates.add(candidate);
            }
        }

        return candidates;
    }

    @Unique
    private static Field physics_deployer$findModeField() {
        try {
            Field field = DeployerBlockEntity.class.getDeclaredField("mode");
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Unique
    private static Object physics_deployer$findMode(String modeName) {
        // Throws if the field type is not an enum; Enum.valueOf throws IllegalArgumentException
        // when no constant has this name.
        Class<? extends Enum> modeClass = physics_deployer$MODE_FIELD.getType().asSubclass(Enum.class);
        return Enum.valueOf(modeClass, modeName);
    }

    @Unique
    private static Method physics_deployer$findActivateMethod() {
        try {
            // Parameter types must match exactly. The last one comes from the mode field, so both
            // refer to the same enum class.
            Method method = DeployerHandler.class.getDeclaredMethod(
                    "activate",
                    DeployerFakePlayer.class,
                    Vec3.class,
                    BlockPos.class,
                    Vec3.class,
                    physics_deployer$MODE_FIELD.getType()
            );
            method.setAccessible(true);
            return method;
        } catch (NoSuchMethodException e) {
            throw new ExceptionInInitializerError(e);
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
            // The receiver is null because the method is invoked as static.
            physics_deployer$ACTIVATE_METHOD.invoke(null, player, start, target, facing, mode);
        } catch (ReflectiveOperationException e) {
            // Access and invocation failures are wrapped unchecked, so a failing activation
            // surfaces as an exception from the hook.
            throw new IllegalStateException("Could not activate moving deployer", e);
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
        Boolean handled = Sable.HELPER.runIncludingSubLevels(
                level,
                Vec3.atCenterOf(target),
                false,
                null,
                (subLevel, localTarget) -> {
                    // Shifts start by the same offset that maps target onto localTarget. For
                    // example, target (10,64,10) with localTarget (2,0,3) gives an offset of
                    // (8,64,7), so start (10.5,65,10.5) becomes (2.5,1,3.5).
                    Vec3 localStart = start.subtract(Vec3.atLowerCornerOf(target.subtract(localTarget)));
                    physics_deployer$invokeActivate(player, localStart, localTarget, facing, mode);
                    // A non-null result marks the target as handled, which prevents the
                    // plain-world activation below.
                    return Boolean.TRUE;
                }
        );

        // No sub-level handled the target, so activate in the plain world
        if (handled == null) {
            physics_deployer$invokeActivate(player, start, target, facing, mode);
        }
    }
}
