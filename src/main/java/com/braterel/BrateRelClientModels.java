/*
 * Holds the extra deployer hand model and chooses which hand model to draw: the physics hand when
 * any given tag has PhysicsMode set, otherwise punching or pointing by the mode's enum name.
 */
package com.braterel;

import com.simibubi.create.AllPartialModels;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

public final class BrateRelClientModels {
	public static final PartialModel DEPLOYER_HAND_PHYSICS =
			PartialModel.of(ResourceLocation.fromNamespaceAndPath("create", "block/deployer/hand_physics"));

	private BrateRelClientModels() {
	}

	public static void init() {
		// Triggers static initialization of the partial models.
	}

	/**
	 * Null tags are skipped, and a mode that is not an enum falls back to pointing; for example, a
	 * USE mode with no flagged tags gives the pointing hand.
	 */
	public static PartialModel getHandPose(Object mode, CompoundTag... tags) {
		for (CompoundTag tag : tags) {
			if (tag != null && tag.getBoolean("PhysicsMode")) {
				return DEPLOYER_HAND_PHYSICS;
			}
		}

		return mode instanceof Enum<?> modeEnum && "PUNCH".equals(modeEnum.name())
				? AllPartialModels.DEPLOYER_HAND_PUNCHING
				: AllPartialModels.DEPLOYER_HAND_POINTING;
	}
}
