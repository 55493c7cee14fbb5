// Stand-in for Create's AllBlocks: the deployer, with its block entity.
package com.simibubi.create;

import com.simibubi.create.content.kinetics.deployer.DeployerBlockEntity;

import net.minecraft.world.level.block.Block;

public final class AllBlocks {
    public static final Block DEPLOYER = new Block("create:deployer", DeployerBlockEntity::new);

    private AllBlocks() {
    }
}
