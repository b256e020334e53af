/*
 * Checks how the Fabric start reads config/mongolians-server.properties. Valid edited values are
 * used, values that fail to parse keep their defaults, and keys left out keep their defaults. The
 * file on disk is left exactly as written, and starting the same server again rereads it. The file
 * sits under the working directory and is shared with other tests, so the finally block deletes
 * it.
 */
package com.zalrerix.mongolians.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalrerix.mongolians.Mongolians;
import com.zalrerix.mongolians.TestServer;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.impl.FabricStart;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FabricServerConfigTest {
    private static final Path CONFIG = Path.of("config", "mongolians-server.properties");

    @Test
    void editedValuesAreUsedBadNumbersAndMissingKeysKeepTheirDefaultsAndEachStartRereads(@TempDir Path world) throws Exception {
        // Trace: minTraderCooldown 1.5 and maxTraderCooldown lots are not usable, so they stay at
        // 120000 and 240000. mountedGenghisChance NaN stays at 0.25, and the absent
        // mountedSoldierChance stays at 0.15. announceInvasions ends up true and
        // enableMongolTraders FALSE ends up false.
        String edited = "maxInvasionSize=20\nminInvasionCooldown=30000\nmaxInvasionCooldown=30000\n"
                + "minTraderCooldown=1.5\nmaxTraderCooldown=lots\noccupiedVillageChance=0.5\n"
                + "mountedGenghisChance=NaN\nannounceInvasions=yes\nenableMongolTraders=FALSE\n";
        Files.createDirectories(CONFIG.getParent());
        Files.writeString(CONFIG, edited);
        try {
            MinecraftServer server = FabricStart.load(world);
            try (TestServer t = new TestServer(server)) {
                assertEquals(20, Mongolians.config().maxInvasionSize);
                assertEquals(0.5, Mongolians.config().occupiedVillageChance);
                assertEquals(120_000, Mongolians.config().minTraderCooldown);
                assertEquals(240_000, Mongolians.config().maxTraderCooldown);
                assertEquals(0.15, Mongolians.config().mountedSoldierChance);
                assertEquals(0.25, Mongolians.config().mountedGenghisChance);
                assertTrue(Mongolians.config().announceInvasions);
                assertFalse(Mongolians.config().enableMongolTraders);
                t.tick(200);
                // Min and max invasion cooldown are both 30000, so the schedule set at tick 200
                // must be exactly 30200. That proves both edited cooldowns were applied.
                assertEquals(200 + 30_000, t.data().player(t.player.getUUID()).nextInvasionTick);
                assertEquals(edited, Files.readString(CONFIG));
            }
            // A file holding only maxInvasionSize shows the reread. After server.start the size is
            // 30, and minInvasionCooldown falls back to 72000 rather than keeping the earlier
            // 30000.
            Files.writeString(CONFIG, "maxInvasionSize=30\n");
            server.start();
            assertEquals(30, Mongolians.config().maxInvasionSize);
            assertEquals(72_000, Mongolians.config().minInvasionCooldown);
            server.stop();
        } finally {
            Files.deleteIfExists(CONFIG);
        }
    }
}
