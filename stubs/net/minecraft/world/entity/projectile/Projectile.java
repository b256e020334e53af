// Stand-in for Minecraft's Projectile (none is served); written from the mod's calls.
package net.minecraft.world.entity.projectile;

import java.util.UUID;
import net.minecraft.core.UUIDUtil;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/** Something thrown or shot, remembering who owns it. */
public abstract class Projectile extends Entity {
    private UUID ownerId;
    private Entity cachedOwner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) { super(type, level); }

    public void setOwner(Entity owner) {
        cachedOwner = owner;
        ownerId = owner == null ? null : owner.getUUID();
    }

    public Entity getOwner() {
        if (cachedOwner != null && !cachedOwner.isRemoved()) return cachedOwner;
        if (ownerId != null) cachedOwner = level().getEntity(ownerId);
        return cachedOwner;
    }

    /** Sets the flight: the direction (x, y, z) at the given speed, scattered by inaccuracy. */
    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 direction = new Vec3(x, y, z).normalize();
        // The game scatters each axis by a triangular spread of 0.0172275 times inaccuracy; this
        // stub uses a Gaussian of 0.0075 times it.
        double spread = 0.0075 * inaccuracy;
        Vec3 motion = new Vec3(direction.x + random.nextGaussian() * spread, direction.y + random.nextGaussian() * spread,
                direction.z + random.nextGaussian() * spread).scale(velocity);
        setDeltaMovement(motion);
        faceMotion(motion);
        yRotO = getYRot();
        xRotO = getXRot();
    }

    protected void faceMotion(Vec3 motion) {
        double horizontal = Math.sqrt(motion.x * motion.x + motion.z * motion.z);
        setYRot((float) Math.toDegrees(Math.atan2(motion.x, motion.z)));
        setXRot((float) Math.toDegrees(Math.atan2(motion.y, horizontal)));
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        if (ownerId != null) output.store("Owner", UUIDUtil.CODEC, ownerId);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        ownerId = input.read("Owner", UUIDUtil.CODEC).orElse(null);
        cachedOwner = null;
    }
}
