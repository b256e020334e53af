// Stand-in for Minecraft's VillagerProfession (none is served); written from the mod's calls.
package net.minecraft.world.entity.npc.villager;

/** A villager's job; only a farmer has trades in the stand-in. */
public enum VillagerProfession {
    NONE, FARMER, NITWIT;

    public String getName() { return name().toLowerCase(java.util.Locale.ROOT); }

    public static VillagerProfession byName(String name) {
        String plain = name.startsWith("minecraft:") ? name.substring(10) : name;
        for (VillagerProfession p : values()) if (p.getName().equals(plain)) return p;
        return NONE;
    }
}
