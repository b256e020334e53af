// Stand-in for Minecraft's Mule (none is served); written from the mod's calls.
package net.minecraft.world.entity.animal.equine;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** The foal of a horse and a donkey; it cannot breed. */
public class Mule extends AbstractHorse {
    public Mule(EntityType<? extends Mule> type, Level level) { super(type, level); }

    @Override
    public boolean canMate(AgeableMob other) { return false; }

    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) { return null; }
}
