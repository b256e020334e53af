/*
 * Reads the server settings from a properties file in the Fabric config directory into a
 * MongoliansConfig and publishes the validated result through a volatile static field that callers
 * read with current(). load() seeds a Properties object with the default values, overlays whatever
 * the file holds, then copies each key into a fresh defaults config through bool, integer and
 * decimal, which fall back to that field's default on unreadable text. When no file exists yet,
 * the seeded defaults are written out as a template. Until load() first runs, current() returns
 * the plain defaults.
 */
package com.zalrerix.mongolians.fabric;

import com.zalrerix.mongolians.Mongolians;
import com.zalrerix.mongolians.config.MongoliansConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;

final class FabricServerConfig {
    /**
     * Resolved once when the class initializes, so FabricLoader must already be available at that
     * point.
     */
    private static final Path PATH = FabricLoader.getInstance().getConfigDir()
            .resolve("mongolians-server.properties");
    /**
     * Volatile and replaced as a whole object by load(), so a thread calling current() sees either
     * the old config or the new one, never a half-filled one.
     */
    private static volatile MongoliansConfig current = MongoliansConfig.defaults();

    private FabricServerConfig() {}

    static MongoliansConfig current() {
        return current;
    }

    static void load() {
        // Starting from the defaults means a key missing from the file still has a value here, and
        // this same object is what gets written when the file is absent.
        Properties source = defaults();
        // A directory at PATH is not read, and because Files.exists is then true, nothing is
        // written either, so the config stays at defaults.
        if (Files.isRegularFile(PATH)) {
            try (InputStream input = Files.newInputStream(PATH)) {
                source.load(input);
            } catch (IOException exception) {
                Mongolians.LOGGER.error("Could not read Fabric server config {}", PATH, exception);
            }
        }

        // Each helper gets the default as its fallback, so one bad entry in the file reverts only
        // that field and leaves the others as read.
        MongoliansConfig config = MongoliansConfig.defaults();
        config.enableInvasions = bool(source, "enableInvasions", config.enableInvasions);
        config.enableHomeInvasions = bool(source, "enableHomeInvasions", config.enableHomeInvasions);
        config.enableVillageInvasions = bool(source, "enableVillageInvasions", config.enableVillageInvasions);
        config.enableOccupiedVillages = bool(source, "enableOccupiedVillages", config.enableOccupiedVillages);
        config.enablePeacefulMongolVillages =
                bool(source, "enablePeacefulMongolVillages", config.enablePeacefulMongolVillages);
        config.enablePeacefulVillageGolems =
                bool(source, "enablePeacefulVillageGolems", config.enablePeacefulVillageGolems);
        config.minInvasionCooldown = integer(source, "minInvasionCooldown", config.minInvasionCooldown);
        config.maxInvasionCooldown = integer(source, "maxInvasionCooldown", config.maxInvasionCooldown);
        config.occupiedVillageChance = decimal(source, "occupiedVillageChance", config.occupiedVillageChance);
        config.peacefulMongolVillageChance =
                decimal(source, "peacefulMongolVillageChance", config.peacefulMongolVillageChance);
        config.maxInvasionSize = integer(source, "maxInvasionSize", config.maxInvasionSize);
        config.allowGenghisRespawn = bool(source, "allowGenghisRespawn", config.allowGenghisRespawn);
        config.mongolsAttackVillagers = bool(source, "mongolsAttackVillagers", config.mongolsAttackVillagers);
        config.mongolsAttackIronGolems = bool(source, "mongolsAttackIronGolems", config.mongolsAttackIronGolems);
        config.announceInvasions = bool(source, "announceInvasions", config.announceInvasions);
        config.mountedGenghisChance = decimal(source, "mountedGenghisChance", config.mountedGenghisChance);
        config.mountedSoldierChance = decimal(source, "mountedSoldierChance", config.mountedSoldierChance);
        config.enableMongolTraders = bool(source, "enableMongolTraders", config.enableMongolTraders);
        config.minTraderCooldown = integer(source, "minTraderCooldown", config.minTraderCooldown);
        config.maxTraderCooldown = integer(source, "maxTraderCooldown", config.maxTraderCooldown);
        config.announceTraders = bool(source, "announceTraders", config.announceTraders);
        config.announcePeacefulVillages =
                bool(source, "announcePeacefulVillages", config.announcePeacefulVillages);
        config.debugLogging = bool(source, "debugLogging", config.debugLogging);

        // Readers get whatever validated() returns, not the raw parsed object.
        current = config.validated();
        // An existing file is never rewritten, so an operator's edits survive every later load().
        if (Files.exists(PATH)) return;

        try {
            // Creates the config directory first if it is missing; otherwise opening the output
            // stream would fail.
            Files.createDirectories(PATH.getParent());
            try (OutputStream output = Files.newOutputStream(PATH)) {
                // The file did not exist, so source still holds only the defaults from defaults()
                // and the template lists every key.
                source.store(output,
                        "Mongolians server-authoritative config. Cooldowns are ticks; 24000 = one Minecraft day.");
            }
        } catch (IOException exception) {
            Mongolians.LOGGER.error("Could not create Fabric server config {}", PATH, exception);
        }
    }

