/*
 * Starts the mod through Fabric with no config file present and checks that it loads. The
 * properties file it writes must hold one entry for each public instance field of
 * MongoliansConfig, and each entry must equal String.valueOf of that field's default.
 */
package com.zalrerix.mongolians.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zalrerix.mongolians.LoadChecks;
import com.zalrerix.mongolians.TestServer;
import com.zalrerix.mongolians.config.MongoliansConfig;

import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MongoliansFabricTest {
    private static final Path CONFIG = Path.of("config", "mongolians-server.properties");

    @Test
    void loadsThroughTheFabricStartAndWritesEveryDefault(@TempDir Path world) throws Exception {
        // Deleting first ensures the file read below was written by this start and is not left
        // over from another test.
        Files.deleteIfExists(CONFIG);
        try (TestServer t = TestServer.fabric(world)) {
            LoadChecks.assertLoaded(t);
            Properties written = new Properties();
            try (Reader reader = Files.newBufferedReader(CONFIG)) {
                written.load(reader);
            }
            MongoliansConfig defaults = MongoliansConfig.defaults();
            int fields = 0;
            for (Field field : MongoliansConfig.class.getFields()) {
                // Static fields are skipped because only instance fields are config values.
                if (Modifier.isStatic(field.getModifiers())) continue;
                fields++;
                assertEquals(String.valueOf(field.get(defaults)), written.getProperty(field.getName()), field.getName());
            }
            // The loop only looks keys up by field name, so this count check is what catches extra
            // keys in the file.
            assertEquals(fields, written.size());
        } finally {
            Files.deleteIfExists(CONFIG);
        }
    }
}
