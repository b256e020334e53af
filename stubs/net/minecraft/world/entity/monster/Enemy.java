// Stand-in for Minecraft's Enemy (none is served); written from the mod's calls.
package net.minecraft.world.entity.monster;

/** Marks hostile creatures; iron golems go after them. */
public interface Enemy {
}