    /**
     * Its key names must match the ones read in load() exactly; a key set here but not read there
     * is written yet ignored, and a key read but not set here is left out of the template.
     */
    private static Properties defaults() {
        MongoliansConfig config = MongoliansConfig.defaults();
        Properties source = new Properties();
        source.setProperty("enableInvasions", Boolean.toString(config.enableInvasions));
        source.setProperty("enableHomeInvasions", Boolean.toString(config.enableHomeInvasions));
        source.setProperty("enableVillageInvasions", Boolean.toString(config.enableVillageInvasions));
        source.setProperty("enableOccupiedVillages", Boolean.toString(config.enableOccupiedVillages));
        source.setProperty("enablePeacefulMongolVillages",
                Boolean.toString(config.enablePeacefulMongolVillages));
        source.setProperty("enablePeacefulVillageGolems",
                Boolean.toString(config.enablePeacefulVillageGolems));
        source.setProperty("minInvasionCooldown", Integer.toString(config.minInvasionCooldown));
        source.setProperty("maxInvasionCooldown", Integer.toString(config.maxInvasionCooldown));
        source.setProperty("occupiedVillageChance", Double.toString(config.occupiedVillageChance));
        source.setProperty("peacefulMongolVillageChance",
                Double.toString(config.peacefulMongolVillageChance));
        source.setProperty("maxInvasionSize", Integer.toString(config.maxInvasionSize));
        source.setProperty("allowGenghisRespawn", Boolean.toString(config.allowGenghisRespawn));
        source.setProperty("mongolsAttackVillagers", Boolean.toString(config.mongolsAttackVillagers));
        source.setProperty("mongolsAttackIronGolems", Boolean.toString(config.mongolsAttackIronGolems));
        source.setProperty("announceInvasions", Boolean.toString(config.announceInvasions));
        source.setProperty("mountedGenghisChance", Double.toString(config.mountedGenghisChance));
        source.setProperty("mountedSoldierChance", Double.toString(config.mountedSoldierChance));
        source.setProperty("enableMongolTraders", Boolean.toString(config.enableMongolTraders));
        source.setProperty("minTraderCooldown", Integer.toString(config.minTraderCooldown));
        source.setProperty("maxTraderCooldown", Integer.toString(config.maxTraderCooldown));
        source.setProperty("announceTraders", Boolean.toString(config.announceTraders));
        source.setProperty("announcePeacefulVillages", Boolean.toString(config.announcePeacefulVillages));
        source.setProperty("debugLogging", Boolean.toString(config.debugLogging));
        return source;
    }

    /**
     * Only "true" or "false", in any letter case, are read. "yes", "1" or a typo give the fallback.
     */
    private static boolean bool(Properties source, String key, boolean fallback) {
        String value = source.getProperty(key, "").trim();
        // A value of "true" gives true, "false" gives false, and anything else, including the
        // empty string from a missing key, gives the fallback.
        return value.equalsIgnoreCase("true") || (!value.equalsIgnoreCase("false") && fallback);
    }

    private static int integer(Properties source, String key, int fallback) {
        try {
            // A missing key parses the fallback's own text back to the fallback; " 24000 " trims
            // to 24000, while "24000.0" or "3000000000" throws and gives the fallback. Any int
            // value is accepted here, negatives included.
            return Integer.parseInt(source.getProperty(key, Integer.toString(fallback)).trim());
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    /**
     * Unparsable text and "NaN" give the fallback. "Infinity" parses and is returned as it is.
     */
    private static double decimal(Properties source, String key, double fallback) {
        try {
            // A missing key parses Double.toString(fallback) back to the same value; " 0.5 " trims
            // to 0.5, and values outside 0 to 1 are passed through unchanged.
            double value = Double.parseDouble(source.getProperty(key, Double.toString(fallback)).trim());
            return Double.isNaN(value) ? fallback : value;
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }
}
