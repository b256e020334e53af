// Stand-in for Minecraft's Avatar (none is served); written from the mod's calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A humanoid body shaped like a player; humanoids sit this high above their seat when riding. */
public abstract class Avatar extends LivingEntity {
    public static final Vec3 DEFAULT_VEHICLE_ATTACHMENT = new Vec3(0.0, 0.6, 0.0);

    protected Avatar(EntityType<? extends LivingEntity> type, Level level) { super(type, level); }

    @Override
    public Vec3 getVehicleAttachmentPoint(Entity vehicle) { return DEFAULT_VEHICLE_ATTACHMENT; }
}
