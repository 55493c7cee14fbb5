// Stand-in for Create's DirectionalKineticBlock: its facing property.
package com.simibubi.create.content.kinetics.base;

import net.minecraft.world.level.block.state.properties.DirectionProperty;

public abstract class DirectionalKineticBlock {
    public static final DirectionProperty FACING = new DirectionProperty();
}
