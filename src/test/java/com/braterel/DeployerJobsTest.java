/*
 * Checks that a downward-facing deployer gains a physics mode between PUNCH and USE, and that this
 * mode survives saving, loading, contraption moves and rendering. JUnit makes a new instance for
 * each test, so every test starts with a fresh server level, a deployer at y 64, and a movement
 * behaviour and fake player for contraption actors. Helpers do the shared steps: one wrenches the
 * deployer into physics mode, one hands out stone, one assembles a contraption, and one finds
 * where a world position landed inside a sub-level. Physics mode is expected to be saved as Mode
 * USE together with a true PhysicsMode flag.
 */
package com.braterel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.AllItems;
import com.simibubi.create.AllPartialModels;
import com.simibubi.create.content.contraptions.Contraption;
import com.simibubi.create.content.contraptions.StructureTransform;
import com.simibubi.create.content.contraptions.behaviour.MovementContext;
import com.simibubi.create.content.contraptions.render.ContraptionMatrices;
import com.simibubi.create.content.kinetics.base.DirectionalKineticBlock;
import com.simibubi.create.content.kinetics.deployer.DeployerActorVisual;
import com.simibubi.create.content.kinetics.deployer.DeployerBlockEntity;
import com.simibubi.create.content.kinetics.deployer.DeployerFakePlayer;
import com.simibubi.create.content.kinetics.deployer.DeployerMovementBehaviour;
import com.simibubi.create.content.kinetics.deployer.DeployerRenderer;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;
import dev.ryanhcode.sable.Sable;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.items.IItemHandler;

import org.junit.jupiter.api.Test;

import standin.ClientStart;

/**
 * Each feature, woven by the agent, on a deployer that faces down onto the target two blocks below.
 */
class DeployerJobsTest {
    private static final Block STONE = new Block("minecraft:stone", null);
    private static final BlockItem STONE_ITEM = new BlockItem(STONE);
    private final ServerLevel level = new ServerLevel();
    /**
     * The deployer faces down, and DeployerBlockEntity.activate clicks
     * worldPosition.relative(facing, 2), so from y 64 it acts on target at y 62.
     */
    private final BlockPos origin = new BlockPos(0, 64, 0);
    private final BlockPos target = new BlockPos(0, 62, 0);
    /**
     * Field initialisers run in order, so level exists before this call places the deployer into
     * it.
     */
    private final DeployerBlockEntity deployer = deployer(origin);
    private final DeployerMovementBehaviour behaviour = new DeployerMovementBehaviour();
    /**
     * Only contraption actors use this player, through assemble; a deployer standing in the world
     * uses its own getPlayer.
     */
    private final DeployerFakePlayer player = new DeployerFakePlayer(level);
    /**
     * Stays null until assemble runs; placedBackInPhysicsMode and the printer tests read it
     * afterwards.
     */
    private Contraption contraption;

    private DeployerBlockEntity deployer(BlockPos pos) {
        // setBlockAndUpdate creates the block entity, and the next line casts it.
        level.setBlockAndUpdate(pos, AllBlocks.DEPLOYER.defaultBlockState().setValue(DirectionalKineticBlock.FACING, Direction.DOWN));
        return (DeployerBlockEntity) level.getBlockEntity(pos);
    }

    /** Wrenches the deployer from USE, through PUNCH, into physics mode. */
    private DeployerBlockEntity physicsMode() {
        // From USE, the first turn gives PUNCH and the second gives physics mode, as
        // wrenchCyclesUsePunchPhysicsUse expects.
        deployer.changeMode();
        deployer.changeMode();
        return deployer;
    }

    private static boolean isPhysicsMode(Object deployer) {
        // Throws ClassCastException if the deployer does not implement PhysicsModeHolder;
        // bootWeavesTheDeployerAndLoadsThePhysicsHandModel checks that it does.
        return ((PhysicsModeHolder) deployer).brateRel$isPhysicsMode();
    }

