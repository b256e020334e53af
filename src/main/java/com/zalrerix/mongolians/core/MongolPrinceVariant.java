/*
 * Names the four prince variants, each with a numeric id and a lowercase name used in translation
 * keys and in lookup by name. Both lookups fall back to JOCHI on unknown input. forVillage derives
 * a variant from a village id's string hash, so the same id always gets the same prince.
 */
package com.zalrerix.mongolians.core;

import java.util.Locale;
import java.util.Objects;

public enum MongolPrinceVariant {
    JOCHI(0, "jochi"),
    CHAGATAI(1, "chagatai"),
    OGEDEI(2, "ogedei"),
    TOLUI(3, "tolui");

    /**
     * Cached once, because values() builds a new array on each call.
     */
    private static final MongolPrinceVariant[] VALUES = values();

    private final int id;
    private final String serializedName;

    MongolPrinceVariant(int id, String serializedName) {
        this.id = id;
        this.serializedName = serializedName;
    }

    public int id() {
        return id;
    }

    public String serializedName() {
        return serializedName;
    }

    public String translationKey() {
        return "entity.mongolians.mongol_prince." + serializedName;
    }

    public static MongolPrinceVariant byId(int id) {
        for (MongolPrinceVariant variant : VALUES) {
            if (variant.id == id) {
                return variant;
            }
        }
        return JOCHI;
    }

    public static MongolPrinceVariant byName(String name) {
        if (name != null) {
            // Locale.ROOT keeps the lowercasing the same under any default locale, so "TOLUI"
            // matches tolui.
            String normalized = name.toLowerCase(Locale.ROOT);
            for (MongolPrinceVariant variant : VALUES) {
                if (variant.serializedName.equals(normalized)) {
                    return variant;
                }
            }
        }
        return JOCHI;
    }

    public static MongolPrinceVariant forVillage(String villageId) {
        // floorMod keeps negative hash codes in range. A null id throws NullPointerException with
        // the message villageId.
        int index = Math.floorMod(Objects.requireNonNull(villageId, "villageId").hashCode(), VALUES.length);
        return VALUES[index];
    }
}
