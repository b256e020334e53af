// Stand-in for Minecraft's DyeColor (none is served); written from the mod's calls.
package net.minecraft.world.item;

import java.util.Locale;

public enum DyeColor {
    WHITE, ORANGE, MAGENTA, LIGHT_BLUE, YELLOW, LIME, PINK, GRAY, LIGHT_GRAY, CYAN, PURPLE, BLUE, BROWN, GREEN, RED, BLACK;

    public String getName() { return name().toLowerCase(Locale.ROOT); }

    public static DyeColor byName(String name, DyeColor fallback) {
        for (DyeColor color : values()) if (color.getName().equals(name)) return color;
        return fallback;
    }
}