    /** Where a world position lies in the plot of the sub-level that holds it, or null. */
    private BlockPos inSubLevel(BlockPos pos) {
        // The callback returns the local position unchanged. Tests compare the result with null to
        // show that nothing was assembled.
        return Sable.HELPER.runIncludingSubLevels(level, Vec3.atCenterOf(pos), false, null, (subLevel, local) -> local);
    }

    private void give(DeployerFakePlayer holder, int slot, int stone) {
        // Replaces whatever the slot held. Slot 0 is the held slot by default, so stone put there
        // is what USE places, while slot 5 is only spare stock.
        holder.getInventory().items.set(slot, new ItemStack(STONE_ITEM, stone));
    }

    /** Assembles the deployer at the position onto a new contraption; its actor gets this test's player. */
    private MovementContext assemble(BlockPos at, boolean flagInMovingData) {
        // Each call builds a new contraption, so a second assemble in the same test replaces the
        // first one.
        contraption = new Contraption();
        contraption.assemble(level, at, List.of(at));
        // The deployer is the only block assembled, so it is the first and only actor.
        MovementContext context = contraption.getActors().get(0).getRight();
        // getPlayer in DeployerMovementBehaviour reuses temporaryData when it holds a
        // DeployerFakePlayer, so this test's player does the acting.
        context.temporaryData = player;
        // Sets the flag in the moving data apart from the captured block entity data, so tests can
        // check each source on its own.
        context.data.putBoolean("PhysicsMode", flagInMovingData);
        return context;
    }

    private boolean placedBackInPhysicsMode(BlockPos to) {
        // StructureTransform adds `to` to each local position, so the deployer at (0, 0, 0) goes
        // back exactly at `to`, and its stored tag is loaded into it.
        contraption.addBlocksToWorld(level, new StructureTransform(to));
        return isPhysicsMode(level.getBlockEntity(to));
    }

    @Test
    void bootWeavesTheDeployerAndLoadsThePhysicsHandModel() throws Exception {
        // Starts the client side and reads back the text of the physics hand model under its
        // standalone model location.
        String handModel = ClientStart.boot().get(ModelResourceLocation.standalone(
                ResourceLocation.fromNamespaceAndPath("create", "block/deployer/hand_physics")));

        assertTrue(PhysicsModeHolder.class.isAssignableFrom(DeployerBlockEntity.class));
        // The physics hand model's text must name the pointing hand model.
        assertTrue(handModel.contains("\"create:block/deployer/hand_pointing\""), handModel);
    }

    @Test
    void wrenchCyclesUsePunchPhysicsUse() {
        List<String> sent = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            deployer.changeMode();
            // Records the Mode and the flag that each turn sends to the client.
            sent.add(deployer.sentData.getString("Mode") + deployer.sentData.getBoolean("PhysicsMode"));
        }

