/*
 * Checks that the mod loads through ForgeStart and that the TOML it creates in the world's
 * serverconfig folder holds the default values, using the shared LoadChecks helpers.
 */
package com.zalrerix.mongolians.forge;

import com.zalrerix.mongolians.LoadChecks;
import com.zalrerix.mongolians.TestServer;

import java.nio.file.Path;

import net.minecraftforge.fml.ForgeStart;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MongoliansForgeTest {
    @Test
    void loadsThroughTheForgeStartWithItsServerConfigAndEndTick(@TempDir Path world) throws Exception {
        try (TestServer t = new TestServer(ForgeStart.load(world))) {
            LoadChecks.assertLoaded(t);
            LoadChecks.assertTomlDefaults(world.resolve("serverconfig/mongolians-server.toml"));
        }
    }
}
