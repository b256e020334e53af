/*
 * Checks that the level command stores values up to 1000 and rejects 1001 while keeping the old
 * value. It also checks that status fails from the console but answers a player with figures drawn
 * from the saved progress.
 */
package com.zalrerix.mongolians.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalrerix.mongolians.TestServer;
import com.zalrerix.mongolians.world.MongoliansSavedData;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MongoliansCommandsTest {
    @Test
    void levelIsBoundedAndStoredAndStatusAnswersOnlyAPlayer(@TempDir Path world) {
        try (TestServer t = TestServer.fabric(world)) {
            // The same progress object is read after each command, so the commands must update it
            // in place.
            MongoliansSavedData.PlayerProgress progress = t.data().player(t.player.getUUID());
            // Two hundred ticks let the first-sighting cooldown be set before status reports it.
            t.tick(200);
            assertEquals(5, t.run("mongolians level Steve 5"));
            assertEquals(5, progress.invasionLevel);
            // The argument parser rejects 1001, so the command returns 0 and the stored level
            // stays 5.
            assertEquals(0, t.run("mongolians level Steve 1001"));
            assertTrue(t.output().contains("Integer must not be more than 1000, found 1001"));
            assertEquals(5, progress.invasionLevel);

            assertEquals(0, t.run("mongolians status"));
            assertTrue(t.output().contains("[Console] Error: This command requires a player"));
            assertEquals(1, t.run("execute as Steve run mongolians status"));
            long now = t.level().getGameTime();
            // Cooldowns show the remaining ticks, floored at zero. For example, a next tick of
            // 100200 at game time 200 prints 100000.
            assertTrue(t.output().contains("[Chat -> Steve] Mongolians: level=5, genghisDefeats=0, cooldownTicks="
                    + Math.max(0, progress.nextInvasionTick - now) + ", traderCooldownTicks=" + Math.max(0, progress.nextTraderTick - now)
                    + ", active=none, processedVillages=0"), t.output());
        }
    }
}
