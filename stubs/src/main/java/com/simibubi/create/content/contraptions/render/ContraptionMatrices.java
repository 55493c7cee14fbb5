// Stand-in for Create's ContraptionMatrices: keeps the models drawn for a contraption.
package com.simibubi.create.content.contraptions.render;

import java.util.ArrayList;
import java.util.List;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

public class ContraptionMatrices {
    public final List<PartialModel> drawn = new ArrayList<>();
}
