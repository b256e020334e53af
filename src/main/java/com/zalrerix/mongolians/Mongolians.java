/*
 * Holds the mod id, a shared logger and a replaceable supplier of configuration. config() reads
 * from whichever supplier is bound and calls validated() on every read.
 */
package com.zalrerix.mongolians;

import com.zalrerix.mongolians.config.MongoliansConfig;

import java.util.Objects;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Mongolians {
    public static final String MOD_ID = "mongolians";
    public static final Logger LOGGER = LoggerFactory.getLogger("Mongolians");
    /**
     * Starts with the defaults factory so config() works before bindConfig is ever called.
     */
    private static Supplier<MongoliansConfig> config = MongoliansConfig::defaults;

    private Mongolians() {}

    public static void bindConfig(Supplier<MongoliansConfig> supplier) {
        config = Objects.requireNonNull(supplier, "supplier");
    }

    public static MongoliansConfig config() {
        return config.get().validated();
    }
}
