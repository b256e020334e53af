/*
 * Checks that after NeoForgeStart.load, but before a TestServer is built around the server,
 * Mongolians.config() throws IllegalStateException. Once the TestServer exists, the mod must
 * report loaded, and its TOML in serverconfig must hold the defaults.
 */
package com.zalrerix.mongolians.neoforge;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zalrerix.mongolians.LoadChecks;
import com.zalrerix.mongolians.Mongolians;
import com.zalrerix.mongolians.TestServer;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
import net.neoforged.fml.NeoForgeStart;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MongoliansNeoForgeTest {
    @Test
    void loadsThroughTheNeoForgeStartAndItsConfigOnlyOnceLoaded(@TempDir Path world) throws Exception {
        MinecraftServer server = NeoForgeStart.load(world);
        // The method reference lets assertThrows make the config call itself, so the exception is
        // caught and checked.
        assertThrows(IllegalStateException.class, Mongolians::config);
        try (TestServer t = new TestServer(server)) {
            LoadChecks.assertLoaded(t);
            LoadChecks.assertTomlDefaults(world.resolve("serverconfig/mongolians-server.toml"));
        }
    }
}
