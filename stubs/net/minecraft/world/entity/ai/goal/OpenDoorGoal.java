// Stand-in for Minecraft's OpenDoorGoal (none is served); written from the mod's calls.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

/**
 * While a door-opening mob walks, a closed door in its block or the block ahead is opened; with
 * closeDoor it is shut again 20 ticks later.
 */
public class OpenDoorGoal extends Goal {
    private final Mob mob;
    private final boolean closeDoor;
    private BlockPos doorPos;
    private int closeCountdown;

    public OpenDoorGoal(Mob mob, boolean closeDoor) {
        this.mob = mob;
        this.closeDoor = closeDoor;
    }

    @Override
    public boolean canUse() {
        // Minecraft's goal also needs a horizontal collision and looks for the door among the
        // path's nodes; this stub only checks the feet block and the block ahead.
        if (!(mob.getNavigation() instanceof GroundPathNavigation navigation) || !navigation.canOpenDoors() || navigation.isDone()) return false;
        double yaw = Math.toRadians(mob.getYRot());
        BlockPos feet = mob.blockPosition();
        BlockPos ahead = BlockPos.containing(mob.getX() - Math.sin(yaw), mob.getY(), mob.getZ() + Math.cos(yaw));
        for (BlockPos pos : new BlockPos[] {feet, ahead}) {
            BlockState state = mob.level().getBlockState(pos);
            if (state.getBlock() instanceof DoorBlock && !DoorBlock.isOpen(state)) {
                doorPos = state.getValue(DoorBlock.HALF) == DoubleBlockHalf.UPPER ? pos.below() : pos;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean canContinueToUse() { return closeDoor && closeCountdown > 0; }

    @Override
    public void start() {
        closeCountdown = 20;
        setOpen(true);
    }

    @Override
    public void tick() { closeCountdown--; }

    @Override
    public void stop() {
        if (closeDoor && doorPos != null) setOpen(false);
        doorPos = null;
    }

    private void setOpen(boolean open) {
        for (BlockPos pos : new BlockPos[] {doorPos, doorPos.above()}) {
            BlockState state = mob.level().getBlockState(pos);
            // The block is set directly, without the sound and game event that Minecraft's door
            // opening makes.
            if (state.getBlock() instanceof DoorBlock && state.getValue(DoorBlock.OPEN) != open)
                mob.level().setBlock(pos, state.setValue(DoorBlock.OPEN, open), 10);
        }
    }
}
