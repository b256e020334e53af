// Stand-in for Minecraft's VillagerData (none is served); written from the mod's calls.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.core.RegistryAccess;

/** A villager's type, profession and trade level (1-5), changed by copies. */
public record VillagerData(VillagerType type, VillagerProfession profession, int level) {
    public VillagerData {
        level = Math.max(1, Math.min(5, level));
    }

    public VillagerData withType(RegistryAccess registries, VillagerType newType) { return withType(newType); }
    public VillagerData withType(VillagerType newType) { return new VillagerData(newType, profession, level); }
    public VillagerData withLevel(int newLevel) { return new VillagerData(type, profession, newLevel); }
}
