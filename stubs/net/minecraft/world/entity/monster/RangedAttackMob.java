// Stand-in for Minecraft's RangedAttackMob (none is served); written from the mod's calls.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.LivingEntity;

/** A mob that shoots; velocity is the draw power from 0 to 1. */
public interface RangedAttackMob {
    void performRangedAttack(LivingEntity target, float velocity);
}