        // Starting from USE, the turns give PUNCH, then physics mode (sent as USE plus flag), then
        // plain USE again.
        assertEquals(List.of("PUNCHfalse", "USEtrue", "USEfalse"), sent);
        // Each turn marks the block entity changed once, so three turns give three entries.
        assertEquals(3, level.changedBlockEntities.size());
    }

    @Test
    void physicsModeIsSavedAsUseAndLoadedBack() {
        CompoundTag saved = physicsMode().saveWithoutMetadata(null);
        CompoundTag safe = new CompoundTag();
        // The copy-safe form must carry the flag as well as the full save.
        deployer.writeSafe(safe, null);
        // A second deployer at target loads the saved tag, which shows the flag is read back and
        // not only written.
        DeployerBlockEntity loaded = deployer(target);
        loaded.loadWithComponents(saved, null);

        for (CompoundTag tag : List.of(saved, safe)) {
            assertTrue(tag.getBoolean("PhysicsMode"));
            // Both forms must store physics mode as USE with the flag set.
            assertEquals("USE", tag.getString("Mode"));
        }
        assertTrue(isPhysicsMode(loaded));
    }

    @Test
    void flagIsWrittenFalseReadFalseWhenMissingAndOnlyForDeployers() {
        // Saved in plain USE, before any turn, so the flag must be present and false.
        CompoundTag saved = deployer.saveWithoutMetadata(null);
        // Loading a tag without the flag must clear the physics mode that the two turns set.
        physicsMode().loadWithComponents(new CompoundTag(), null);
        // This block entity is not a deployer, so its save must not get the flag at all.
        SmartBlockEntity other = new SmartBlockEntity(target, STONE.defaultBlockState()) {
        };

        assertTrue(saved.contains("PhysicsMode") && !saved.getBoolean("PhysicsMode"));
        assertFalse(isPhysicsMode(deployer));
        assertFalse(other.saveWithoutMetadata(null).contains("PhysicsMode"));
    }

    @Test
    void gogglesShowPhysicsModeFromTheLangFile() throws Exception {
        // Booting loads the mod's lang file. Create's own keys stay untranslated here, so the
        // using line reads as its key, while the physics line resolves to text.
        ClientStart.boot();
        List<Component> normal = new ArrayList<>();
        deployer.addToGoggleTooltip(normal, false);
        List<Component> physics = new ArrayList<>();
        physicsMode().addToGoggleTooltip(physics, false);

        assertEquals("create.tooltip.deployer.using", normal.get(1).getString());
        // In physics mode the header stays first, and the second line names physics mode instead
        // of using or punching.
        assertEquals("create.tooltip.deployer.header", physics.get(0).getString());
        assertEquals("Physics Mode", physics.get(1).getString());
    }

    @Test
    void handShowsTheMode() {
        assertEquals(AllPartialModels.DEPLOYER_HAND_POINTING, deployer.getHandPose());
        deployer.changeMode();
        assertEquals(AllPartialModels.DEPLOYER_HAND_PUNCHING, deployer.getHandPose());
        deployer.changeMode();
        assertEquals(BrateRelClientModels.DEPLOYER_HAND_PHYSICS, deployer.getHandPose());

        // On a contraption, either flag source turns even a PUNCH deployer into the physics hand;
        // with both flags false the Mode decides.
        assertEquals(AllPartialModels.DEPLOYER_HAND_PUNCHING, contraptionHand("PUNCH", false, false));
        assertEquals(AllPartialModels.DEPLOYER_HAND_POINTING, contraptionHand("USE", false, false));
        assertEquals(BrateRelClientModels.DEPLOYER_HAND_PHYSICS, contraptionHand("PUNCH", true, false));
        assertEquals(BrateRelClientModels.DEPLOYER_HAND_PHYSICS, contraptionHand("PUNCH", false, true));
    }

    /** The hand drawn on a contraption, once the actor visual is seen to show the same. */
    private PartialModel contraptionHand(String mode, boolean flagInBlockEntityData, boolean flagInData) {
        CompoundTag blockEntityData = new CompoundTag();
        blockEntityData.putString("Mode", mode);
        blockEntityData.putBoolean("PhysicsMode", flagInBlockEntityData);
        MovementContext context = new MovementContext(level, new StructureBlockInfo(target, null, blockEntityData), null);
        context.data.putBoolean("PhysicsMode", flagInData);
        ContraptionMatrices matrices = new ContraptionMatrices();
        // Renders into the matrices, whose drawn list records the hand model as its first entry.
        DeployerRenderer.renderInContraption(context, null, matrices, null);

        // The actor visual must pick the same hand that the renderer drew.
        assertEquals(matrices.drawn.get(0), new DeployerActorVisual(null, null, context).hand);
        return matrices.drawn.get(0);
    }

    @Test
    void physicsDeployerAssemblesWhatItPlacesThenActsInsideThatSubLevel() {
        give(deployer.getPlayer(), 0, 8);
        // In physics mode the placed stone must leave the world and show up inside a sub-level, so
        // target itself is air afterwards.
        physicsMode().activate();
        assertTrue(level.getBlockState(target).isAir());
        assertEquals(STONE, level.getBlockState(inSubLevel(target)).getBlock());

        // Clicks the same world target again, which now lies inside the sub-level.
        deployer.activate();
        // The stone in the plot was clicked from above, so the new one stands on it, in the plot.
        assertEquals(STONE, level.getBlockState(inSubLevel(target).relative(Direction.UP)).getBlock());
        // Nothing may be placed in the world above target; the new stone goes only into the plot.
        assertTrue(level.getBlockState(target.relative(Direction.UP)).isAir());
    }

    @Test
    void useAndPunchActInTheWorldAndAssembleNothing() {
        give(deployer.getPlayer(), 0, 8);
        // In plain USE the stone stays in the world at target.
        deployer.activate();
        assertEquals(STONE, level.getBlockState(target).getBlock());
        deployer.changeMode();
        // PUNCH clears the stone just placed, and neither mode may create a sub-level.
        deployer.activate();

        assertTrue(level.getBlockState(target).isAir());
        assertNull(inSubLevel(target));
    }

    @Test
    void contraptionCarriesPhysicsModeAndPlacesItBack() {
        // The moving-data flag is false here, so assembly must carry the flag through the block
        // entity's saved tag.
        MovementContext context = assemble(physicsMode().getBlockPos(), false);
        CompoundTag stored = contraption.getBlocks().get(new BlockPos(0, 0, 0)).nbt();

        assertTrue(stored.getBoolean("PhysicsMode") && context.blockEntityData.getBoolean("PhysicsMode"));
        // On the contraption the stored Mode is still USE, with the flag beside it.
        assertEquals("USE", stored.getString("Mode"));
        assertTrue(placedBackInPhysicsMode(origin));
    }

    @Test
    void disassemblyTakesTheFlagFromMovingDataAndLeavesPunchAlone() {
        // A free spot away from origin, so the PUNCH deployer can be placed back without landing
        // on the block it came from.
        BlockPos elsewhere = new BlockPos(9, 64, 0);
        deployer.changeMode();
        assemble(origin, false);
        // A PUNCH deployer with no flag in either source must come back still in PUNCH.
        assertFalse(placedBackInPhysicsMode(elsewhere));
        assertEquals("PUNCH", level.getBlockEntity(elsewhere).saveWithoutMetadata(null).getString("Mode"));

        // Reassembles that deployer from its new spot, with the flag only in the moving data.
        // Placing it back at origin must now give physics mode.
        assemble(elsewhere, true);
        assertTrue(placedBackInPhysicsMode(origin));
    }

    @Test
    void movingDataKeepsTheFlagThroughSaveAndLoad() {
        // One turn gives PUNCH, so the captured block entity data says PUNCH, and physics mode is
        // set only by the moving-data flag.
        deployer.changeMode();
        CompoundTag saved = assemble(origin, true).writeToNBT(new CompoundTag());
        StructureBlockInfo info = contraption.getActors().get(0).getLeft();
        MovementContext loaded = MovementContext.readNBT(level, info, saved, contraption);
        MovementContext withoutBlockEntityData =
                MovementContext.readNBT(level, new StructureBlockInfo(info.pos(), info.state(), null), saved, contraption);

        // After loading, the flag from the moving data must also appear in the block entity data,
        // and the Mode there must read USE instead of PUNCH.
        assertTrue(loaded.data.getBoolean("PhysicsMode") && loaded.blockEntityData.getBoolean("PhysicsMode"));
        assertEquals("USE", loaded.blockEntityData.getString("Mode"));
        assertTrue(withoutBlockEntityData.data.getBoolean("PhysicsMode"));
        // Without captured block entity data, loading must keep the flag in the moving data and
        // leave blockEntityData null.
        assertNull(withoutBlockEntityData.blockEntityData);
    }

    @Test
    void movingPhysicsDeployerUsesThoughItSaysPunchAssemblesAndReachesIntoSubLevels() {
        deployer.changeMode();
        MovementContext context = assemble(origin, true);
        give(player, 0, 8);
        // The stored Mode is PUNCH, but the flag makes the actor place stone from slot 0. That
        // stone ends up assembled into a sub-level instead of the world.
        behaviour.visitNewPosition(context, target);
        assertTrue(level.getBlockState(target).isAir());
        assertEquals(STONE, level.getBlockState(inSubLevel(target)).getBlock());

        behaviour.visitNewPosition(context, target);
        // The second visit clicks the stone inside the plot from above, so the new stone lands one
        // block up, still in the plot.
        assertEquals(STONE, level.getBlockState(inSubLevel(target).relative(Direction.UP)).getBlock());
        assertTrue(level.getBlockState(target.relative(Direction.UP)).isAir());

        behaviour.writeExtraData(context);
        // Writing the extra data must keep the flag in both the block entity data and the moving
        // data.
        assertTrue(context.blockEntityData.getBoolean("PhysicsMode") && context.data.getBoolean("PhysicsMode"));
    }

    @Test
    void movingDeployerWithoutTheFlagPunches() {
        deployer.changeMode();
        MovementContext context = assemble(origin, false);
        // Puts stone at target so that the punch has something to break.
        level.setBlockAndUpdate(target, STONE.defaultBlockState());
        behaviour.visitNewPosition(context, target);

        assertTrue(level.getBlockState(target).isAir());
        assertNull(inSubLevel(target));
    }

    /** A printer whose schematic asks for stone; its player holds nothing and keeps 2 stone in slot 5. */
    private MovementContext schematicPrinter(boolean physicsMode) {
        // A schematic filter makes the actor work as a printer. Its "Block" entry is what
        // activateAsSchematicPrinter reads to pick the block to place.
        deployer.filter = new ItemStack(AllItems.SCHEMATIC.get(), 1);
        deployer.filter.tag.putString("Block", "minecraft:stone");
        MovementContext context = assemble(origin, physicsMode);
        // Slot 5 is not the held slot, so this stone is stock the printer may draw on, not an item
        // in hand.
        give(player, 5, 2);
        return context;
    }

    @Test
    void physicsPrinterTakesFromStorageThenFromThePlayerAndDisposesOfNothing() {
        MovementContext context = schematicPrinter(true);
        // One stone in storage: the first visit uses it, and the second visit must fall back to
        // the player.
        contraption.storage.insertItem(0, new ItemStack(STONE_ITEM, 1), false);
        behaviour.visitNewPosition(context, target);
        // Origin is air after assembly, so the printer can place there too.
        behaviour.visitNewPosition(context, origin);

        assertEquals(STONE, level.getBlockState(inSubLevel(target)).getBlock());
        assertEquals(STONE, level.getBlockState(inSubLevel(origin)).getBlock());
        assertTrue(contraption.storage.getStackInSlot(0).isEmpty());
        // The player's 2 stone drop to 1 and are not moved into storage, although they sit outside
        // the held slot.
        assertEquals(1, player.getInventory().items.get(5).getCount());
    }

    @Test
    void printerOutsidePhysicsModeOrWithAFixedStorageTakesFromTheStorageAlone() {
        MovementContext context = schematicPrinter(false);
        // The storage starts empty, so nothing is placed. Disposal then moves the player's 2 stone
        // from slot 5 into storage slot 0.
        behaviour.visitNewPosition(context, target);
        assertTrue(level.getBlockState(target).isAir());
        assertEquals(2, contraption.storage.getStackInSlot(0).getCount());

        context.data.putBoolean("PhysicsMode", true);
        give(player, 5, 2);
        // A storage with no slots, which takes nothing and yields nothing.
        contraption.storage = new IItemHandler() {
            public int getSlots() {
                return 0;
            }

            public ItemStack getStackInSlot(int slot) {
                return ItemStack.EMPTY;
            }

            public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
                return stack;
            }

            public ItemStack extractItem(int slot, int amount, boolean simulate) {
                return ItemStack.EMPTY;
            }
        };
        behaviour.visitNewPosition(context, target);
        assertTrue(level.getBlockState(target).isAir() && inSubLevel(target) == null);
        // Even with the flag set, a storage with no slots must keep the printer from using the
        // player's 2 stone.
        assertEquals(2, player.getInventory().items.get(5).getCount());
    }
}
