/*
 * Writes a Forge TOML server config into the world's serverconfig folder, with some values out of
 * range, one value of the wrong type and some keys missing. It then starts through ForgeStart and
 * checks both the values in use and the file afterwards. The assertions show the corrections:
 * maxInvasionSize 500 becomes 64, mountedSoldierChance -2.0 becomes 0.0, occupiedVillageChance 3.5
 * becomes 1.0 and minInvasionCooldown 5 becomes 24000. Valid values are kept, and
 * peacefulMongolVillageChance, which is left out, takes 0.20.
 */
package com.zalrerix.mongolians.forge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.zalrerix.mongolians.Mongolians;
import com.zalrerix.mongolians.TestServer;
import com.zalrerix.mongolians.config.MongoliansConfig;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraftforge.fml.ForgeStart;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ForgeServerConfigTest {
    @Test
    void valuesOutOfRangeAreCorrectedInTheFileAndUsedCorrected(@TempDir Path world) throws Exception {
        Path file = world.resolve("serverconfig/mongolians-server.toml");
        Files.createDirectories(file.getParent());
        Files.writeString(file, """
                debugLogging = true
                [invasions]
                maxInvasionSize = 500
                minInvasionCooldown = 5
                maxInvasionCooldown = 10
                mountedSoldierChance = -2.0
                announceInvasions = "maybe"
                [villages]
                occupiedVillageChance = 3.5
                [traders]
                enableMongolTraders = false
                """);
        // The TestServer wraps a server from ForgeStart.load instead of using TestServer.fabric,
        // so the Forge config path is the one exercised.
        try (TestServer t = new TestServer(ForgeStart.load(world))) {
            MongoliansConfig config = Mongolians.config();
            assertEquals(64, config.maxInvasionSize);
            assertEquals(0.0, config.mountedSoldierChance);
            assertEquals(1.0, config.occupiedVillageChance);
            assertTrue(config.announceInvasions);
            assertFalse(config.enableMongolTraders);
            assertTrue(config.debugLogging);
            assertEquals(0.20, config.peacefulMongolVillageChance);
            t.tick(200);
            // minInvasionCooldown 5 is raised to 24000, and the first schedule at tick 200 lands
            // at 24200. This shows that the written maximum of 10 did not pull the cooldown below
            // that.
            assertEquals(200 + 24_000, t.data().player(t.player.getUUID()).nextInvasionTick);
            Config toml;
            try (Reader reader = Files.newBufferedReader(file)) {
                toml = new TomlParser().parse(reader);
            }
            // Reading the TOML back proves the corrected values were written to disk and not only
            // applied in memory. Dotted keys address values inside the invasions, villages and
            // traders tables.
            assertEquals(64, (int) toml.get("invasions.maxInvasionSize"));
            assertEquals(24_000, (int) toml.get("invasions.minInvasionCooldown"));
            assertEquals(1.0, (double) toml.get("villages.occupiedVillageChance"));
            assertEquals(false, toml.get("traders.enableMongolTraders"));
            assertEquals(true, toml.get("debugLogging"));
        }
    }
}
