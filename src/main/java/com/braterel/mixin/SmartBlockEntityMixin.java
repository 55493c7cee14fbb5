/*
 * Persists a deployer's physics flag in its block-entity data. Saving writes PhysicsMode and, when
 * it is true, sets Mode to USE. Loading reads the flag back through PhysicsModeHolder. Both hooks
 * run at TAIL, after the rest of the SmartBlockEntity method.
 */
package com.braterel.mixin;

import com.braterel.PhysicsModeHolder;
import com.simibubi.create.content.kinetics.deployer.DeployerBlockEntity;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(SmartBlockEntity.class)
public abstract class SmartBlockEntityMixin {

    @Inject(method = "saveAdditional", at = @At("TAIL"), remap = false)
    private void physics_deployer$savePhysicsMode(CompoundTag tag, HolderLookup.Provider registries, CallbackInfo ci) {
        // The mixin applies to every SmartBlockEntity, so this limits it to deployers that also
        // implement PhysicsModeHolder.
        if (!((Object) this instanceof DeployerBlockEntity) || !(this instanceof PhysicsModeHolder holder)) {
            return;
        }

        boolean physicsMode = holder.brateRel$isPhysicsMode();
        tag.putBoolean("PhysicsMode", physicsMode);
        if (physicsMode) {
            // Written at TAIL, so this Mode value replaces any Mode written earlier in
            // saveAdditional.
            tag.putString("Mode", "USE");
        }
    }

    @Inject(method = "loadAdditional", at = @At("TAIL"), remap = false)
    private void physics_deployer$loadPhysicsMode(CompoundTag tag, HolderLookup.Provider registries, CallbackInfo ci) {
        if (!((Object) this instanceof DeployerBlockEntity) || !(this instanceof PhysicsModeHolder holder)) {
            return;
        }

        // A missing key reads as false, so tags without PhysicsMode load with physics mode off.
        holder.brateRel$setPhysicsMode(tag.getBoolean("PhysicsMode"));
    }
}
