// Stand-in for Minecraft's Items (none is served); written from the mod's calls.
package net.minecraft.world.item;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** The vanilla items the mod names, registered under minecraft: ids. */
public final class Items {
    public static final Item AIR = register("air", 64);
    public static final Item IRON_SWORD = register("iron_sword", 1);
    public static final Item IRON_AXE = register("iron_axe", 1);
    public static final Item IRON_HELMET = register("iron_helmet", 1);
    public static final Item IRON_CHESTPLATE = register("iron_chestplate", 1);
    public static final Item IRON_LEGGINGS = register("iron_leggings", 1);
    public static final Item IRON_BOOTS = register("iron_boots", 1);
    public static final Item BOW = register("bow", 1);
    public static final Item ARROW = register("arrow", 64);
    public static final Item SHIELD = register("shield", 1);
    public static final Item SADDLE = register("saddle", 1);
    public static final Item LEAD = register("lead", 64);
    public static final Item POPPY = register("poppy", 64);
    public static final Item EMERALD = register("emerald", 64);
    public static final Item LEATHER = register("leather", 64);
    public static final Item WHEAT = register("wheat", 64);
    public static final Item COOKIE = register("cookie", 64);
    public static final Item MILK_BUCKET = register("milk_bucket", 1);
    public static final Item BREAD = register("bread", 64);
    public static final Item GOLDEN_CARROT = register("golden_carrot", 64);
    public static final Item CACTUS = register("cactus", 64);
    /**
     * Minecraft has no ByColor; its Items holds one field per colour, such as WHITE_BANNER.
     */
    public static final ByColor BANNER = new ByColor("banner", 16);
    public static final ByColor CARPET = new ByColor("carpet", 64);

    private Items() {}

    /**
     * Only the id and stack size are set here, while Minecraft's items also carry other
     * properties, such as durability for tools and armour.
     */
    private static Item register(String path, int maxStackSize) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(path));
        return Registry.register(BuiltInRegistries.ITEM, key, new Item(new Item.Properties().setId(key).stacksTo(maxStackSize)));
    }

    /** One item per dye colour, registered as <colour>_<base> (white_banner ...). */
    public static final class ByColor {
        private final Map<DyeColor, Item> items = new EnumMap<>(DyeColor.class);

        private ByColor(String base, int maxStackSize) {
            for (DyeColor color : DyeColor.values()) items.put(color, register(color.getName() + "_" + base, maxStackSize));
        }

        public Item get(DyeColor color) { return items.get(color); }
        public Item white() { return items.get(DyeColor.WHITE); }
    }
}
