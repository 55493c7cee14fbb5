// Stand-in for Create's DeployerFakePlayer: the player a deployer acts as.
package com.simibubi.create.content.kinetics.deployer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class DeployerFakePlayer extends ServerPlayer {
    public DeployerFakePlayer(ServerLevel level) {
        super(level);
    }
}
