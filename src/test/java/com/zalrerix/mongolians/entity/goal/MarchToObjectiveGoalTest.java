/*
 * Checks that a recovery waypoint set by recoverToward survives the next tick of
 * MarchToObjectiveGoal instead of being replaced at once by a path back to the objective. The
 * warrior is assigned an invasion objective 40 blocks along x and added to the level. The server
 * is never ticked, so only the direct calls start, tick, recoverToward and tick move the goal, in
 * that order.
 */
package com.zalrerix.mongolians.entity.goal;

import static org.junit.jupiter.api.Assertions.*;

import com.zalrerix.mongolians.TestServer;
import com.zalrerix.mongolians.entity.MongolEntityTypes;
import com.zalrerix.mongolians.entity.MongolWarriorEntity;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntitySpawnReason;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MarchToObjectiveGoalTest {
    @Test
    void recoveryWaypointIsKeptUntilTheNextRepath(@TempDir Path world) {
        try (TestServer test = TestServer.fabric(world)) {
            MongolWarriorEntity warrior = MongolEntityTypes.warrior().create(test.level(), EntitySpawnReason.EVENT);
            warrior.snapTo(0.5, 65, 0.5, 0, 0);
            BlockPos objective = new BlockPos(40, 65, 0);
            warrior.assignInvasion(UUID.randomUUID(), test.player.getUUID(), objective, false);
            test.level().addFreshEntity(warrior);
            MarchToObjectiveGoal goal = new MarchToObjectiveGoal(warrior, 1.0);
            goal.start();
            goal.tick();
            // After the first tick the navigation path ends at the objective itself, which gives a
            // baseline to compare the waypoint against.
            assertEquals(objective, warrior.getNavigation().getPath().getTarget());
            // recoverToward must swap in a path to a different block. The following tick must
            // leave that path in place.
            goal.recoverToward(objective);
            BlockPos waypoint = warrior.getNavigation().getPath().getTarget();
            assertNotEquals(objective, waypoint);
            goal.tick();
            assertEquals(waypoint, warrior.getNavigation().getPath().getTarget(), "the waypoint is held, not dropped at once");
        }
    }
}
